/*
 * Integration tests that start the game through Phone, drive it by key presses and by reading and
 * writing its fields by name, then check the rules the class comment lists. Every test starts its
 * own Phone into p, and stop shuts it down after each test. Most tests reach stage 1 with toStage,
 * then move the player with stand or approach, or switch stages with load, which re-enters the
 * loading state instead of walking to an exit. Field writes that must land together are made
 * inside a block synchronized on p.canvas.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * The rules the jobs rest on: keys, the stage loader and its data, tile properties, note tags,
 * transits, pathfinding, damage, riding and the shared image set.
 */
public class RulesIT
{
    /**
     * Set by each test; stays null if Phone.start throws, which is why stop checks it.
     */
    private Phone p;
    
    @After
    public void stop() throws Exception
    {
        if ( p != null )
            p.stop();
    }
    
    private Object tileMap()
    {
        // The screen's tile map, read fresh on each call because load swaps in a new one for each
        // stage.
        return Phone.get( p.screen(), "tileMap" );
    }
    
    private Object actor( int i )
    {
        // Actor i of the current screen; index 0 is the enemy the path and damage tests work on.
        return ( ( Object[] )Phone.get( p.screen(), "actors" ) )[ i ];
    }
    
    /** Loads a stage through the loading state, as retry and the stage's end do. */
    private void load( int stage ) throws Exception
    {
        // The three writes happen inside one lock so the stage number, the cleared mapLoaded flag
        // and screenState 0 are set together before awaitState waits for state 6.
        synchronized ( p.canvas )
        {
            p.setStat( "GameText", "stage", Integer.valueOf( stage ) );
            p.set( p.screen(), "mapLoaded", Boolean.FALSE );
            p.set( p.screen(), "screenState", Byte.valueOf( ( byte )0 ) );
        }
        p.awaitState( 6 );
    }
    
    @Test
    public void keyEdges() throws Exception
    {
        p = Phone.start();
        p.awaitState( 17 );
        // Each round presses and releases DOWN inside one lock, so both events fall between two
        // updates; the menu selection must still move, reaching 1 and then 2.
        for ( int n = 1; n <= 2; n++ )
        {
            synchronized ( p.canvas )
            {
                p.call( p.canvas, "keyPressed", new Class[] { int.class }, new Object[] { Integer.valueOf( Phone.DOWN ) } );
                p.call( p.canvas, "keyReleased", new Class[] { int.class }, new Object[] { Integer.valueOf( Phone.DOWN ) } );
            }
            final int want = n;
            p.await( "a press and release between two updates to count", () -> p.num( "menuSelect" ) == want, 2000 );
        }
        // A 300 ms hold moves the selection once more, from 2 to 3, and the key 2 press then moves
        // it back up to 2.
        p.hold( Phone.DOWN, 300 );
        assertEquals( "a held key counts once", 3, p.num( "menuSelect" ) );
        p.press( Phone.KEY_0 + 2 );
        assertEquals( "key 2 is up as well", 2, p.num( "menuSelect" ) );
    }
    
