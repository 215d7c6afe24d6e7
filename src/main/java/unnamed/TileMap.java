package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Slices a tile sheet into numbered tile images, keeps per-tile property flags and bytes, and
 * draws the visible part of the current map. Maps are read row-major: cell (row, col) sits at row
 * * width + col.
 */
public final class TileMap
{
    /**
     * An imaginary 8-bit representation for a tile. Defined property mask limited to 128; </br>
     * 1 << 7 = 128.
     */
    
    public int[] bitMasks = {1, 2, 4, 8, 16, 32, 64, 128}; // 1, 10b, 100b, 1000b, 10000b, 100000b, 1000000b,
    
    /**
     * Counts addTileProperty calls. It keeps counting past 8 even though only 8 properties can be
     * stored.
     */
    public int propertyCount = 0;
    
    /**
     * Result of paint as {x, y, width, height}. The same array is overwritten on every call, so a
     * caller that keeps it must copy it.
     */
    public int[] drawRect = new int[4];
    
    // Max number (length) of the size of all defined property types ( a maximum of
    // 8 types), each representing a byte value.
    public int[] propertyValues = new int[8];
    
    /**
     * Position of the column count inside each mapSizes entry; heightIndex is the row count.
     */
    public static byte widthIndex = 0;
    
    public static byte heightIndex = 1;
    
    // Property mask of each tile type.
    public int[] tileFlags = null;
    
    // specifically for getPropertyBytes();
    
    public byte[][] tileData = null;
    
    public int mapCount = 0;
    
    /**
     * One {columns, rows} pair per map, at the same index as the map's bytes in mapData.
     */
    public int[][] mapSizes = null;
    
    // Array of array (2D)
    
    public byte[][] mapData = null;
    
    /**
     * Slot 0 stays null after loadTiles, so tile id 0 draws nothing.
     */
    public Image[] tileImages = null;
    
    public int tileWidth;
    
    public int tileHeight;
    
    public int mapIndex; // current map index
    
    public int screenWidth;
    
    public int screenHeight;
    
    public int startRow = 0;
    
    public int startCol = 0;
    
    public int endCol = 0;
    
    public int endRow = 0;
    
    /** Number of tiles that fit across the screen. */
    public int baseCol = 0;
    
    public int baseRow = 0;
    
    public int tileIndex = 0;
    
    public int tileId = 0;
    
    public int mapCols = 0;
    
    public int mapRows = 0;
    
    public int prevCols = 0;
    
    public int prevRows = 0;
    
    /**
     * Mode values for getMapWidth and getMapHeight. Only pixelMode is tested, so any other value
     * gives tiles.
     */
    public static byte pixelMode = 0x0000;
    
    public static byte tileMode = 0x0001;
    
    /**
     * 
     * @param w screen width
     * @param h screen height
     * @param tileWidth the width of the tile.
     * @param tileHeight the height of the tile.
     */
    public TileMap( int w, int h, int tileWidth, int tileHeight )
    {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.screenWidth = w;
        this.screenHeight = h;
        
        // Counts whole tiles only, truncated: a 176-pixel screen with 16-pixel tiles gives 11.
        // paint adds any partly visible column itself. A tile size of zero throws here.
        baseCol = screenWidth / this.tileWidth;
        baseRow = screenHeight / this.tileHeight;
        
    }
    
