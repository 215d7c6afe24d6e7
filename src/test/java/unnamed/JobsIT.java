/*
 * Plays the built suite through Phone, one test per job, and checks the screen states and fields
 * each job reaches. Most tests walk menus with presses from the main menu (state 13) and wait for
 * the next state. Stage tests enter play through toStage, place the player with stand or approach,
 * or set fields under the canvas lock, then wait on the game loop. Positions are in pixels at 12 a
 * tile.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * One test a job of the game, each from a fresh start of the suite, played with keys. Positions in
 * play are the placeholder maps' (stage 1 spawns at tile 21,40 of map 0).
 */
public class JobsIT
{
    /**
     * Cleared by quit, whose suite has already exited, so stop does not destroy it a second time.
     */
    private Phone p;
    
    @After
    public void stop() throws Exception
    {
        if ( p != null )
            p.stop();
    }
    
    /**
     * From the main menu, moves item steps right and selects, so item 0 is Play and item 5 is the
     * last of the six.
     */
    private void item( int item ) throws Exception
    {
        p.toMainMenu();
        for ( int i = 0; i < item; i++ )
            p.press( Phone.RIGHT );
        p.press( Phone.SELECT );
    }
    
    private String text( int i ) throws Exception
    {
        return ( ( String[] )p.stat( "GameText", "texts" ) )[ i ];
    }
    
    @Test
    public void start() throws Exception
    {
        p = Phone.start();
        assertEquals( 12, p.state() );
        Thread.sleep( 1500 );
        // The logo still shows after 1500 ms and only later gives way to state 17, the language
        // choice.
        assertEquals( "the logo shows for two periods of 1500", 12, p.state() );
        p.awaitState( 17 );
    }
    
    @Test
    public void language() throws Exception
    {
        p = Phone.start();
        p.awaitState( 17 );
        // DOWN, DOWN, UP lands on the second language, index 1.
        p.press( Phone.DOWN );
        p.press( Phone.DOWN );
        p.press( Phone.UP );
        p.press( Phone.SELECT );
        p.awaitState( 13 );
        assertEquals( 1, p.stat( "GameText", "language" ) );
        assertEquals( "Francais", text( 85 ) );
        assertEquals( "Play", text( 64 ) );
    }
    
    @Test
    public void mainMenu() throws Exception
    {
        p = Phone.start();
        p.toMainMenu();
        // LEFT from Play wraps to the last item, 5, and two RIGHT presses wrap past 0 to 1.
        p.press( Phone.LEFT );
        assertEquals( 5, p.num( "menuSelect" ) );
        p.press( Phone.RIGHT );
        p.press( Phone.RIGHT );
        assertEquals( 1, p.num( "menuSelect" ) );
        p.press( Phone.LEFT );
        p.press( Phone.SELECT );
        p.awaitState( 14 );
        // From the stage menu SOFT2 goes back to the main menu, and from the main menu it opens
        // state 22.
        p.press( Phone.SOFT2 );
        p.awaitState( 13 );
        p.press( Phone.SOFT2 );
        p.awaitState( 22 );
    }
    
    @Test
    public void soundOnOff() throws Exception
    {
        p = Phone.start();
        item( 1 );
        // Gives the loop time to settle the sound setting before the fields are read.
        Thread.sleep( 100 );
        assertEquals( 0, p.stat( "GameText", "music" ) );
        assertEquals( Boolean.FALSE, p.stat( "View", "soundEnabled" ) );
        assertEquals( -1, p.num( "currentMusic" ) );
        // Pressing SELECT on the sound setting switches music on and queues track 1 again.
        p.press( Phone.SELECT );
        assertEquals( 1, p.stat( "GameText", "music" ) );
        assertEquals( Boolean.TRUE, p.stat( "View", "soundEnabled" ) );
        assertEquals( "the opening music is queued again", 1, p.num( "currentMusic" ) );
    }
    
    @Test
    public void difficulty() throws Exception
    {
        p = Phone.start();
        item( 2 );
        p.awaitState( 16 );
        // UP raises difficulty from 1, but SOFT2 discards the change. The second UP is kept with
        // SELECT, giving 2.
        p.press( Phone.UP );
        p.press( Phone.SOFT2 );
        p.awaitState( 13 );
        assertEquals( "back leaves it", 1, p.stat( "GameText", "difficulty" ) );
        p.press( Phone.SELECT );
        p.awaitState( 16 );
        p.press( Phone.UP );
        p.press( Phone.SELECT );
        p.awaitState( 13 );
        assertEquals( 2, p.stat( "GameText", "difficulty" ) );
    }
    