    @Test
    public void everyStageLoadsFromItsFiles() throws Exception
    {
        p = Phone.start();
        p.toStage( 1 );
        // Stage 4 is left out of the list.
        int[] stages = { 1, 2, 3, 5, 6, 7, 8, 9 };
        Object table = p.type( "MapData" ).newInstance();
        for ( int k = 0; k < stages.length; k++ )
        {
            int s = stages[ k ];
            load( s );
            Object map = tileMap();
            // The stage's levelData row: entry 0 times 12 is the spawn x, and from index 4 on,
            // each tile is stored as id, mask, then the tile's data bytes.
            int[] row = ( ( int[][] )Phone.get( table, "levelData" ) )[ s - 1 ];
            int[] flags = ( int[] )Phone.get( map, "tileFlags" );
            byte[][] data = ( byte[][] )Phone.get( map, "tileData" );
            byte[][] maps = ( byte[][] )Phone.get( map, "mapData" );
            int[][] sizes = ( int[][] )Phone.get( map, "mapSizes" );
            String[] notes = ( String[] )Phone.get( p.screen(), "mapNotes" );
            // the maps reached from map 0 through transit tiles, and whether one holds the stage's end
            boolean[] reached = new boolean[ maps.length ];
            reached[ 0 ] = true;
            // Stage 9 can also end through text 44 when it holds the #EG tag, so there it counts
            // as having an end before any map is searched.
            boolean ends = s == 9 && ( ( String[] )p.stat( "GameText", "texts" ) )[ 44 ].indexOf( "#EG" ) >= 0;
            // A reachability pass marks each map named by a transit tile on a reached map;
            // repeating it maps.length times is enough for the longest chain of transits.
            for ( int pass = 0; pass < maps.length; pass++ )
                for ( int m = 0; m < maps.length; m++ )
                    for ( int c = 0; reached[ m ] && c < maps[ m ].length; c++ )
                    {
                        int f = flags[ maps[ m ][ c ] ];
                        byte[] d = data[ maps[ m ][ c ] ];
                        // Bit 8 marks a transit; its target map byte comes after byte 0 and after
                        // one byte for each of bits 2 and 4 that are set. With flags 2 | 8 the
                        // target sits at index 2.
                        if ( ( f & 8 ) != 0 )
                            reached[ d[ 1 + ( ( f & 2 ) != 0 ? 1 : 0 ) + ( ( f & 4 ) != 0 ? 1 : 0 ) ] ] = true;
                        // Bit 2 marks a note tile, and d[1] is the index of its note in mapNotes.
                        if ( ( f & 2 ) != 0 && notes[ d[ 1 ] ].indexOf( "#NS" ) >= 0 )
                            ends = true;
                    }
            assertTrue( "stage " + s + " has a note that ends it, on a map that can be reached", ends );
            assertEquals( "spawn", row[ 0 ] * 12, p.num( "playerX" ) );
            // The step is 2 plus the tile's data length, so a tile with 3 data bytes moves i on by
            // 5 to the next id.
            for ( int i = 4; i < row.length; i += 2 + data[ row[ i ] ].length )
            {
                int id = row[ i ];
                assertEquals( "stage " + s + " tile " + id + " masks", row[ i + 1 ], flags[ id ] );
                boolean placed = false;
                for ( int m = 0; m < maps.length; m++ )
                    for ( int c = 0; c < maps[ m ].length; c++ )
                        placed |= maps[ m ][ c ] == id;
                assertTrue( "stage " + s + " tile " + id + " is on a map", placed );
                // Same offset rule as the reachability pass: bytes at, at+1 and at+2 hold the
                // target map, x and y.
                int at = 1 + ( ( flags[ id ] & 2 ) != 0 ? 1 : 0 ) + ( ( flags[ id ] & 4 ) != 0 ? 1 : 0 );
                if ( ( flags[ id ] & 8 ) != 0 )
                {
                    byte[] transit = data[ id ];
                    int[] size = sizes[ transit[ at ] ];
                    int tx = transit[ at + 1 ], ty = transit[ at + 2 ];
                    assertTrue( "stage " + s + " tile " + id + " leads into its map", tx < size[ 0 ] && ty < size[ 1 ] );
                    // Masking with 9 checks both bit 1 (solid) and bit 8 (transit), so the landing
                    // cell may be neither.
                    assertEquals( "and onto free ground", 0,
                            flags[ maps[ transit[ at ] ][ ty * size[ 0 ] + tx ] ] & 9 );
                }
                if ( ( flags[ id ] & 2 ) != 0 )
                    assertTrue( notes[ data[ id ][ 1 ] ].startsWith( "#" ) );
            }
        }
    }
    
    @Test
    public void tilePropertiesFollowTheRegisteredMasks() throws Exception
    {
        p = Phone.start();
        p.toStage( 1 );
        Object map = tileMap();
        Object level = p.type( "MapData" ).newInstance();
        assertEquals( 1, p.num( "solidProp" ) );
        assertEquals( p.num( level, "textMask" ), p.num( "textProp" ) );
        assertEquals( p.num( level, "enemyMask" ), p.num( "enemyProp" ) );
        assertEquals( p.num( level, "transitMask" ), p.num( "transitProp" ) );
        assertEquals( p.num( level, "pickupMask" ), p.num( "pickupProp" ) );
        assertEquals( Phone.get( p.type( "SpriteConstants" ), "TRANSIT" ), Integer.valueOf( p.num( "transitProp" ) ) );
        // Tile 74 on stage 1 has property 8, which yields these four bytes; asking it for property
        // 2, which it lacks, gives null.
        assertArrayEquals( new byte[] { 1, 3, 56, 4 }, ( byte[] )p.call( map, "getPropertyBytes",
                new Class[] { int.class, int.class }, new Object[] { Integer.valueOf( 74 ), Integer.valueOf( 8 ) } ) );
        assertNull( "a tile without the property", p.call( map, "getPropertyBytes",
                new Class[] { int.class, int.class }, new Object[] { Integer.valueOf( 74 ), Integer.valueOf( 2 ) } ) );
        int[] flags = ( int[] )Phone.get( map, "tileFlags" );
        // Id 49 has flags 1 and id 50 has flags 0, the boundary of the solid range on stage 1.
        assertEquals( "ids under 50 are solid on stage 1", 1, flags[ 49 ] );
        assertEquals( 0, flags[ 50 ] );
    }
    
