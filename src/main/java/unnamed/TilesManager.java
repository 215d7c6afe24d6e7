package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This manager can help you get simple tiled map be used in your game.
 */
public final class TilesManager {
    /**
     * Tile property definition
     * To add a property, define the property value here and add the code in addTileProperty()
     */
    public int[] propertyBits = {1, 2, 4, 8, 16, 32, 64, 128};
    public int propertyCount = 0;
    /**
     * records the number of byte of every property type.
     */
    public int[] propertyValues = new int[8];

    /**
     * Size index definition
     */
    public static byte widthIndex = 0;
    public static byte heightIndex = 1;

    /**
     * Tile data
     */
    public int[] tileFlags = null;//the properties of the tile.
    public byte[][] tileData = null;//the data of the tile.

    /**
     * Map data
     */
    public int mapCount = 0;
    public int[][] mapSizes = null;//mapSizes[Map no.][widthIndex || heightIndex]
    public byte[][] mapData = null;//each tile needs 1 byte, so it is bytes

    /**
     * Tiles
     */
    public Image[] tileImages = null;

    public int tileWidth;
    public int tileHeight;

    /**
     * Current Map no.
     */
    public int currentMap;

    public int viewWidth;
    public int viewHeight;

    /**
     * Temp data for drawing
     */
    public int startRow = 0;
    public int startCol = 0;
    public int endCol = 0;
    public int endRow = 0;
    public int visibleCols = 0;
    public int visibleRows = 0;

    /*
     * Other temp data
     */
    public int tileIndex = 0;
    public int imageIndex = 0;
    public int mapCols = 0;
    public int mapRows = 0;
    public int lastCols = 0;
    public int lastRows = 0;


    /**
     * Scale, for convert the size data of a map from "Tile" scale to "pixel" scale. In "Tile" scale, the size of a tile is 1. 
     */
    public static byte SCALE_PIXELS = 0;
    public static byte SCALE_TILES = 1;


    public TilesManager(int viewWidth, int viewHeight, int tileWidth, int tileHeight) {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.visibleCols = this.viewWidth / this.tileWidth;
        this.visibleRows = this.viewHeight / this.tileHeight;
    }

    /**
     * add a property for the tiles.
     * each property needs a byte for value.
     * value		:example, pass into "3", means every tiles will have 3 "more" bytes property.
     * return	: the bit of this property.
     */
    public final int addTileProperty(int value) {
        int result = -1;
        switch (propertyCount) {
            case 0:
                result = 1;
                propertyValues[0] = value;
                break;
            case 1:
                result = 2;
                propertyValues[1] = value;
                break;
            case 2:
                result = 4;
                propertyValues[2] = value;
                break;
            case 3:
                result = 8;
                propertyValues[3] = value;
                break;
            case 4:
                result = 16;
                propertyValues[4] = value;
                break;
            case 5:
                result = 32;
                propertyValues[5] = value;
                break;
            case 6:
                result = 64;
                propertyValues[6] = value;
                break;
            case 7:
                result = 128;
                propertyValues[7] = value;
                break;
        }

        propertyCount++;
        if (propertyCount > 8) {
            System.out.println(" ERROR in TilesManager.addNewTileType(): Defined >8 tile property type!");
        }
        return result;
    }

    /**
     * Generate a new byte[] which is the property data of the tile
     * @param tileIndex
     * @param property
     * @return the property bytes, or null if the tile does not have the property
     */
    public final byte[] getPropertyData(int tileIndex, int property) {
        if (!hasFlag(tileFlags[tileIndex], property)) {
            return null;
        }

        int start = 1;
        for (int i = 0; i < propertyBits.length; i++) {//for every property type
            if (hasFlag(tileFlags[tileIndex], propertyBits[i])) {//if if has this property type, no matter the value
                if (propertyBits[i] == property) {//it has, then we copy the data out
                    byte[] result = new byte[propertyValues[i]];
                    System.arraycopy(tileData[tileIndex], start, result, 0, propertyValues[i]);
                    return result;
                } else {
                    start += propertyValues[i];
                }
            }
        }

        return null;
    }

