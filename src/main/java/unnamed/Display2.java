/*
 * Runs the game on its own thread. run takes screens from a new GameText core and, each pass,
 * gives the current screen one update with the elapsed milliseconds and two key masks. When the
 * screen sets dirty bit 8 it swaps to the core's next screen, when it sets bit 1 it paints at
 * once, and then it sleeps out the rest of the period. Key handlers on the UI thread fill the key
 * fields, and the loop reads and clears them under this canvas's lock, which also guards screen
 * swaps and paint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.sellevan.microedition.game.MIDlet;

/**
 * The host canvas and game loop: asks the core (GameText) for each screen, runs it at
 * updatesPerSecond, hands it the keys as one bit a key, and paints it when it asks.
 */
public final class Display2 extends Canvas implements Runnable
{
    public final MIDlet midlet;
    
    public int updatesPerSecond = 20;
    
    private BaseScreen core = null;
    
    private View screen = null;
    
    private Thread loop = null;
    
    /**
     * Volatile because onDestroy clears it from another thread while the loop checks it every
     * pass.
     */
    private volatile boolean running = false;
    
    private int keyState = 0;
    
    // Keys pressed and released since the last update, so a press and release between two
    // updates counts, and so does a second press of a key the last update saw.
    private int pressedKeys = 0;
    
    private int releasedKeys = 0;
    
    // Keys held down when the last update took them.
    private int lastKeyState = 0;
    
    public Display2( MIDlet midlet )
    {
        this.midlet = midlet;
        setFullScreenMode( true );
    }
    
    public void onStart()
    {
        // A second onStart, such as a resume after pauseApp, keeps the running loop and pauses a
        // GameScreen instead of starting another thread.
        if ( loop != null )
        {
            if ( screen instanceof GameScreen )
                ( ( GameScreen )screen ).pauseGame();
            return;
        }
        running = true;
        loop = new Thread( this );
        loop.start();
    }
    
    public void onPause()
    {
        if ( screen instanceof GameScreen )
            ( ( GameScreen )screen ).openMenu();
    }
    
    public void onDestroy()
    {
        running = false;
        View.stopMusic();
    }
    
    public void run()
    {
        View.setScreenSize( getWidth(), getHeight() );
        core = new GameText();
        if ( !nextScreen() )
            return;
        long last = System.currentTimeMillis();
        for ( int frame = 0; running; frame++ )
        {
            long now = System.currentTimeMillis();
            synchronized ( this )
            {
                // The current mask adds keys pressed since the last update even if already
                // released, and the previous mask drops keys released since. So a tap between two
                // updates, or a release and re-press of a held key, still reads as
                // current-but-not-previous.
                screen.updateFrame( frame, ( int )( now - last ), keyState | pressedKeys,
                        lastKeyState & ~releasedKeys );
                // Cleared in the same locked block, so no key event falls between the read and the
                // reset.
                lastKeyState = keyState;
                pressedKeys = 0;
                releasedKeys = 0;
            }
            last = now;
            // Bit 8 ends the screen. A negative frameDelay also goes to the core as an error code,
            // any value of zero or less swaps in the next screen, and a positive one keeps this
            // screen running.
            if ( ( screen.dirtyFlags & 8 ) != 0 )
            {
                screen.maskDirtyFlags( ~8 );
                if ( screen.frameDelay < 0 )
                    core.reportError( screen.frameDelay );
                if ( screen.frameDelay <= 0 && !nextScreen() )
                    return;
            }
            if ( ( screen.dirtyFlags & 1 ) != 0 )
            {
                screen.maskDirtyFlags( ~1 );
                long paintStart = System.currentTimeMillis();
                repaint();
                // serviceRepaints blocks until paint has run, so renderInterval is the paint's
                // time in milliseconds.
                serviceRepaints();
                screen.renderInterval = ( int )( System.currentTimeMillis() - paintStart );
            }
            // At 20 updates a second the period is 50 ms: a pass that took 12 ms sleeps 38, and
            // one that took longer than 50 still sleeps 1.
            long wait = 1000 / updatesPerSecond - ( System.currentTimeMillis() - now );
            try
            {
                Thread.sleep( wait > 0 ? wait : 1 );
            }
            catch ( InterruptedException e )
            {
            }
        }
    }
    