    /**
     * Add a tile property definition to the engine. An internal counter is stored
     * in the engine and is incremented after every method call.</br>
     * @param value number of bytes this property occupies in a tile's data.
     * @return Mask type of the property type. 1, 2, 4, 8,16, 32, 64, 128, totally only 8
     * property type; -1 once 8 types are defined.
     */
    public final int addTileProperty( int value )
    {

        int mask = -1 ;
        
        // Property n (0 to 7) gets mask 1 << n, and its byte size is stored at the same index n;
        // getPropertyBytes relies on that pairing.
        switch ( propertyCount )
        {   
            case 0: 
                
                mask = 1;
                propertyValues[ 0 ] = value;
                
                break;
            
            case 1: 
                
                mask = 2;
                propertyValues[ 1 ] = value;
                
                break;
            
            case 2: 
                
                mask = 4;
                propertyValues[ 2 ] = value;
                
                break;
            
            case 3: 
                
                mask = 8;
                propertyValues[ 3 ] = value;
                
                break;
            
            case 4: 
                
                mask = 16;
                propertyValues[ 4 ] = value;
                
                break;
            
            case 5: 
                
                mask = 32;
                propertyValues[ 5 ] = value;
                
                break;
            
            case 6: 
                
                mask = 64;
                propertyValues[ 6 ] = value;
                
                break;
                
            case 7: 
                
                mask = 128;
                propertyValues[ 7 ] = value;
                
                break;
                
            default:
        }
        
        // After the eighth property the counter still grows and -1 is returned, but propertyValues
        // is left unchanged.
        propertyCount++;
        
        if ( propertyCount > 8 )
            System.out.println( " ERROR in TilesManager.addNewTileType(): Defined >8 tile property type!" );
        
        return mask;
        
    }
    
    /**
     * Gets the bytes of one property of a tile.
     * @param index index of the tile.
     * @param propMask mask of the property.
     * @return the property bytes, or null if the tile does not have the property.
     */
    public final byte[] getPropertyBytes( int index, int propMask )
    {
        
        // A propMask of 0 passes this test but matches no single mask, so the result is null. A
        // mask with several bits also ends as null.
        if ( !hasBits( tileFlags[ index ], propMask ) )
            return null;
        
        // Byte 0 of every tile's data is the redirect id read by paint, so property bytes start at
        // offset 1.
        int skipCount = 1;
        
        for ( int i = 0; i < bitMasks.length; i++ )
        {
            // Property bytes follow in ascending mask order, and only for the properties this tile
            // has, so each present lower property is skipped. Example: with sizes {2, 3, 1} for
            // masks 1, 2, 4 and flags 5, asking for mask 4 skips 1 + 2 bytes and copies 1 byte
            // from offset 3. This holds only while bitMasks stays ascending.
            if ( hasBits( tileFlags[ index ], bitMasks[ i ] ) )
            {
                if ( bitMasks[ i ] == propMask ) 
                {
                    byte[] ret = new byte[ propertyValues[ i ] ];
                    System.arraycopy( tileData[ index ], skipCount, ret, 0, 
                            propertyValues[ i ] );
                    
                    return ret;
                }
                else skipCount += propertyValues[ i ]; // carefully, bit mask must be ascending order
            }
        }
        
        return null;
        
    }
    
    /**
     * Setup the structure of the tiles set (tileFlags[]).</br>
     * @param tiles number of tile types in total.
     * @param hasPropTypes number of tile types with the property set.
     */
    public final void setupTilesIndex( int tiles, int hasPropTypes )
    {
        // Replaces any earlier table. Every tile's data starts as the single byte -1, which paint
        // reads as no redirect.
        tileFlags = new int[ tiles ];
        tileData = new byte[ tiles ][ ]; //array of array
        
        // setup tile set configuration
        for ( int i = 0; i < tiles; i++ )
        {   
            // The first hasPropTypes tiles get flag 1, the mask returned by the first
            // addTileProperty call; the rest get none.
            if ( i < hasPropTypes )
                tileFlags[ i ] = 1;
            else
                tileFlags[ i ] = 0;
            
            // Sets all to blank...
            tileData[ i ] =  new byte[]{ -1 };
            
        }
        
    }
    
