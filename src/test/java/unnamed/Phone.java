package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the built suite in MicroEmulator's Headless host, as a player starts it, and drives it
 * with keys. The suite's classes live in the host's MIDlet class loader, so their fields are read
 * by name.
 */
final class Phone
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT1 = -6, SOFT2 = -7;
    
    static final int KEY_0 = '0', KEY_STAR = '*', KEY_POUND = '#';
    
    final MIDlet midlet;
    
    final Canvas canvas;
    
    private final DisplayAccess keys;
    
    private Phone( MIDlet midlet, Canvas canvas )
    {
        this.midlet = midlet;
        this.canvas = canvas;
        this.keys = MIDletBridge.getMIDletAccess( midlet ).getDisplayAccess();
    }
    
    /** Starts the suite and waits for its first screen, with every update 20 ms apart. */
    static Phone start() throws Exception
    {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main( new String[] { "--rms", "memory", System.getProperty( "suite.jar" ) } );
        long end = System.currentTimeMillis() + 20000;
        while ( System.currentTimeMillis() < end )
        {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            if ( m != null && m != before )
            {
                Object current = Display.getDisplay( m ).getCurrent();
                if ( current instanceof Canvas && get( current, "screen" ) != null
                        && ( ( Number )get( current, "updatesPerSecond" ) ).intValue() == 6 )
                {
                    Phone phone = new Phone( m, ( Canvas )current );
                    phone.set( current, "updatesPerSecond", Integer.valueOf( 50 ) );
                    return phone;
                }
            }
            Thread.sleep( 20 );
        }
        throw new AssertionError( "the suite did not start" );
    }
    
    void stop() throws Exception
    {
        MIDletBridge.getMIDletAccess( midlet ).destroyApp( true );
    }
    
    org.microemu.MIDletAccess midletAccess()
    {
        return MIDletBridge.getMIDletAccess( midlet );
    }
    
    Object screen()
    {
        return get( canvas, "screen" );
    }
    
    int state()
    {
        return num( screen(), "screenState" );
    }
    
    int num( Object o, String field )
    {
        return ( ( Number )get( o, field ) ).intValue();
    }
    
    int num( String field )
    {
        return num( screen(), field );
    }
    
    /** A static field of a suite class, such as GameText.score. */
    Object stat( String cls, String field ) throws Exception
    {
        return get( type( cls ), field );
    }
    
    void setStat( String cls, String field, Object value ) throws Exception
    {
        set( type( cls ), field, value );
    }
    
    Class type( String cls ) throws ClassNotFoundException
    {
        return Class.forName( "unnamed." + cls, true, canvas.getClass().getClassLoader() );
    }
    
    Object call( Object o, String method, Class[] types, Object[] args ) throws Exception
    {
        Class c = o instanceof Class ? ( Class )o : o.getClass();
        for ( ; c != null; c = c.getSuperclass() )
        {
            try
            {
                Method m = c.getDeclaredMethod( method, types );
                m.setAccessible( true );
                return m.invoke( o instanceof Class ? null : o, args );
            }
            catch ( NoSuchMethodException e )
            {
            }
        }
        throw new NoSuchMethodException( method );
    }
    
    static Object get( Object o, String name )
    {
        try
        {
            return field( o, name ).get( o instanceof Class ? null : o );
        }
        catch ( IllegalAccessException e )
        {
            throw new AssertionError( e );
        }
    }
    
    /** Sets a field between two updates, so the game loop does not overwrite it half-way. */
    void set( Object o, String name, Object value )
    {
        try
        {
            synchronized ( canvas )
            {
                field( o, name ).set( o instanceof Class ? null : o, value );
            }
        }
        catch ( IllegalAccessException e )
        {
            throw new AssertionError( e );
        }
    }
    
    private static Field field( Object o, String name )
    {
        for ( Class c = o instanceof Class ? ( Class )o : o.getClass(); c != null; c = c.getSuperclass() )
        {
            try
            {
                Field f = c.getDeclaredField( name );
                f.setAccessible( true );
                return f;
            }
            catch ( NoSuchFieldException e )
            {
            }
        }
        throw new AssertionError( "no field " + name );
    }
    
    /** Presses a key for one update at least, and releases it for one update at least. */
    void press( int keyCode ) throws Exception
    {
        hold( keyCode, 0 );
    }
    
    void hold( int keyCode, int millis ) throws Exception
    {
        keys.keyPressed( keyCode );
        await( "the key to reach an update", new Check()
        {
            public boolean holds()
            {
                return num( screen(), "keyState" ) != 0;
            }
        }, 5000 );
        Thread.sleep( millis );
        keys.keyReleased( keyCode );
        await( "the release to reach an update", new Check()
        {
            public boolean holds()
            {
                return num( screen(), "keyState" ) == 0;
            }
        }, 5000 );
    }
    
    interface Check
    {
        boolean holds() throws Exception;
    }
    
    void await( String what, Check check, int millis ) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while ( !check.holds() )
        {
            assertTrue( "the game loop has stopped", ( ( Thread )get( canvas, "loop" ) ).isAlive() );
            assertTrue( "timed out waiting for " + what + " in state " + state(), System.currentTimeMillis() < end );
            Thread.sleep( 20 );
        }
    }
    
    void awaitState( final int state ) throws Exception
    {
        await( "state " + state, new Check()
        {
            public boolean holds()
            {
                return state() == state;
            }
        }, 8000 );
    }
    
    /** Puts the player on a tile of the current map, as if he had walked there. */
    void stand( int tileX, int tileY )
    {
        set( screen(), "playerY", Integer.valueOf( tileY * 12 + 6 ) );
        set( screen(), "playerX", Integer.valueOf( tileX * 12 + 6 ) );
    }
    
    /** Walks into a pickup from the pixel (x, y) with a direction key, and waits for its dialog. */
    void approach( int x, int y, int keyCode ) throws Exception
    {
        set( screen(), "playerY", Integer.valueOf( y ) );
        set( screen(), "playerX", Integer.valueOf( x ) );
        hold( keyCode, 400 );
        awaitState( 8 );
    }
    
    /** From the start, through the logo and the first language, to the main menu. */
    void toMainMenu() throws Exception
    {
        awaitState( 17 );
        press( SELECT );
        awaitState( 13 );
    }
    
    /** From the main menu into stage 1 (or the stage chosen), ready to play. */
    void toStage( int stage ) throws Exception
    {
        toMainMenu();
        press( SELECT );
        awaitState( 14 );
        for ( int i = stage < 4 ? 1 : 2; i < stage; i++ )
            press( RIGHT );
        press( SELECT );
        awaitState( 6 );
    }
}