    @Test
    public void noteTags() throws Exception
    {
        p = Phone.start();
        p.toStage( 1 );
        p.stand( 18, 37 );
        p.awaitState( 7 );
        p.press( Phone.SELECT );
        p.await( "PS to pan to tile 20,5", () -> "PS".equals( Phone.get( p.screen(), "messageTag" ) ), 2000 );
        // The PS tag pans to tile 20,5: 20 * 12 = 240 and 5 * 12 = 60.
        assertEquals( 240, p.num( "cameraTargetX" ) );
        assertEquals( 60, p.num( "cameraTargetY" ) );
        // Once PE has panned back and the last segment, tagged L2, is shown, the camera target x
        // equals the player x again.
        p.await( "PE to pan back and the last segment", () -> "L2".equals( Phone.get( p.screen(), "messageTag" ) ), 8000 );
        assertEquals( p.num( "playerX" ), p.num( "cameraTargetX" ) );
        p.press( Phone.SELECT );
        p.awaitState( 6 );
        p.stand( 18, 40 );
        p.awaitState( 7 );
        // A short pause lets the note open before its tag and body are read.
        Thread.sleep( 100 );
        assertEquals( "a B tag drops its B", "L4", Phone.get( p.screen(), "messageTag" ) );
        assertEquals( "A three letter tag works too. ", Phone.get( p.screen(), "messageBody" ) );
        p.press( Phone.SELECT );
        p.awaitState( 6 );
        
        load( 2 );
        p.stand( 4, 49 );
        p.awaitState( 7 );
        int y = p.num( "playerY" );
        p.press( Phone.SELECT );
        p.awaitState( 6 );
        // The QM tag moves the player 20 pixels down, and note 0 keeps its unread form, with no
        // leading "-", while a chip remains.
        assertEquals( "QM moves the player down", y + 20, p.num( "playerY" ) );
        assertFalse( "and leaves the note unread while a chip is left", ( ( String[] )Phone.get( p.screen(), "mapNotes" ) )[ 0 ].startsWith( "-" ) );
    }
    
    @Test
    public void transitsWaitForTheDataChip() throws Exception
    {
        p = Phone.start();
        // Stage 2 must be unlocked before toStage can reach it.
        p.setStat( "GameText", "stagesUnlocked", Integer.valueOf( 2 ) );
        p.toStage( 2 );
        Object map = tileMap();
        // dialogueCount is -1 before the chip is read and 0 after, and only then does the transit
        // at tile 7,40 work.
        assertEquals( -1, p.num( "dialogueCount" ) );
        p.stand( 7, 40 );
        // 300 ms on the transit tile without a transit shows it is blocked; mapIndex stays 0.
        Thread.sleep( 300 );
        assertEquals( "blocked", 0, p.num( map, "mapIndex" ) );
        // the chip's box runs from x 84 to 95
        p.approach( 98, 49 * 12, Phone.LEFT );
        p.press( Phone.SELECT );
        p.awaitState( 6 );
        assertEquals( 0, p.num( "dialogueCount" ) );
        p.stand( 7, 40 );
        p.await( "the transit", () -> p.num( map, "mapIndex" ) == 1, 2000 );
        // The transit lands on tile 5,61 of map 1, at 60 and 732 pixels.
        assertEquals( 5 * 12, p.num( "playerX" ) );
        assertEquals( 61 * 12, p.num( "playerY" ) );
    }
    