    @Test
    public void help() throws Exception
    {
        p = Phone.start();
        item( 3 );
        p.awaitState( 18 );
        Thread.sleep( 100 );
        assertTrue( "the help text runs past the screen", p.num( "menuCount" ) > 0 );
        // DOWN, DOWN, UP leaves the help text scrolled by one line.
        p.press( Phone.DOWN );
        p.press( Phone.DOWN );
        p.press( Phone.UP );
        assertEquals( 1, p.num( "scrollOffset" ) );
        p.press( Phone.SELECT );
        p.awaitState( 13 );
    }
    
    @Test
    public void sections() throws Exception
    {
        p = Phone.start();
        item( 4 );
        p.awaitState( 19 );
        // Scrolls at most 40 times, so a text that never sets scrollDone fails the assert below
        // instead of looping.
        for ( int i = 0; i < 40 && !( ( Boolean )Phone.get( p.screen(), "scrollDone" ) ).booleanValue(); i++ )
            p.press( Phone.DOWN );
        assertTrue( ( ( Boolean )Phone.get( p.screen(), "scrollDone" ) ).booleanValue() );
        int end = p.num( "scrollOffset" );
        p.press( Phone.DOWN );
        assertEquals( "scrolling stops at the end", end, p.num( "scrollOffset" ) );
        p.press( Phone.SOFT2 );
        assertEquals( "back starts again at the top", 0, p.num( "scrollOffset" ) );
        // the sections stack at 10 pixels a line: nothing is drawn below the last one's lines
        Image shot = Image.createImage( p.canvas.getWidth(), p.canvas.getHeight() );
        synchronized ( p.canvas )
        {
            p.call( p.screen(), "paint", new Class[] { Graphics.class }, new Object[] { shot.getGraphics() } );
        }
        int[] row = new int[ shot.getWidth() ];
        // Everything from 10 * (end - 1) down to 30 pixels above the bottom must be black; for
        // example, an end offset of 5 checks from y 40.
        for ( int y = 10 * ( end - 1 ); y < shot.getHeight() - 30; y++ )
        {
            shot.getRGB( row, 0, row.length, 0, y, row.length, 1 );
            for ( int x = 0; x < row.length; x++ )
                assertEquals( "blank at " + x + "," + y, 0, row[ x ] & 0xFFFFFF );
        }
        p.press( Phone.SELECT );
        p.awaitState( 13 );
    }
    
    @Test
    public void about() throws Exception
    {
        p = Phone.start();
        item( 5 );
        p.awaitState( 20 );
        // Reads the version from the suite's descriptor as the about screen would.
        assertEquals( "1.0.0", p.midlet.getAppProperty( "MIDlet-Version" ) );
        Thread.sleep( 200 );
        assertEquals( 20, p.state() );
        p.press( Phone.SOFT2 );
        p.awaitState( 13 );
    }
    
    @Test
    public void stageSelect() throws Exception
    {
        p = Phone.start();
        p.setStat( "GameText", "stagesUnlocked", Integer.valueOf( 9 ) );
        item( 0 );
        p.awaitState( 14 );
        // With 9 stages unlocked, LEFT from the first stage wraps to index 8.
        p.press( Phone.LEFT );
        assertEquals( 8, p.num( "menuSelect" ) );
        p.press( Phone.SOFT2 );
        p.awaitState( 13 );
        assertEquals( "back opens the main menu on Play", 0, p.num( "menuSelect" ) );
        p.setStat( "GameText", "stagesUnlocked", Integer.valueOf( 5 ) );
        p.press( Phone.SELECT );
        p.awaitState( 14 );
        // With 5 unlocked, RIGHT goes 0, 1, 2, then to 4, skipping index 3, and once more wraps to
        // 0.
        p.press( Phone.RIGHT );
        p.press( Phone.RIGHT );
        p.press( Phone.RIGHT );
        assertEquals( "stage 4 is stepped over", 4, p.num( "menuSelect" ) );
        p.press( Phone.RIGHT );
        assertEquals( 0, p.num( "menuSelect" ) );
        // LEFT from 0 goes to 4 and then to 2, again skipping 3, so SELECT starts stage 3.
        p.press( Phone.LEFT );
        p.press( Phone.LEFT );
        assertEquals( 2, p.num( "menuSelect" ) );
        p.press( Phone.SELECT );
        p.awaitState( 0 );
        assertEquals( 3, p.stat( "GameText", "stage" ) );
    }
    
