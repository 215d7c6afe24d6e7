/*
 * Holds game-wide settings and on-screen text in static fields and chooses the next screen. The
 * constructor restores stagesUnlocked, music, language and difficulty from the record store LP2.
 * While screenState is 1, nextScreen reads the 89 strings for the current language from all.txt
 * and then builds a GameScreen, so language must be set before that call. saveSettings rewrites
 * the store as a single record of four ints, which loadSettings reads back as record 1. Failures
 * are printed, or ignored when saving.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

public class GameText extends BaseScreen
{
    /**
     * nextScreen handles only 1; any other value makes it return null.
     */
    public static byte screenState = 1; 
    
    public static Hashtable imageCache = null;
    
    public static int stagesUnlocked = 0;
    
    public static int stage = 1;
    
    public static boolean debugMode = false;
    
    public static int music;
    
    public static int difficulty = 1;
    
    public static int language = 0;
    
    /**
     * Filled by loadTexts with 89 strings and null until the first nextScreen call; if reading
     * stops early, the later entries stay null.
     */
    public static String[] texts = null;
    
    public GameText()
    {   
        // Runs on every instance creation and overwrites the static settings with the stored
        // values or the defaults.
        loadSettings();
    }
    
    public final View nextScreen() 
    {   
        // Drops the current canvas reference before System.gc so the old screen's memory can be
        // reclaimed before the next one is built.
        currentCanvas = null;
        System.gc();
        
        switch ( screenState )
        {
            
            case 1: // gameplay
                
                // Texts are reloaded on every switch, so a language change shows up at the next
                // screen.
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
        texts = new String[ 89 ];
        
        // skip the leading strings and the text sets before the selected one
        int offset = ( ( language * 89 ) + 5 );
        
        try
        {
            // Strings use DataOutputStream.writeUTF format. Language 1 skips 5 + 89 = 94 strings
            // before reading its set.
            DataInputStream input = new DataInputStream( getClass().getResourceAsStream( "all.txt" ) );
            
            // readUTF reads a two-byte length and then that many bytes, so skipping takes one read
            // per string; a file shorter than offset + 89 strings ends in an exception caught
            // below.
            for ( int i = 0; i < offset; i++ ) input.readUTF();
            for ( int i = 0; i < 89; i++ ) 
                texts[ i ] = input.readUTF();
            
            input.close();
            
        }
        catch ( Throwable t )
        {
            // A missing all.txt or a short file ends up here, and texts keeps whatever was already
            // read.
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
                
                // Deleting first leaves the new store empty, so addRecord below creates its only
                // record, numbered 1, which is the record loadSettings reads.
                RecordStore.deleteRecordStore( "LP2" );
                db = RecordStore.openRecordStore( "LP2", true );
                
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream( bos );
                
                // Write order must match loadSettings: stagesUnlocked, music, language, difficulty.
                // stage and debugMode are not stored.
                dos.writeInt( stagesUnlocked );
                dos.writeInt( music );
                dos.writeInt( language );
                dos.writeInt( difficulty );
                
                byte[] rec = bos.toByteArray();
                db.addRecord( rec, 0, rec.length );
                
            }
            finally
            {   
                // Closing in finally releases the store even when writing fails; an exception
                // thrown by close itself is swallowed by the outer catch.
                if ( db != null )
                    db.closeRecordStore();
            }
        }
        catch ( Exception e )
        {
        }
        
    }
    
    private static void loadSettings()
    {   
        RecordStore db = null;
        
        try
        {
            try
            {
                // Opening with create set to true makes a missing store look like an empty one,
                // which leads to the defaults.
                db = RecordStore.openRecordStore( "LP2", true );
                
                // An empty store gives the defaults, including stagesUnlocked 1.
                if ( db.getNumRecords() == 0 )
                {
                    music = 1;
                    language = 0;
                    stagesUnlocked = 1;
                    difficulty = 1;
                }
                else
                {   
                    // The record holds 16 bytes: four ints of four bytes each.
                    byte[] data = db.getRecord( 1 );
                    DataInputStream input = new DataInputStream( new ByteArrayInputStream( 
                            data ) );
                    stagesUnlocked = input.readInt();
                    music = input.readInt();
                    language = input.readInt();
                    difficulty = input.readInt();
                    input.close();
                }
                
            }
            catch ( Exception e )
            {
                // A short or unreadable record lands here, possibly after some fields were already
                // overwritten, which leaves a mix of stored and earlier values.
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
            // Reached when closing the store fails.
            System.out.println( "loadScoresAndSettings: " + e );
        }
        
    }
    
}