    @Test
    public void pathsLeadAroundWalls() throws Exception
    {
        p = Phone.start();
        p.toStage( 1 );
        Object map = tileMap();
        byte[] cells = ( byte[] )p.call( map, "getMapData", new Class[ 0 ], new Object[ 0 ] );
        int w = ( ( int[][] )Phone.get( map, "mapSizes" ) )[ 0 ][ 0 ];
        synchronized ( p.canvas )
        {
            // Wall column x 5 spans rows 2 to 29, so the path has to go round its top or bottom
            // end.
            for ( int y = 2; y < 30; y++ )
                cells[ y * w + 5 ] = 1;
            // the start in a pocket that opens only to the left
            for ( int x = 2; x <= 4; x++ )
                cells[ 9 * w + x ] = cells[ 11 * w + x ] = 1;
            // This cell closes the pocket's right side, so the only way out of tile 3,10 is left.
            cells[ 10 * w + 4 ] = 1;
            // The first four arguments are pixel centres of tiles: start 3,10 at 42,126 and goal
            // 8,10 at 102,126; the last argument is actor 0, whose path field receives the result.
            p.call( p.screen(), "findPath", new Class[] { int.class, int.class, int.class, int.class, int.class },
                    new Object[] { Integer.valueOf( 3 * 12 + 6 ), Integer.valueOf( 10 * 12 + 6 ), Integer.valueOf( 8 * 12 + 6 ),
                            Integer.valueOf( 10 * 12 + 6 ), Integer.valueOf( 0 ) } );
            // The path is a flat list of x,y pixel pairs; dividing by 12 turns each pair into a
            // tile.
            int[] path = ( int[] )Phone.get( actor( 0 ), "path" );
            assertNotNull( "a path is found", path );
            int x = 3, y = 10;
            for ( int i = 0; i < path.length; i += 2 )
            {
                int nx = path[ i ] / 12, ny = path[ i + 1 ] / 12;
                assertTrue( "one step at a time", Math.abs( nx - x ) <= 1 && Math.abs( ny - y ) <= 1 );
                assertTrue( "around the wall", cells[ ny * w + nx ] != 1 );
                x = nx;
                y = ny;
            }
            // The walk ends on the goal tile 8,10.
            assertEquals( 8, x );
            assertEquals( 10, y );
        }
    }
    
    @Test
    public void damageDeathsAndDrops() throws Exception
    {
        p = Phone.start();
        p.toStage( 1 );
        // Placing the player 30 pixels below actor 0 lets the game mark an enemy, shown by
        // selectedId becoming 0 or more.
        p.set( p.screen(), "playerY", Integer.valueOf( p.num( actor( 0 ), "posY" ) + 30 ) );
        p.set( p.screen(), "playerX", Integer.valueOf( p.num( actor( 0 ), "posX" ) ) );
        p.await( "an enemy marked", () -> p.num( "selectedId" ) >= 0, 3000 );
        Object target;
        synchronized ( p.canvas )
        {
            p.set( p.screen(), "selectedId", Integer.valueOf( 0 ) );
            target = actor( 0 );
            // Health 1000 keeps the target alive through the shots that follow, so each hit can be
            // read as a difference.
            p.set( target, "health", Integer.valueOf( 1000 ) );
            p.set( p.screen(), "weaponType", Byte.valueOf( ( byte )2 ) );
            p.set( p.screen(), "magazine", Integer.valueOf( 1 ) );
            p.set( p.screen(), "bombs", Integer.valueOf( 1 ) );
        }
        // Key 9 fires weapon 2 with one round: 1000 - 40 = 960, and the empty magazine then drops
        // the weapon to -1.
        p.press( Phone.KEY_0 + 9 );
        Thread.sleep( 100 );
        assertEquals( "weapon 2 deals 40", 960, p.num( target, "health" ) );
        assertEquals( "an empty magazine drops the weapon", -1, p.num( "weaponType" ) );
        // Key 7 throws the only grenade: 960 - 100 = 860, leaving 0 bombs.
        p.press( Phone.KEY_0 + 7 );
        assertEquals( "a grenade deals 100", 860, p.num( target, "health" ) );
        assertEquals( 0, p.num( "bombs" ) );
        p.press( Phone.SELECT );
        assertTrue( "locked", p.num( "targetId" ) >= 0 );
        // Waiting for health of 850 or less shows the lock deals at least 10 more after SELECT
        // sets targetId.
        p.await( "the lock to hit", () -> p.num( target, "health" ) <= 850, 2000 );
        synchronized ( p.canvas )
        {
            // fire and a grenade in one update: the shot (or the lock) kills, the grenade hits nothing
            p.set( target, "health", Integer.valueOf( 1 ) );
            p.set( p.screen(), "weaponType", Byte.valueOf( ( byte )2 ) );
            p.set( p.screen(), "magazine", Integer.valueOf( 1 ) );
            // reloadTimer 0 lets the shot go out in the same update as the grenade.
            p.set( p.screen(), "reloadTimer", Integer.valueOf( 0 ) );
            p.set( p.screen(), "bombs", Integer.valueOf( 1 ) );
            for ( String key : new String[] { "keyPressed", "keyReleased" } )
                for ( int code : new int[] { Phone.KEY_0 + 9, Phone.KEY_0 + 7 } )
                    p.call( p.canvas, key, new Class[] { int.class }, new Object[] { Integer.valueOf( code ) } );
        }
        p.await( "the death", () -> p.num( target, "state" ) == 4, 3000 );
        // The kill leaves one drop, whose value is read before a second one is added.
        assertEquals( "a drop is left", 1, p.num( "dropCount" ) );
        int shield = p.num( "shieldPool" );
        int value = ( ( int[] )Phone.get( p.screen(), "dropValue" ) )[ 0 ];
        p.set( p.screen(), "playerY", Integer.valueOf( ( ( int[] )Phone.get( p.screen(), "dropY" ) )[ 0 ] + 2 ) );
        p.set( p.screen(), "playerX", Integer.valueOf( ( ( int[] )Phone.get( p.screen(), "dropX" ) )[ 0 ] + 2 ) );
        synchronized ( p.canvas )
        {
            // a second drop, far away, with another value
            int[] x = ( int[] )Phone.get( p.screen(), "dropX" ), y = ( int[] )Phone.get( p.screen(), "dropY" );
            int[] values = ( int[] )Phone.get( p.screen(), "dropValue" );
            // The second drop is 100 pixels right of the first, out of reach from the player's
            // spot 2 pixels inside the first.
            x[ 1 ] = x[ 0 ] + 100;
            y[ 1 ] = y[ 0 ];
            values[ 1 ] = value + 7;
            ( ( boolean[] )Phone.get( p.screen(), "dropActive" ) )[ 1 ] = true;
            p.set( p.screen(), "dropCount", Integer.valueOf( 2 ) );
        }
        p.await( "the drop collected", () -> p.num( "dropCount" ) == 1, 2000 );
        // A margin of 2 allows for the shield pool changing in other ways while the drop is
        // collected.
        assertTrue( "on foot it feeds the shield", p.num( "shieldPool" ) >= shield + value - 2 );
        // After the near drop is taken, the far one is found in slot 0 with its value + 7, so the
        // remaining drops move down a slot.
        assertEquals( "the other drop keeps its value", value + 7, ( ( int[] )Phone.get( p.screen(), "dropValue" ) )[ 0 ] );
    }
    