    /**
     * setup tiles index
     * @param number : number of tiles
     * @param overwroteTLIndex : tiles which have index < overwroteTLIndex get flag 1
     */
    public final void setupTilesIndex(int number, int overwroteTLIndex) {
        tileFlags = new int[number];
        tileData = new byte[number][];
        for (int i = 0; i < number; i++) {
            //set default tiles, with properties
            if (i < overwroteTLIndex) {
                tileFlags[i] = 1;
            } else {
                tileFlags[i] = 0;
            }

            tileData[i] = new byte[]{(byte) -1};
        }
    }

    /**
     * Sets the flags and the data of a tile.
     * 
     * @param i : The index of the tile
     * @param flags : the property flags of the tile
     * @param data : the first byte is the image index (negative keeps the tile index), followed by the property bytes
     */
    public final void editTile(byte i, int flags, byte[] data) { //add its photo #.
        //check length
        int length = 1;//the first byte must be the offset value of the tile, so lenght = 1
        for (int y = 0; y < propertyBits.length; y++) {//add the #byte that has been defined.
            if (hasFlag(flags, propertyBits[y])) {
                length += propertyValues[y];
            }
        }
        if (length != data.length) {
            System.out.println("ERROR! TilesManager.editTile(): size not match!:" + length + "/" + data.length);
        }

        if (tileFlags == null) {
            System.out.println("please call setupTilesIndex() first ........... before calling editTile");
        } else if (i >= tileFlags.length) {
            System.out.println("no such tiles index:" + i);
        }

        tileFlags[i] = flags;
        tileData[i] = data;
    }

    /**
     * Add a new map to the game. You can add more, save them in your bin for every level.
     * map		: the new map
     * width	: width of this map, in tile size
     * height	: height of this map, in tile size
     */
    public final void addMap(int width, int height, byte[] map) {
        int[][] tempSizes = new int[mapCount + 1][];
        for (int i = 0; i < mapCount; i++) {
            tempSizes[i] = mapSizes[i];
        }
        mapSizes = tempSizes;
        mapSizes[mapCount] = new int[]{width, height};

        byte[][] tempData = new byte[mapCount + 1][];
        for (int i = 0; i < mapCount; i++) {
            tempData[i] = mapData[i];
        }
        this.mapData = tempData;
        mapData[mapCount] = map;
        mapCount++;

        System.out.println("map added:" + mapCount);
    }

    /**
     * tilesImg			:	tile image
     */
    public final void loadTiles(Image tileImage) {
        if (tileImage == null) {
            System.out.println("no tiles loaded!");
            return;
        }
        int numOfCols = tileImage.getWidth() / tileWidth;
        int numOfRows = tileImage.getHeight() / tileHeight;

        int count = 0;
        this.tileImages = new Image[numOfCols * numOfRows + 1];

        for (int i = 0; i < numOfRows; i++) {
            for (int j = 0; j < numOfCols; j++) {
                tileImages[count + 1] = Image.createImage(tileWidth, tileHeight);
                tileImages[count + 1].getGraphics().drawImage(tileImage, -(j * tileWidth), -(i * tileHeight), 20);
                count++;
            }
        }
    }