    /**
     * Edits a tile's property value.
     * @param index index of the tiles.
     * @param propMask total mask number values for this tiles.
     * @param value
     */
    public final void editTile( byte index, int propMask, byte[] value )
    {
        
        // Performs a check of length first...
        int check = 1; // get the tile ID byte first.. index 0
        
        // Expected length is 1 redirect byte plus the sizes of every property in propMask.
        // Example: sizes {2, 3} and propMask 3 give 1 + 2 + 3 = 6.
        for ( int i = 0; i < bitMasks.length; i++ )
        {
            if ( hasBits( propMask, bitMasks[ i ] ) )
            {
                check += propertyValues[ i ];
            }
        }
        
        // A mismatch is only printed; the value is still stored below as given.
        if ( check != value.length )
        {
            System.out.println( "ERROR! TilesManager.editTile(): size not match!:" +
                    check + "/" + value.length );
        }
        
        if ( tileFlags == null ) 
            System.out.println( "please call setupTilesIndex() first ........... before calling editTile" );
        else if ( index >= tileFlags.length )
            System.out.println( "no such tiles index:" + index );
        
        tileFlags[ index ] = propMask;
        // The caller's array is kept, not copied, so later changes to it show here.
        tileData[ index ] = value;
        
    }
    
    /**
     * 
     * @param sizex
     * @param sizey
     * @param map
     */
    public final void addMap( int sizex, int sizey, byte[] map )
    {
        
        // Both arrays grow by exactly one per call and keep the old references. A map's size and
        // bytes share an index, and mapCount equals the array length afterwards.
        int[][] tempSizes = new int[ mapCount + 1 ][];
        
        for ( int i = 0; i < mapCount; i++ )
        {
            tempSizes[ i ] = mapSizes[ i ];
        }
        
        mapSizes = tempSizes;
        // Stored as {columns, rows}. The map bytes are read row-major with sizex columns, and kept
        // by reference.
        mapSizes[ mapCount ] = new int[]{ sizex, sizey };
        
        // Second array of array here
        
        byte[][] tempMap = new byte[ mapCount + 1 ][];
        
        for ( int i = 0; i < mapCount; i++ )
        {
            tempMap[ i ] = mapData[ i ];
        }
        
        mapData = tempMap;
        mapData[ mapCount ] = map;
        
        mapCount++;
        
    }
    
    /**
     * 
     * @param tilesTable
     */
    public final void loadTiles( Image tilesTable )
    {
        
        if ( tilesTable == null )
        {
            System.out.println( "no tiles loaded!" );
            return;
            
        }
        
        // Integer division drops partial tiles at the right and bottom edges of the sheet.
        int cols = tilesTable.getWidth() / tileWidth;
        int rows = tilesTable.getHeight() / tileHeight;
        tileImages = new Image[ rows * cols + 1 ];
        
        // Ids start at 1 and run row by row. A 64x32 sheet of 16x16 tiles gives cols 4 and rows 2,
        // so eight images fill slots 1 to 8, and row 1, column 2 becomes id 1*4 + 2 + 1 = 7.
        int count = 1;
        
        for ( int i = 0; i < rows; i++ )
        {
            for ( int j = 0; j < cols; j++ )
            {
                tileImages[ count ] = Image.createImage( tileWidth, tileHeight );
                // The whole sheet is drawn at a negative offset onto a tile-sized image, and only
                // the wanted tile falls inside it.
                tileImages[ count ].getGraphics().drawImage( tilesTable, -( tileWidth * j ), 
                        -( tileHeight * i ), Graphics.TOP | Graphics.LEFT );
                
                count++;
            }
        }
        
    }
    