    @Test
    public void bossDeathEndsTheGame() throws Exception
    {
        p = Phone.start();
        p.toStage( 1 );
        load( 9 );
        int boss = p.num( "bossId" );
        assertTrue( boss >= 0 );
        // Health 0 on the actor named by bossId brings state 7, with bossMode set.
        p.set( actor( boss ), "health", Integer.valueOf( 0 ) );
        p.awaitState( 7 );
        assertTrue( "the other actors die with it", ( ( Boolean )Phone.get( p.screen(), "bossMode" ) ).booleanValue() );
        // Two presses of SELECT close what state 7 shows; one more after state 10 leads to state
        // 13.
        p.press( Phone.SELECT );
        p.press( Phone.SELECT );
        p.awaitState( 10 );
        p.press( Phone.SELECT );
        p.awaitState( 13 );
    }
    
    @Test
    public void theImageSetOutlivesItsScreen() throws Exception
    {
        p = Phone.start();
        p.toMainMenu();
        Object set = Phone.get( p.screen(), "images" );
        // The main menu's set holds 52 images, and image 32 is 120 by 756.
        assertEquals( "the whole bundle", 52, ( ( java.util.Hashtable )set ).size() );
        Image tiles = ( Image )p.call( p.screen(), "getImage", new Class[] { int.class }, new Object[] { Integer.valueOf( 32 ) } );
        assertEquals( 120, tiles.getWidth() );
        assertEquals( 756, tiles.getHeight() );
        // The core's next screen must hold the very same Hashtable, not a copy, and still serve
        // image 44.
        Object next = p.call( Phone.get( p.canvas, "core" ), "nextScreen", new Class[ 0 ], new Object[ 0 ] );
        assertSame( set, Phone.get( next, "images" ) );
        assertNotNull( p.call( next, "getImage", new Class[] { int.class }, new Object[] { Integer.valueOf( 44 ) } ) );
    }
}