    /**
     * this method draws the map
     * g		: graphic
     * x		: left x
     * y		: top y
     * return	: the viewport {x, y, width, height}, or null if the data is not set up
     */
    public final int[] drawMap(Graphics g, int x, int y) {
        int[] viewport = new int[]{
            x, y, viewWidth, viewHeight
        };

        byte tile = -1;
        if (tileImages == null || mapData == null) {
            System.out.println("Data not proper init.. please check your init code");
            return null;
        }

        mapCols = getMapWidth(SCALE_TILES);
        mapRows = getMapHeight(SCALE_TILES);
        if (mapCols != lastCols) {
            lastCols = mapCols;
            System.out.println("tempWidth= " + (lastCols * tileWidth));
        }
        if (mapRows != lastRows) {
            lastRows = mapRows;
            System.out.println("tempHeight= " + (lastRows * tileHeight));
        }
        // center a map smaller than the view
        if (lastCols * tileWidth < viewWidth) {
            x = -((viewWidth - lastCols * tileWidth) / 2);
            viewport[0] = x;
            viewport[2] = lastCols * tileWidth;
        }
        if (lastRows * tileHeight < viewHeight) {
            y = -((viewHeight - lastRows * tileHeight) / 2);
            viewport[1] = y;
            viewport[3] = lastRows * tileHeight;
        }
        g.fillRect(0, 0, viewWidth, viewHeight);

        startRow = y / tileHeight;
        startCol = x / tileWidth;

        endCol = visibleCols + startCol;
        endRow = visibleRows + startRow;

        if ((y % tileHeight) > 0) {
            endRow++;
        }
        if ((x % tileWidth) > 0) {
            endCol++;
        }


        for (int row = startRow; row < endRow;) { // Rows

            for (int col = startCol; col < endCol;) { // Col
                tileIndex = getMapIndex(row, col);
                if ((tileIndex < 0) || (tileIndex >= mapData[currentMap].length)) {
                    col++;
                    continue;
                }
                tile = mapData[currentMap][tileIndex];
                imageIndex = tileData[tile][0] < 0 ? tile : tileData[tile][0];

                if ((col >= 0) && (col < mapCols) && (row >= 0) && (row < mapRows) && (imageIndex < tileImages.length) && (tileImages[imageIndex] != null)) {
                    g.drawImage(tileImages[imageIndex], (col * tileWidth) - x, (row * tileHeight) - y, Graphics.TOP | Graphics.LEFT);
                }

                col++;
            }
            row++;
        }
        return viewport;
    }

    public final void setCurrentMap(byte map) {
        if (map < mapData.length) {
            currentMap = map;
        } else {
            System.out.println("no such map:" + map);
        }

    }

    /**
     * For tile flags, we use "tileHasFlag".
     * For custom tile properties, we use "getPropertyData" to get its bytes in "tileData".
     * 
     * This static method check if has the flag.
     */
    public static boolean hasFlag(int process, int flag) {
        if ((process & flag) == flag) {
            return true;
        }
        return false;
    }

    /**
     * This method checks if the tile at the given index has the flag.
     */
    public final boolean tileHasFlag(byte index, int flag) {
        if ((tileFlags[index] & flag) == flag) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This method return the byte data of a tile in the current map.
     */
    public final byte getMapTile(int x, int y) {
        int tempIndex = -1;
        if (x >= 0 && x < mapSizes[currentMap][widthIndex] && y >= 0
                && (tempIndex = y * mapSizes[currentMap][widthIndex] + x)
                < mapData[currentMap].length) {
            return mapData[currentMap][y * mapSizes[currentMap][widthIndex] + x];
        } else {
            return -1;
        }
    }

    /**
     * this method return the width of the "Current Map".
     * in pixels for SCALE_PIXELS, else in tiles.
     */
    public final int getMapWidth(byte scale) {
        if (scale == SCALE_PIXELS) {
            return mapSizes[currentMap][widthIndex] * tileWidth;
        } else {
            return mapSizes[currentMap][widthIndex];
        }

    }

    /**
     * see "getMapWidth()"
     */
    public final int getMapHeight(byte scale) {
        if (scale == SCALE_PIXELS) {
            return mapSizes[currentMap][heightIndex] * tileHeight;
        } else {
            return mapSizes[currentMap][heightIndex];
        }
    }

    /*
     * Use this method to get the index of the map[]
     * This method will be called many many... times
     */
    public int tempIndex = 0;

    private int getMapIndex(int row, int col) {
        tempIndex = row * mapSizes[currentMap][widthIndex] + col;
        if (tempIndex >= mapData[currentMap].length) {
            tempIndex = -1;
        }
        return tempIndex;
    }

    public final byte[] getCurrentMapData() {
        return mapData[currentMap];
    }
}
