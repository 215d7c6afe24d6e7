package unnamed;

/**
 * Tile property masks for MapData's rows, in the order GameScreen registers the properties with
 * TileMap.addTileProperty: solid 1, text 2, enemy 4, transit 8, pickup 16.
 */
public class BaseLevel
{
    public int textMask = 2;
    
    public int enemyMask = 4;
    
    public int transitMask = 8;
    
    public int pickupMask = 16;
    
}