    @Test
    public void loading() throws Exception
    {
        p = Phone.start();
        p.toMainMenu();
        p.press( Phone.SELECT );
        p.awaitState( 14 );
        p.press( Phone.SELECT );
        p.awaitState( 0 );
        // After 700 ms the loading screen (state 0) still shows; play, state 6, comes later.
        Thread.sleep( 700 );
        assertEquals( "loading waits 1000", 0, p.state() );
        p.awaitState( 6 );
        Object map = Phone.get( p.screen(), "tileMap" );
        assertEquals( 3, p.num( map, "mapCount" ) );
        // Spawn tile 21,40 gives the pixel 252,480 at 12 pixels a tile.
        assertEquals( 21 * 12, p.num( "playerX" ) );
        assertEquals( 40 * 12, p.num( "playerY" ) );
        assertEquals( "enemies from the map's flagged cells", 3, p.num( "actorCount" ) );
        assertEquals( "pickups from the map's flagged cells", 4, p.num( "pickupCount" ) );
        assertEquals( 10, ( ( String[] )Phone.get( p.screen(), "mapNotes" ) ).length );
    }
    
    @Test
    public void play() throws Exception
    {
        p = Phone.start();
        p.toStage( 1 );
        // stand puts the player at the tile's middle, pixel 42,342, so the asserts compare against
        // 3 * 12 + 6 and 28 * 12 + 6.
        p.stand( 3, 28 );
        Thread.sleep( 100 );
        p.hold( Phone.RIGHT, 300 );
        assertTrue( "moves right", p.num( "playerX" ) > 3 * 12 + 6 );
        p.hold( Phone.LEFT, 1500 );
        // 1500 ms of LEFT would carry the player past x 12 without the wall.
        assertTrue( "the wall stops the player", p.num( "playerX" ) >= 12 );
        p.hold( Phone.UP, 300 );
        assertTrue( "moves up", p.num( "playerY" ) < 28 * 12 + 6 );
        Thread.sleep( 300 );
        int cameraX = p.num( "cameraX" );
        assertEquals( "the camera follows to the map's left edge", 0, cameraX );
    }
    
    @Test
    public void pickupAndRide() throws Exception
    {
        p = Phone.start();
        p.setStat( "GameText", "stagesUnlocked", Integer.valueOf( 5 ) );
        p.toStage( 5 );
        // stage 5: bombs at tile 16,194 (a box from x 192 to 203)
        p.approach( 206, 194 * 12, Phone.LEFT );
        // RIGHT moves the dialog to no, so SELECT leaves the bombs at 0; the second approach takes
        // yes and gets 5.
        p.press( Phone.RIGHT );
        p.press( Phone.SELECT );
        p.awaitState( 6 );
        assertEquals( "no leaves it", 0, p.num( "bombs" ) );
        p.approach( 206, 194 * 12, Phone.LEFT );
        p.press( Phone.SELECT );
        p.awaitState( 6 );
        assertEquals( "yes takes it", 5, p.num( "bombs" ) );
        takeRide();
        // modeFlag is 0 while riding, and key 0 sets it back to -1.
        assertEquals( "riding", 0, p.num( "modeFlag" ) );
        p.press( Phone.KEY_0 );
        assertEquals( "back on foot", -1, p.num( "modeFlag" ) );
    }
    
    /** On stage 5, walks into the Vital Suit at tile 10,200 (a box from x 110) and takes it. */
    private void takeRide() throws Exception
    {
        p.approach( 107, 200 * 12, Phone.RIGHT );
        p.press( Phone.SELECT );
        p.awaitState( 6 );
    }
    
    @Test
    public void notes() throws Exception
    {
        p = Phone.start();
        p.toStage( 1 );
        // Tile 21,37 holds a note, which opens state 7 until SELECT closes it.
        p.stand( 21, 37 );
        p.awaitState( 7 );
        p.press( Phone.SELECT );
        p.awaitState( 6 );
        String[] notes = ( String[] )Phone.get( p.screen(), "mapNotes" );
        // Read notes are marked by a leading dash.
        assertTrue( "read", notes[ 1 ].startsWith( "-" ) );
        assertTrue( "KM marks note 2 read too", notes[ 2 ].startsWith( "-" ) );
        // Stepping off and back on must not reopen a note already read.
        p.stand( 21, 38 );
        Thread.sleep( 100 );
        p.stand( 21, 37 );
        Thread.sleep( 200 );
        assertEquals( "a read note stays closed", 6, p.state() );
    }
    