    // Takes the core's next screen; with none left the MIDlet exits.
    private boolean nextScreen()
    {
        View next = core.nextScreen();
        core.currentCanvas = next;
        if ( next == null )
        {
            running = false;
            midlet.exit();
            return false;
        }
        synchronized ( this )
        {
            screen = next;
            // Keys held on the old screen are cleared, so the new one starts with no key down.
            resetKeysState();
            screen.attach( this );
        }
        return true;
    }
    
    public void setUpdatesPerSecond( int updates )
    {
        updatesPerSecond = updates;
    }
    
    public synchronized void resetKeysState()
    {
        keyState = 0;
        pressedKeys = 0;
        releasedKeys = 0;
        lastKeyState = 0;
    }
    
    protected void paint( Graphics g )
    {
        synchronized ( this )
        {
            if ( screen != null )
                screen.paint( g );
        }
    }
    
    protected synchronized void keyPressed( int keyCode )
    {
        // keyState holds the bit while the key is down, and pressedKeys keeps it until the next
        // update even if the key is released first.
        keyState |= keyBits( keyCode );
        pressedKeys |= keyBits( keyCode );
    }
    
    protected synchronized void keyReleased( int keyCode )
    {
        keyState &= ~keyBits( keyCode );
        releasedKeys |= keyBits( keyCode );
    }
    
    private static final int UP_BIT = 1, DOWN_BIT = 2, LEFT_BIT = 4, RIGHT_BIT = 8, FIRE_BIT = 16;
    
    /**
     * Bits: game actions UP 0, DOWN 1, LEFT 2, RIGHT 3, FIRE 4; KEY_NUM0 to KEY_NUM9 9 to 18,
     * KEY_STAR 19, KEY_POUND 20; keys 2, 8, 4, 6, 5 also 21 to 25; clear 26, left soft 27, right
     * soft 28, select 29.
     */
    private int keyBits( int keyCode )
    {
        // Number keys get one bit each from 9 up; for example, key 3 gives 1 << 12. Keys 2, 8, 4,
        // 6 and 5 return early with a direction or fire bit and their own bit from 21, so
        // getGameAction is never asked about them.
        int bits = 0;
        if ( keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 )
            bits = 1 << ( 9 + keyCode - KEY_NUM0 );
        else if ( keyCode == KEY_STAR )
            bits = 1 << 19;
        else if ( keyCode == KEY_POUND )
            bits = 1 << 20;
        else if ( keyCode == -8 )
            bits = 1 << 26;
        else if ( keyCode == -6 )
            bits = 1 << 27;
        else if ( keyCode == -7 )
            bits = 1 << 28;
        else if ( keyCode == -5 )
            bits = 1 << 29;
        switch ( keyCode )
        {
            case KEY_NUM2:
                return bits | UP_BIT | 1 << 21;
            case KEY_NUM8:
                return bits | DOWN_BIT | 1 << 22;
            case KEY_NUM4:
                return bits | LEFT_BIT | 1 << 23;
            case KEY_NUM6:
                return bits | RIGHT_BIT | 1 << 24;
            case KEY_NUM5:
                return bits | FIRE_BIT | 1 << 25;
        }
        int action = 0;
        // getGameAction throws IllegalArgumentException for a code that is not a valid key. action
        // then stays 0, which matches no case, so only the bits found above are returned.
        try
        {
            action = getGameAction( keyCode );
        }
        catch ( IllegalArgumentException e )
        {
        }
        switch ( action )
        {
            case UP:
                return bits | UP_BIT;
            case DOWN:
                return bits | DOWN_BIT;
            case LEFT:
                return bits | LEFT_BIT;
            case RIGHT:
                return bits | RIGHT_BIT;
            case FIRE:
                return bits | FIRE_BIT;
            default:
                return bits;
        }
    }
    
}