    /**
     * The paint method, performed every frames. Conditional checks are performed.
     * @param screen the graphics object.
     * @param fromX
     * @param fromY
     */
    public final int[] paint( Graphics screen, int fromX, int fromY )
    {
        
        drawRect[ 0 ] = fromX;
        drawRect[ 1 ] = fromY;
        drawRect[ 2 ] = screenWidth;
        drawRect[ 3 ] = screenHeight;
        
        // This check comes after drawRect is filled, so a null return still leaves drawRect
        // updated.
        if ( ( tileImages == null  ) || ( mapData == null ) )
        {
            System.out.println( "Data not proper init.. please check your init code" );
            return null;
        }
         
        mapCols = getMapWidth( tileMode );
        mapRows = getMapHeight( tileMode );
        
        // prevCols and prevRows always end up equal to the current map size.
        if ( mapCols != prevCols )
        { 
            prevCols = mapCols;
        } 
        
        if ( mapRows != prevRows )
            prevRows = mapRows;
        
        // A map narrower than the screen is centered with a negative offset, and the caller's
        // fromX is ignored. Example: a 176-pixel screen and 10 columns of 16 pixels give fromX =
        // -(16 / 2) = -8 and width 160.
        if ( ( prevCols * tileWidth ) < screenWidth )
        {
            fromX = -( ( screenWidth - ( prevCols * tileWidth ) ) / 2 );
            
            drawRect[ 0 ] = fromX;
            drawRect[ 2 ] = ( prevCols * tileWidth );
            
        } 
        
        if ( ( prevRows * tileHeight ) < screenHeight ) 
        {
            fromY = -( ( screenHeight - ( prevRows * tileHeight ) ) / 2 );
            
            drawRect[ 1 ] = fromY;
            drawRect[ 3 ] = ( prevRows * tileHeight );
        }
       
        // The clear uses whatever color is already set on the caller's Graphics.
        screen.fillRect( 0, 0, screenWidth, screenHeight );
        // Division truncates toward zero, so offsets from -(tileWidth - 1) to 0 give 0; for
        // example, -8 / 16 = 0.
        startRow = fromY / tileHeight;
        startCol = fromX / tileWidth;
                
        endCol = baseCol + startCol ;
        endRow = baseRow + startRow ;
        
        // For stages 2 and 7 only, fromX is shifted right by whole tiles. Example: fromX -20 with
        // 16-pixel tiles gives startCol -1, then fromX -4 and endCol baseCol + 1. startCol stays
        // -1, and that column is skipped by the j >= 0 test.
        if ( startCol < 0 && ( GameText.stage == 2 || GameText.stage == 7 ) )
        {
            fromX += ( -startCol) * tileWidth;
            endCol = baseCol + -startCol;
            
            drawRect[ 0 ] = fromX;
        }
               
        // A positive remainder means a partly visible extra row or column. Negative offsets give a
        // zero or negative remainder and add none.
        if ( ( fromY % tileHeight ) > 0 ) endRow++;
        
        if ( ( fromX % tileWidth ) > 0  ) endCol++;
        
        // Both bounds are inclusive, so baseCol + 1 columns are visited even when no tile is
        // partly visible.
        for ( int i = startRow; i <= endRow; i++ ) 
        {
            for ( int j = startCol; j <= endCol; j++ ) 
            {
                tileIndex = indexOf( i, j );
                
                // A negative or too-large index skips only this cell; the rest of the row still
                // runs.
                if ( ( tileIndex >= 0 ) && ( tileIndex < mapData[ mapIndex ].length ) )
                {
                    // tileId is a byte from the map used to index tileData, so every id in the map
                    // needs an entry from setupTilesIndex.
                    tileId = mapData[ mapIndex ][ tileIndex ];
                    
                    // A non-negative byte 0 redirects to that tile's image, one level only; -1
                    // keeps the tile's own id.
                    if ( tileData[ tileId ][ 0 ] >= 0 )
                        tileId = tileData[ tileId ][ 0 ]; // Just like lead to another tile
                    
                    // A column past the map width would wrap into the next row's data, so i and j
                    // are also tested against the map size.
                    if ( ( j >= 0 ) && ( j < prevCols ) &&
                         ( i >= 0 ) && ( i < prevRows ) && 
                         ( tileId < tileImages.length ) &&
                         ( tileImages[ tileId ] != null ) )
                        screen.drawImage( tileImages[ tileId ], 
                                ( ( j * tileWidth ) - fromX ), ( ( i * tileHeight ) - fromY ),
                                Graphics.TOP | Graphics.LEFT );
                }
                else 
                    continue;
                
            }
            
        }
       
        return drawRect;
        
    }
    