    @Test
    public void transit() throws Exception
    {
        p = Phone.start();
        p.toStage( 1 );
        p.stand( 12, 40 );
        Object map = Phone.get( p.screen(), "tileMap" );
        p.await( "the transit to map 1", () -> p.num( map, "mapIndex" ) == 1, 3000 );
        // Map 1's arrival tile is 3,56, so the player lands on 36,672.
        assertEquals( 3 * 12, p.num( "playerX" ) );
        assertEquals( 56 * 12, p.num( "playerY" ) );
    }
    
    @Test
    public void health() throws Exception
    {
        p = Phone.start();
        p.setStat( "GameText", "stagesUnlocked", Integer.valueOf( 5 ) );
        p.toStage( 5 );
        takeRide();
        int energy = p.num( "rideEnergy" );
        Thread.sleep( 500 );
        assertTrue( "riding spends energy", p.num( "rideEnergy" ) < energy );
        // With the energy at 0 the ride ends on its own, and the test waits for modeFlag to return
        // to -1.
        p.set( p.screen(), "rideEnergy", Integer.valueOf( 0 ) );
        p.await( "the ride to end with the energy", () -> p.num( "modeFlag" ) == -1, 2000 );
        p.stand( 20, 170 );
        // Health is dropped to 50 so that shield-to-health transfer has room to show within 600
        // ms.
        p.set( p.screen(), "healthPool", Integer.valueOf( 50 ) );
        int shield = p.num( "shieldPool" );
        Thread.sleep( 600 );
        assertTrue( "on foot the shield feeds health", p.num( "healthPool" ) > 50 );
        assertTrue( p.num( "shieldPool" ) < shield );
        die();
    }
    
    /** Health and shield at zero, so the shield can not heal the player in the same update. */
    private void die() throws Exception
    {
        // The canvas's lock is the one the loop holds during an update, so both fields change
        // between two updates.
        synchronized ( p.canvas )
        {
            p.set( p.screen(), "shieldPool", Integer.valueOf( 0 ) );
            p.set( p.screen(), "healthPool", Integer.valueOf( 0 ) );
        }
        p.awaitState( 9 );
    }
    
    @Test
    public void deathDialog() throws Exception
    {
        p = Phone.start();
        p.setStat( "GameText", "stagesUnlocked", Integer.valueOf( 3 ) );
        p.toStage( 3 );
        die();
        p.press( Phone.SELECT );
        p.awaitState( 0 );
        p.awaitState( 6 );
        // Retry passes through loading (state 0) and starts the stage again at full health, 100.
        assertEquals( "retry reloads the stage", 100, p.num( "healthPool" ) );
        die();
        // RIGHT moves the death dialog to its second choice, which goes to the main menu on Play.
        p.press( Phone.RIGHT );
        p.press( Phone.SELECT );
        p.awaitState( 13 );
        assertEquals( "the main menu opens on Play", 0, p.num( "menuSelect" ) );
    }
    
    @Test
    public void stageEnd() throws Exception
    {
        p = Phone.start();
        p.toStage( 1 );
        Object map = Phone.get( p.screen(), "tileMap" );
        // Tile 12,40 on map 0 and tile 6,50 on map 1 are transits, and tile 10,64 on map 2 holds
        // the stage's closing text.
        p.stand( 12, 40 );
        p.await( "map 1", () -> p.num( map, "mapIndex" ) == 1, 3000 );
        p.stand( 6, 50 );
        p.await( "map 2", () -> p.num( map, "mapIndex" ) == 2, 3000 );
        p.stand( 10, 64 );
        p.awaitState( 7 );
        p.press( Phone.SELECT );
        p.awaitState( 0 );
        // Closing the text loads the next stage and unlocks it.
        assertEquals( 2, p.stat( "GameText", "stage" ) );
        assertEquals( 2, p.stat( "GameText", "stagesUnlocked" ) );
        p.awaitState( 6 );
    }
    
    @Test
    public void pauseMenu() throws Exception
    {
        p = Phone.start();
        p.toStage( 1 );
        p.press( Phone.SOFT1 );
        p.awaitState( 1 );
        // UP from the first pause item wraps to index 3, the last, which returns to the main menu.
        p.press( Phone.UP );
        assertEquals( 3, p.num( "menuIndex" ) );
        // SOFT2 closes the pause menu and play resumes.
        p.press( Phone.SOFT2 );
        p.awaitState( 6 );
        p.press( Phone.SOFT1 );
        p.awaitState( 1 );
        p.press( Phone.UP );
        p.press( Phone.SELECT );
        p.awaitState( 13 );
    }
    
