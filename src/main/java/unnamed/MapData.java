/*
 * Holds the per-stage tile setup as a table of int rows, one row per stage and nine rows in all.
 * Each row opens with the spawn tile and then the two counts passed to setupTilesIndex. The first
 * count sizes tileFlags and tileData, and the second marks that many leading tile types with flag
 * 1. The remaining numbers are tile entries in the layout the field comment describes. Each entry
 * matches the shape editTile takes: a mask plus a byte array whose first byte is the redirect that
 * TileMap.paint follows to draw another tile's image. Rows differ in length, so a row can only be
 * walked entry by entry, with each entry's size following from its mask.
 */
package unnamed;

/**
 * Worked on the first row: 21, 40 is the spawn tile, and 77 tile types are set up with the first
 * 50 flagged. The entry 58, textMask, 50, 0 gives tile 58 the text property, redirect byte 50 and
 * property byte 0. In these rows a transitMask entry has four bytes after the redirect, as in 74,
 * transitMask, 50, 1, 3, 56, 4. Each other single mask has one byte, and textMask|transitMask
 * entries carry five. In every row the highest tile id is the type count minus one, so all ids fit
 * the arrays that setupTilesIndex allocates.
 */
public final class MapData extends BaseLevel 
{ 
     
    /**
     * One row per stage, each of its own length: the spawn tile x and y; for setupTilesIndex, the
     * number of tile types and how many of the first are solid; then each tile definition: id,
     * property masks, redirect byte, property bytes.
     */
    public int[][] levelData =  
    {	
    	{ 21, 40, 77, 
          50, 58, textMask,50,0, 59, textMask,50,1, 60, textMask,50,2, 61, textMask,50,3, 62, textMask,50,4, 63, textMask,50,5, 64, textMask,50,6, 65, textMask,50,7, 66, textMask,50,8, 67, pickupMask,50,0, 68, pickupMask,50,1,
          69, pickupMask,50,6, 70, pickupMask,50,7, 71, enemyMask,50,0, 72, enemyMask,50,1, 73, enemyMask,50,6, 74, transitMask,50,1, 3,56,4, 75, transitMask,57,2, 10,61,4, 76, textMask,57,9 }, 
          
        { 1, 52, 84,
          58, 70, textMask,58,0, 71, textMask,58,1, 72, pickupMask,58,0, 73, pickupMask,58,1, 74, pickupMask,58,2, 75, pickupMask,58,12, 76, enemyMask,58,0, 77, enemyMask,58,1, 78, enemyMask,58,6, 
          79, transitMask,63,1, 5,61,4, 80, textMask|transitMask,68,2, 2,8,60,4, 81, textMask|transitMask,69,2, 2,8,60,4, 82, textMask,68,3, 83, textMask,69,3 }, 
          
        { 18, 36, 114,
          29, 61, textMask,54,0, 62, textMask,54,1, 63, textMask,54,2, 64, textMask,54,3, 65, textMask,54,4, 66, textMask,54,5, 67, textMask,54,6, 68, textMask,56,7, 69, textMask,56,8,
          70, pickupMask,54,0, 71, pickupMask,54,5, 72, pickupMask,54,1, 73, pickupMask,54,13, 74, enemyMask,56,0, 75, enemyMask,51,0, 76, enemyMask,54,9, 77, enemyMask,55,6, 78, enemyMask,55,8, 
          79, transitMask,54,3, 8,10,2, 80, transitMask,59,2, 5,26,4, 81, transitMask,60,2, 5,26,4, 82, transitMask,56,1, 1,5,1, 83, transitMask,59,5, 9,13,4, 84, transitMask,60,5, 
          9,13,4, 85, transitMask,56,6, 1,20,1, 86, transitMask,56,4, 20,1,3, 87, transitMask,56,3, 7,2,3, 88, transitMask,56,10, 4,13,0, 89, transitMask,56,5, 
          1,6,1, 90, transitMask,56,2, 1,12,1, 91, transitMask,56,4, 2,4,1, 92, transitMask,59,3, 7,17,4, 93, transitMask,60,3, 7,17,4, 94, transitMask,56,1, 16,13,4, 
          95, transitMask,56,9, 6,1,0, 96, transitMask,56,2, 8,16,2, 97, transitMask,56,7, 1,8,1, 98, transitMask,56,1, 22,4,3, 99, transitMask,56,1, 28,12,2, 100, transitMask,59,7, 
          8,11,4, 101, transitMask,60,7, 8,11,4, 102, transitMask,56,8, 8,4,0, 103, transitMask,56,5, 23,8,2, 104, transitMask,59,11, 5,18,4, 105, transitMask,60,11, 
          5,18,4, 106, transitMask,54,8, 9,1,0, 107, transitMask,54,6, 2,3,3, 108, transitMask,54,6, 1,7,2, 109, transitMask,56,7, 18,8,2, 110, transitMask,54,4, 11,11,4, 
          111, transitMask,56,2, 5,1,3, 112, textMask,59,9, 113, textMask,60,9 },  
          
        { 15, 26, 51,
          23, 43, textMask,38,0, 44, pickupMask,38,0, 45, pickupMask,38,5, 46, pickupMask,38,1, 47, pickupMask,38,2, 48, enemyMask,38,5, 49, enemyMask,38,6, 50, pickupMask, 38,13 }, 
          
        { 13, 197, 69,
          50, 58, textMask,50,0, 59, textMask,50,1, 60, pickupMask, 50,0, 61, pickupMask, 50,3, 62, pickupMask,50,0, 63, pickupMask,50,13, 64, enemyMask,50,13, 65, enemyMask,50,14, 66, enemyMask, 
          50,15, 67, textMask,57,2, 68, transitMask,50,1, 3,56,4, }, 
          
        { 42, 37, 97,
          58, 70, textMask,58,0, 71, textMask,58,1, 72, textMask,63,1, 73, textMask,58,2, 74, textMask,58,3, 75, textMask,58,4, 76, pickupMask,58,0, 77, pickupMask,58,2,
          78, pickupMask,58,5, 79, pickupMask,58,9, 80, pickupMask,58,10, 81, pickupMask,58,7, 82, pickupMask,58,7, 83, pickupMask,58,7, 84, pickupMask,58,13, 85, enemyMask,58,0,
          86, enemyMask,58,1, 87, enemyMask,58,6, 88, enemyMask,58,8, 89, transitMask,63,1, 1,30,1, 90, transitMask,63,2, 22,44,3, 91, transitMask,68,3, 6,3,3, 92, transitMask,69,3, 6,3,3, 93, textMask,68,5,
          94, textMask,69,5, 95, transitMask,69,2, 8,44,0, 96, transitMask,69,2, 8,44,0
        },
                       
        { 2, 56, 76,
          50, 58, textMask,50,0, 59, textMask,50,1, 60, textMask,50,2, 61, textMask,50,3, 62, textMask,50,4, 63, pickupMask,50,0, 64, pickupMask,50,1,
          65, pickupMask,50,0, 66, pickupMask,50,11, 67, pickupMask,50,13, 68, enemyMask,50,0, 69, enemyMask,50,1, 70, enemyMask,50,13, 71, enemyMask,50,14,
          72, enemyMask,50,6, 73, transitMask,50,1, 45,38,4, 74, transitMask,53,1, 45,38,4, 75, textMask,50,5,
        },  
        
        { 5, 11, 78,
          43, 58, textMask,43,0, 59, textMask,43,1, 60, pickupMask,43,0, 61, pickupMask,43,5, 62, pickupMask,43,8,63, pickupMask,43,11,64, enemyMask,43,0, 65,enemyMask,43,11,
          66, enemyMask,43,13, 67, enemyMask,43,14, 68, enemyMask,43,6, 69, transitMask,43,1, 5,42,0, 70, transitMask,44,1, 5,42,0, 71, transitMask,50,2, 42,29,0,
          72, transitMask,50,2,43,29,0, 73, transitMask,50,2,56,29,0, 74, transitMask,50,2,57,29,0, 75, transitMask,43,3, 7,11,0, 76, transitMask,43,1, 53,6,0, 77, textMask,43,2  },
          
        { 15, 32, 62,
        	38, 52, textMask,41,0, 53, pickupMask,39,0, 54, pickupMask,41,0, 55, pickupMask,49,0, 56,pickupMask, 39,14, 57,pickupMask, 49,16, 58, pickupMask, 46,15, 59, pickupMask, 39,13,
        	60, enemyMask, 41,11, 61, enemyMask, 51,16
        }
		
    }; 
	
}
