package unnamed;

/**
 * The game core: Display2 asks it for each screen in turn and hands it the errors a screen
 * reports. GameText is this version's core.
 */
public abstract class BaseScreen
{
    /** The screen Display2 is running, or null between two screens. */
    public View currentCanvas = null;
    
    /** Builds the next screen, or returns null when the game is over. */
    public abstract View nextScreen();
    
    public abstract void reportError( int code );
    
}