    @Test
    public void quit() throws Exception
    {
        p = Phone.start();
        p.toMainMenu();
        p.press( Phone.SOFT2 );
        p.awaitState( 22 );
        // SELECT on state 22's first choice returns to the main menu; UP then SELECT chooses to
        // leave through the exit screen, state 15.
        p.press( Phone.SELECT );
        p.awaitState( 13 );
        p.press( Phone.SOFT2 );
        p.awaitState( 22 );
        p.press( Phone.UP );
        p.press( Phone.SELECT );
        p.awaitState( 15 );
        // At 3000 ms the exit screen is still up.
        Thread.sleep( 3000 );
        assertEquals( "the exit screen shows for two periods of 2000", 15, p.state() );
        p.await( "the MIDlet to exit", () -> !( ( Boolean )Phone.get( p.canvas, "running" ) ).booleanValue(), 6000 );
        // the host opens its launcher on the loop's thread; the next test starts after that
        ( ( Thread )Phone.get( p.canvas, "loop" ) ).join( 5000 );
        p = null;
    }
    
    @Test
    public void settingsKept() throws Exception
    {
        p = Phone.start();
        p.setStat( "GameText", "stagesUnlocked", Integer.valueOf( 3 ) );
        // Switches sound, raises difficulty to 2, then leaves through the exit screen so the
        // settings are stored.
        item( 1 );
        p.press( Phone.RIGHT );
        p.press( Phone.SELECT );
        p.press( Phone.UP );
        p.press( Phone.SELECT );
        p.awaitState( 13 );
        p.press( Phone.SOFT2 );
        p.press( Phone.UP );
        p.press( Phone.SELECT );
        p.awaitState( 15 );
        // The static fields are overwritten before a fresh GameText is built, so the values
        // checked below can only come back from storage.
        p.setStat( "GameText", "stagesUnlocked", Integer.valueOf( 0 ) );
        p.setStat( "GameText", "music", Integer.valueOf( 7 ) );
        p.setStat( "GameText", "difficulty", Integer.valueOf( 7 ) );
        p.type( "GameText" ).newInstance();
        assertEquals( 3, p.stat( "GameText", "stagesUnlocked" ) );
        assertEquals( 0, p.stat( "GameText", "music" ) );
        assertEquals( 2, p.stat( "GameText", "difficulty" ) );
        assertEquals( 0, p.stat( "GameText", "language" ) );
    }
    
    @Test
    public void midletPauseAndResume() throws Exception
    {
        p = Phone.start();
        p.toStage( 1 );
        Thread.sleep( 200 );
        // Holding the loop's lock keeps any update from running between pauseApp and the asserts.
        synchronized ( p.canvas )
        {
            // pauseApp opens the pause menu (state 1) and asks for the music to stop.
            p.midletAccess().pauseApp();
            assertEquals( 1, p.state() );
            assertEquals( "the music stops", Boolean.TRUE, Phone.get( p.screen(), "musicStopRequested" ) );
        }
        Thread.sleep( 100 );
        synchronized ( p.canvas )
        {
            // startApp resumes the existing loop and queues the in-game music again.
            p.midletAccess().startApp();
            assertEquals( "the music plays again", "ingame", Phone.get( p.screen(), "pendingMusic" ) );
        }
    }
    
    @Test
    public void debugOverlays() throws Exception
    {
        p = Phone.start();
        // on the logo, before any text: the overlay draws and the screen's font comes back
        Object font = Phone.get( p.screen(), "fontId" );
        for ( int i = 0; i < 8; i++ )
        {
            p.press( Phone.KEY_STAR );
            if ( i == 3 )
                Thread.sleep( 200 );
        }
        assertEquals( 12, p.state() );
        assertSame( font, Phone.get( p.screen(), "fontId" ) );
        p.toMainMenu();
        for ( int i = 0; i < 4; i++ )
            p.press( Phone.KEY_STAR );
        // Read once; the later asserts read the same array object as the keys change it.
        boolean[] on = ( boolean[] )Phone.get( p.screen(), "debugShown" );
        assertTrue( "FPS/UPS line", on[ 1 ] );
        // The sequence 0, #, *, 0 turns on the memory line.
        int[] keys = { Phone.KEY_0, Phone.KEY_POUND, Phone.KEY_STAR, Phone.KEY_0 };
        for ( int i = 0; i < keys.length; i++ )
            p.press( keys[ i ] );
        assertTrue( "memory line", on[ 2 ] );
        // Four more star presses turn the FPS/UPS line off, and the main menu stays open.
        for ( int i = 0; i < 4; i++ )
            p.press( Phone.KEY_STAR );
        assertFalse( "toggled off", on[ 1 ] );
        assertEquals( 13, p.state() );
    }
}
