package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Holds game-wide settings and texts in static fields and builds the next screen from screenState.
 */
public class GameText extends BaseScreen
{
    public static byte screenState = 1; 
    
    public static Hashtable settingsCache = null;
    
    public static int score = 0;
    
    public static int stage = 1;
    
    public static boolean soundOn = false;
    
    public static int lives;
    
    public static int vibrate = 1;
    
    public static int difficulty = 0;
    
    public static String[] texts = null;
    
    public GameText()
    {   
        loadSettings();
    }
    
    public final View nextScreen() 
    {   
        currentCanvas = null;
        // Drops the old canvas and collects garbage before the next screen is built. Only state 1
        // makes a screen; any other returns null.
        System.gc();
        
        switch ( screenState )
        {
            
            case 1: // gameplay
                
                loadTexts( );
                return new GameScreen( "World" );
                
            default:
            
        }
        
        return null; // some error in returning the next screen
        
    }
    
    public final void reportError( int x )
    {   
        
        System.out.println( "error in game.java: error code:" + x );
    }
    
    private void loadTexts()
    {   
        // Each text set holds 89 strings.
        texts = new String[ 89 ];
        
        // skip the leading strings and the text sets before the selected one
        int offset = ( ( difficulty * 89 ) + 5 );
        
        try
        {
            // Strings use DataOutputStream.writeUTF format. Difficulty 1 skips 5 + 89 = 94 strings
            // before reading its set.
            DataInputStream input = new DataInputStream( getClass().getResourceAsStream( "all.txt" ) );
            
            for ( int i = 0; i < offset; i++ ) input.readUTF();
            for ( int i = 0; i < 89; i++ ) 
                texts[ i ] = input.readUTF();
            
            input.close();
            
        }
        catch ( Throwable t )
        {
            // A read failure is only logged, and texts keeps nulls from the failing entry on.
            System.out.println( "loading text " + t );
        }
        
    }
    
    public static void saveSettings()
    {   
        RecordStore db = null;
        
        try
        {
            try
            {
                
                // Deleting first means the store holds only this record, which loadSettings reads
                // back as record id 1.
                RecordStore.deleteRecordStore( "LP2" );
                db = RecordStore.openRecordStore( "LP2", true );
                
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream( bos );
                
                // Write order must match loadSettings: score, lives, difficulty, vibrate. stage
                // and soundOn are not stored.
                dos.writeInt( score );
                dos.writeInt( lives );
                dos.writeInt( difficulty );
                dos.writeInt( vibrate );
                
                byte[] rec = bos.toByteArray();
                db.addRecord( rec, 0, rec.length );
                
            }
            finally
            {   
                if ( db != null )
                    db.closeRecordStore();
            }
        }
        catch ( Exception e )
        {
        }
        
    }
    
    /**
     * Runs from the constructor, so every new GameText reloads these static fields.
     */
    private static void loadSettings()
    {   
        RecordStore db = null;
        
        try
        {
            try
            {
                db = RecordStore.openRecordStore( "LP2", true );
                
                // An empty store gives the defaults, including score 1.
                if ( db.getNumRecords() == 0 )
                {
                    lives = 1;
                    difficulty = 0;
                    score = 1;
                    vibrate = 1;
                }
                else
                {   
                    byte[] data = db.getRecord( 1 );
                    DataInputStream input = new DataInputStream( new ByteArrayInputStream( 
                            data ) );
                    score = input.readInt();
                    lives = input.readInt();
                    difficulty = input.readInt();
                    vibrate = input.readInt();
                    input.close();
                }
                
            }
            catch ( Exception e )
            {
                System.out.println( "loadScoresAndSettings inner: " + e );
                
            }
            finally
            {   
                if ( db != null )
                    db.closeRecordStore();
            }
        }
        catch ( Exception e )
        {
            // The outer catch receives failures from closing the store.
            System.out.println( "loadScoresAndSettings: " + e );
        }
        
    }
    
}