    /**
     * Sets the current active map index for painting.
     * @param index index of the map
     */
    public final void setMap( byte index )
    {
        // Only the upper bound is checked. An unknown index leaves the current map in place.
        if ( index < mapData.length )
        {
            mapIndex = index;
        }
        else System.out.println( "no such map:" + index );
    }
    
    // == Static Helpers ==
    
    /**
     * A Helper method. Use bitmap to check for a certain property value of a tile type.</br>
     * @param tileFlags The bitmap.
     * @param propertyMasks test value for bitmap.
     * @return {@code true} if {@code tileFlags} contains all bits of {@code propertyMasks}; 
     *      {@code false} otherwise.
     */
    public static boolean hasBits( int tileFlags, int propertyMasks )
    {
        
        // A mask of 0 always matches.
        if ( ( tileFlags & propertyMasks ) == propertyMasks )
            return true;
        
        return false;
        
    }
    
    // == Getters ==
    /** 
     * Shorthand method for checking bitmap property value.
     * @param index index number of the tile.
     * @param propertyMasks the mask number of a tile attribute
     * @return true if Flag(s) match with the tile property; false otherwise.
     */
    public final boolean hasFlag( byte index, int propertyMasks )
    {
        
        if ( ( tileFlags[ index ] & propertyMasks ) == propertyMasks )
            return true;
        
        return false;
        
    }
    
    /**
     * Gets the tile ID number at a specific location in the map.
     * @param col the width position of the map.
     * @param row the height position of the map.
     * @return Real value of tile ID, or -1 if array length exceeded.
     */
    public final byte getTile( int col, int row )
    {
        
        // A col beyond the width addresses the next row, because only the end of the data is
        // checked.
        int index = ( row * mapSizes[ mapIndex ][ widthIndex ] ) + col;
        
        if ( index < mapData[ mapIndex ].length )
            return mapData[ mapIndex ][ ( ( row * mapSizes[ mapIndex ][ widthIndex ] ) + col ) ];
        else 
            return (byte)-1;
            
    }
    
    /**
     * Gets width length of the current map.
     * @return width in pixels for {@code pixelMode}, in tiles otherwise.
     */
    public final int getMapWidth( byte mode )
    {
        
        if ( mode == pixelMode )
            return mapSizes[ mapIndex ][ widthIndex ] * tileWidth;
        
        return mapSizes[ mapIndex ][ widthIndex ];
        
    }
    
    /**
     * Gets height length of the current map.
     * @return height in pixels for {@code pixelMode}, in tiles otherwise.
     */
    public final int getMapHeight( byte mode )
    {
        
        if ( mode == pixelMode )
            return mapSizes[ mapIndex ][ heightIndex ] * tileHeight;
        
        return mapSizes[ mapIndex ][ heightIndex ];
        
    }
     
    /**
     * Last index computed by indexOf; it is -1 after running past the end of the data.
     */
    public int cachedIndex = 0;
    
    /**
     * Gets the index number of the specified tile in the map.
     * @param row height position of the current tile on the map.
     * @param col width position of the current tile on the map. It cannot exceed the real map width number.
     * @return the index, or -1 if it lies beyond the map data.
     */
    private int indexOf( int row, int col )
    {
        cachedIndex = ( ( row * mapSizes[ mapIndex ][ widthIndex ] ) + col );
            
        if ( cachedIndex >= mapData[ mapIndex ].length )
            cachedIndex = -1; // overflow!! realMapWidth has been exceeded!
        
        return cachedIndex;
        
    }
    
    /**
     * 
     * @return the tile data of the current map.
     */
    public final byte[] getMapData()
    {
        return mapData[ mapIndex ];
    }
    
}
