package unnamed;

public final class MapData extends BaseLevel 
{ 
     
    /**
     * One int row per level, each with its own length, so no fixed row stride can be assumed. The
     * mask names are not declared in this class and come from BaseLevel's hierarchy. They are set
     * before this initializer runs, because superclass initialization finishes first.
     * eventMask|warpMask is a bitwise OR, so one value carries both masks. A trailing comma before
     * a closing brace is legal in an array initializer and adds no element. As an instance field,
     * the whole table is rebuilt for every MapData.
     */
    public int[][] levelData =  
    {	
    	{ 21, 40, 77, 
          50, 58, eventMask,50,0, 59, eventMask,50,1, 60, eventMask,50,2, 61, eventMask,50,3, 62, eventMask,50,4, 63, eventMask,50,5, 64, eventMask,50,6, 65, eventMask,50,7, 66, eventMask,50,8, 67, groundMask,50,0, 68, groundMask,50,1,
          69, groundMask,50,6, 70, groundMask,50,7, 71, objectMask,50,0, 72, objectMask,50,1, 73, objectMask,50,6, 74, warpMask,50,1, 3,56,4, 75, warpMask,57,2, 10,61,4, 76, eventMask,57,9 }, 
          
        { 1, 52, 84,
          58, 70, eventMask,58,0, 71, eventMask,58,1, 72, groundMask,58,0, 73, groundMask,58,1, 74, groundMask,58,2, 75, groundMask,58,12, 76, objectMask,58,0, 77, objectMask,58,1, 78, objectMask,58,6, 
          79, warpMask,63,1, 5,61,4, 80, eventMask|warpMask,68,2, 2,8,60,4, 81, eventMask|warpMask,69,2, 2,8,60,4, 82, eventMask,68,3, 83, eventMask,69,3 }, 
          
        { 18, 36, 114,
          29, 61, eventMask,54,0, 62, eventMask,54,1, 63, eventMask,54,2, 64, eventMask,54,3, 65, eventMask,54,4, 66, eventMask,54,5, 67, eventMask,54,6, 68, eventMask,56,7, 69, eventMask,56,8,
          70, groundMask,54,0, 71, groundMask,54,5, 72, groundMask,54,1, 73, groundMask,54,13, 74, objectMask,56,0, 75, objectMask,51,0, 76, objectMask,54,9, 77, objectMask,55,6, 78, objectMask,55,8, 
          79, warpMask,54,3, 8,10,2, 80, warpMask,59,2, 5,26,4, 81, warpMask,60,2, 5,26,4, 82, warpMask,56,1, 1,5,1, 83, warpMask,59,5, 9,13,4, 84, warpMask,60,5, 
          9,13,4, 85, warpMask,56,6, 1,20,1, 86, warpMask,56,4, 20,1,3, 87, warpMask,56,3, 7,2,3, 88, warpMask,56,10, 4,13,0, 89, warpMask,56,5, 
          1,6,1, 90, warpMask,56,2, 1,12,1, 91, warpMask,56,4, 2,4,1, 92, warpMask,59,3, 7,17,4, 93, warpMask,60,3, 7,17,4, 94, warpMask,56,1, 16,13,4, 
          95, warpMask,56,9, 6,1,0, 96, warpMask,56,2, 8,16,2, 97, warpMask,56,7, 1,8,1, 98, warpMask,56,1, 22,4,3, 99, warpMask,56,1, 28,12,2, 100, warpMask,59,7, 
          8,11,4, 101, warpMask,60,7, 8,11,4, 102, warpMask,56,8, 8,4,0, 103, warpMask,56,5, 23,8,2, 104, warpMask,59,11, 5,18,4, 105, warpMask,60,11, 
          5,18,4, 106, warpMask,54,8, 9,1,0, 107, warpMask,54,6, 2,3,3, 108, warpMask,54,6, 1,7,2, 109, warpMask,56,7, 18,8,2, 110, warpMask,54,4, 11,11,4, 
          111, warpMask,56,2, 5,1,3, 112, eventMask,59,9, 113, eventMask,60,9 },  
          
        { 15, 26, 51,
          23, 43, eventMask,38,0, 44, groundMask,38,0, 45, groundMask,38,5, 46, groundMask,38,1, 47, groundMask,38,2, 48, objectMask,38,5, 49, objectMask,38,6, 50, groundMask, 38,13 }, 
          
        { 13, 197, 69,
          50, 58, eventMask,50,0, 59, eventMask,50,1, 60, groundMask, 50,0, 61, groundMask, 50,3, 62, groundMask,50,0, 63, groundMask,50,13, 64, objectMask,50,13, 65, objectMask,50,14, 66, objectMask, 
          50,15, 67, eventMask,57,2, 68, warpMask,50,1, 3,56,4, }, 
          
        { 42, 37, 97,
          58, 70, eventMask,58,0, 71, eventMask,58,1, 72, eventMask,63,1, 73, eventMask,58,2, 74, eventMask,58,3, 75, eventMask,58,4, 76, groundMask,58,0, 77, groundMask,58,2,
          78, groundMask,58,5, 79, groundMask,58,9, 80, groundMask,58,10, 81, groundMask,58,7, 82, groundMask,58,7, 83, groundMask,58,7, 84, groundMask,58,13, 85, objectMask,58,0,
          86, objectMask,58,1, 87, objectMask,58,6, 88, objectMask,58,8, 89, warpMask,63,1, 1,30,1, 90, warpMask,63,2, 22,44,3, 91, warpMask,68,3, 6,3,3, 92, warpMask,69,3, 6,3,3, 93, eventMask,68,5,
          94, eventMask,69,5, 95, warpMask,69,2, 8,44,0, 96, warpMask,69,2, 8,44,0
        },
                       
        { 2, 56, 76,
          50, 58, eventMask,50,0, 59, eventMask,50,1, 60, eventMask,50,2, 61, eventMask,50,3, 62, eventMask,50,4, 63, groundMask,50,0, 64, groundMask,50,1,
          65, groundMask,50,0, 66, groundMask,50,11, 67, groundMask,50,13, 68, objectMask,50,0, 69, objectMask,50,1, 70, objectMask,50,13, 71, objectMask,50,14,
          72, objectMask,50,6, 73, warpMask,50,1, 45,38,4, 74, warpMask,53,1, 45,38,4, 75, eventMask,50,5,
        },  
        
        { 5, 11, 78,
          43, 58, eventMask,43,0, 59, eventMask,43,1, 60, groundMask,43,0, 61, groundMask,43,5, 62, groundMask,43,8,63, groundMask,43,11,64, objectMask,43,0, 65,objectMask,43,11,
          66, objectMask,43,13, 67, objectMask,43,14, 68, objectMask,43,6, 69, warpMask,43,1, 5,42,0, 70, warpMask,44,1, 5,42,0, 71, warpMask,50,2, 42,29,0,
          72, warpMask,50,2,43,29,0, 73, warpMask,50,2,56,29,0, 74, warpMask,50,2,57,29,0, 75, warpMask,43,3, 7,11,0, 76, warpMask,43,1, 53,6,0, 77, eventMask,43,2  },
          
        { 15, 32, 62,
        	38, 52, eventMask,41,0, 53, groundMask,39,0, 54, groundMask,41,0, 55, groundMask,49,0, 56,groundMask, 39,14, 57,groundMask, 49,16, 58, groundMask, 46,15, 59, groundMask, 39,13,
        	60, objectMask, 41,11, 61, objectMask, 51,16
        }
		
    }; 
	
}
