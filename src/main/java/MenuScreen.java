/*
 * Runs the game's front-end menus as a state machine on top of GameScreen. The constructor
 * registers a pair of transition lists for each state 0 to 12, loads images and the language names
 * from all.txt, and starts in state 1. prepareState resets the shared cursor and timer fields for
 * the state being entered, updateState reads keys and elapsed time to choose the next state
 * through setState, and renderState draws whichever state it is given. Texts come from all.txt:
 * five language names first, then one block of 92 texts per language, which loadLanguage copies
 * into GameData.texts. Leaving for another screen sets GameData.nextScreen and then calls
 * exitScreen.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import com.sellevan.microedition.game.GameScreen;
import com.sellevan.microedition.game.Platform;
import com.sellevan.microedition.game.ScreenHost;

public final class MenuScreen extends GameScreen {

    /**
     * Name of the music now playing, or "" when none; it lets prepareState and resume skip
     * restarting "opening" while it is already playing.
     */
    String currentTrack;
    /**
     * Step of the loading bar in state 3, from 0 to 16; renderState draws it as loadProgress * 5
     * pixels, so 16 steps fill the 80-pixel bar.
     */
    private int loadProgress;
    /**
     * Cursor in whichever list the current state shows; it means a main-menu entry, mission,
     * difficulty or language depending on the state.
     */
    private int selectedIndex;
    /**
     * Soft-key flags. The values 1, 2, 8, 16, 32 and 64 are distinct bits, so callers OR them
     * together into the mask that drawSoftKeys tests.
     */
    private int buttonOk;
    private int buttonExit;
    private int buttonSelect;
    /**
     * Mission names for state 4, indexed by selectedIndex. Entries 3 and 8 are drawn as they
     * stand; the others get GameData.texts[47] in front.
     */
    String gameTitles[];
    /**
     * Text indexes of the three difficulty options in state 6; the length of 3 matches the 0 to 2
     * wrap in updateState.
     */
    int menuTextIds[];
    private int buttonYes;
    private int buttonNo;
    private int buttonMore;
    /**
     * Stays null if /logo.png fails to load in the constructor.
     */
    Image logoImage;
    /**
     * Number of main-menu entries. The value 7 matches cases 0 to 6 in updateState state 2 and the
     * seven entries of ratingTextIds.
     */
    private int itemCount;
    /**
     * Number of text lines scrolled past in states 8 and 9.
     */
    private int scrollOffset;
    /**
     * Number of timed phases already finished in states 1 and 5; each state ends once this passes
     * 1.
     */
    private int phaseCount;
    /**
     * Shown by state 0; the constructor sets it to 0 and no other line here changes it.
     */
    private int errorCode;
    /**
     * Value returned by drawText for the scrolled text in states 8 and 9. In state 8 a non-zero
     * value lets scrolling go on and shows the buttonYes key.
     */
    private int resultCount;
    /**
     * Set by renderState in state 9 once the text has scrolled one line past its end; updateState
     * then stops scrolling forward.
     */
    private boolean resultsFinished;
    /**
     * Label text index for each main-menu entry, indexed by selectedIndex. Entry 1 is never looked
     * up because renderState draws the sound on/off text there instead.
     */
    int ratingTextIds[];
    /**
     * Language names read from the start of all.txt. The length MAX_CHAR sets how many rows the
     * language list in state 7 has.
     */
    String loadedTexts[];
    /**
     * Choice on the exit screen, state 12: 0 confirms the exit and 1 returns to the main menu.
     * prepareState starts it at 1.
     */
    private int ratingChoice;
    /**
     * Sum of elapsedTime() values used to time states 1, 3 and 5; each phase subtracts its period
     * rather than resetting to zero, so leftover time carries over.
     */
    private int elapsedTicks;
    /**
     * Indexed by state number. Row [s][0] and row [s][1] are handed to addState as that state's
     * two transition lists, so a row's position is its state id.
     */
    private final byte transitions[][][];

    /**
     * Gives a readable label for a state in log strings; any state not listed falls through to its
     * number.
     */
    public final String stateName(byte state)
    {
        switch(state) {
	        default:
				return String.valueOf(state);

	        case -125:
	            return "entry";

	        case -124:
	            return "exit";

	        case 1: // '\001'
	            return "splash";
	
	        case 2: // '\002'
	            return "main menu";
	
	        case 11:
	            return "Validate Game Room";
	
	        case 12:
	            return "Game Room Menu";
	
	        case 13:
	            return "M7 LeaderBoard Menu";
	
	        case 14:
	            return "M7 LeaderBoard Results";
	
	        case 15:
	            return "M7 Games Ratings";
	
	        case 16:
	            return "M7 Games Recommendation";
	
	        case 17:
	            return "M7 Enter Name";
	
	        case 18:
	            return "M7 Enter MSISDN";
	
	        case 19:
	            return "M7 Message";
        }
    }

    /**
     * Length in elapsed-time units of each of the two splash phases in state 1.
     */
    private static final int SPLASH_SKIP_THRESHOLD = 1500;
    /**
     * Time between loading-bar steps in state 3; the leftover beyond this is kept for the next
     * step.
     */
    private static final int LEADERBOARD_SCROLL_RATE = 300;
    /**
     * Number of languages. It sizes loadedTexts, sets how many names loadLanguage skips at the
     * start of all.txt, and sets the wrap limit of the language list.
     */
    private static final int MAX_CHAR = 5;
    /**
     * Number of texts per language read into GameData.texts. Indexes used here run up to 91, which
     * is 92 - 1.
     */
    private static final int LEADERBOARD_AMOUNT = 92;
	/**
	 * Text styles registered as the colour tags "o" and "b"; a "<o>" prefix in drawText strings
	 * marks the highlighted item.
	 */
	private Integer orange;
	private Integer blue;    

    /**
     * Builds the whole menu: state table, text styles, images, language names, the sound setting
     * and the starting state. Images and names are loaded once here, not per state.
     */
    public MenuScreen()
    {
        super("");
        byte[] specialStates = {0, 1, -125, -124};
        // One entry per state 0 to 12, each a pair of byte lists. -125 and -124 appear as the
        // entry and exit states that stateName names.
        transitions = new byte[][][]{{{-125, 2, 5, 3}, {-124, 5, 2}}, {{5, -125}, {-124, 5, 7, 2, 3, 0}},
                {{3, 1, 10, 12, 11, 8, 9, 6, 4, 7, 0}, {-124, 6, 10, 12, 3, 0, 8, 9, 11, 4}},
                {{-125, 5, 1, -124, 2, 4, 0}, {-125, 1, 5, -124, 2, 4, 0}}, {{2, 5, 3}, {3, 5, 2, 0}},
                {{3, 12}, {3, 2, 12, 4}}, {{3, 2}, {3, 2}}, {{-125, 1, 3, 2}, {3, 2}}, {{3, 2}, {3, 2}},
                {{3, 2}, {3, 2}}, {{3, 2}, {3, 2}}, {{3, 2}, {3, 2}}, {{3, 2, 5}, {3, 2, 5}}};
        orange = Platform.createTextStyle(8, 0, 16763904);
        blue = Platform.createTextStyle(8, 0, 3381759);
        errorCode = 0;
        elapsedTicks = 0;
        selectedIndex = 0;
        loadProgress = 0;
        phaseCount = 0;
        String[] characters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
                "T", "U", "V", "W", "X", "Y", "Z", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
        ratingChoice = 0;
        gameTitles = new String[]{" 1", " 2", " 3", "SPIDER QUEEN", " 5", " 6", " 7", " 8", "SAND KING"};
        menuTextIds = new int[]{71, 72, 73};
        ratingTextIds = new int[]{67, 87, 70, 76, 89, 75, 79};
        // Sized to hold exactly the MAX_CHAR language names read below.
        this.loadedTexts = new String[MAX_CHAR];
        currentTrack = "";
        buttonOk = 1;
        buttonExit = 2;
        buttonSelect = 8;
        buttonYes = 16;
        buttonNo = 32;
        buttonMore = 64;
        // Four drawing layers; prepareState also activates 4, and renderState only draws by layer
        // in state 2.
        setLayerCount(4);
        // The loop byte doubles as the state id, so row i of transitions becomes state i.
        for(byte state = 0; state < transitions.length; state++)
            addState(state, transitions[state][0], transitions[state][1]);
        // Applies the saved sound setting. Values other than 0 and 1 leave the platform's sound
        // state unchanged.
        switch(GameData.soundSetting)
        {
        case 0:
            Platform.setSoundEnabled(false);
            break;

        case 1:
            Platform.setSoundEnabled(true);
            break;
        }
        currentTrack = "";
        textColor = blue;
        addColorTag("o", orange);
        addColorTag("b", blue);
        setColorName(orange, "text_orange");
        setColorName(blue, "text_blue");
        // A missing logo only leaves logoImage null; construction continues.
        try {
            logoImage = Image.createImage("/logo.png");
        }
        catch(Exception e) {
            // the splash is drawn without a logo
        }
        loadImages(new SpriteData().files[0], "img", 94, 105384);
        // Must match the number of main-menu cases handled in updateState state 2.
        itemCount = 7;
        // If the read fails, the message is printed and the names not yet read stay null.
        try
        {
            // the first entries of all.txt are the language names
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("all.txt"));
            for(int i = 0; i < MAX_CHAR; i++)
            {
                // Names are read as consecutive readUTF entries, so all.txt must start with
                // MAX_CHAR UTF strings.
                loadedTexts[i] = in.readUTF();
            }
            in.close();
        }
        catch(Throwable t)
        {
            System.out.println("loading text "+t);
        }
        // The first MenuScreen publishes its image set; later instances switch to that shared set
        // instead of keeping the one just loaded.
        if(GameData.sharedImages == null)
            GameData.sharedImages = images;
        else
            images = GameData.sharedImages;
        // The screen always starts in state 1, the logo splash.
        setState((byte)1);
        // Probes for the wireless messaging API. If the class is absent, the stack trace is
        // printed and construction still completes.
        try {
			Class.forName("javax.wireless.messaging.Message");
		}
		catch(ClassNotFoundException e) {
			e.printStackTrace();
		}
    }

    /**
     * Clears held keys after attaching to the host so that a key from the previous screen does not
     * act here, then checks the record store.
     */
    public final void attach(ScreenHost screen)
    {
        super.attach(screen);
        resetKeys();
        checkSavedData();
    }

    /**
     * Exit hook for the state being left. It always returns true and frees that state's resources
     * before asking for garbage collection.
     */
    protected final boolean leaveState()
    {
        (new StringBuffer()).append("Leaving state: ").append(stateName(previousState)).toString();
        (new StringBuffer()).append("##Free memory available: ").append(Runtime.getRuntime().freeMemory()).append("/").append(Runtime.getRuntime().totalMemory()).toString();
        // Restarts the base class's per-state timer so that the next state counts from zero.
        super.stateTime = 0;
        switch(currentState())
        {
        case 1: // '\001'
            resetKeys();
            break;
        }
        // The frame interval is set only when the state left was the entry state -125.
        if(previousState == -125)
            setFrameInterval(10);
        releaseStateResources();
        System.gc();
        return true;
    }

    /**
     * Entry hook: resets the fields the pending state relies on and asks for layer 0 to be
     * redrawn. Every path returns true.
     */
    protected final boolean prepareState()
    {
        setActiveLayers(4);
        switch(super.pendingState)
        {
        case 0: // '\0'
        case 3: // '\003'
        case 4: // '\004'
            loadProgress = 0;
            selectedIndex = 0;
            elapsedTicks = 0;
            invalidateLayer((byte)0);
            return true;

        case 1: // '\001'
            invalidateLayer((byte)0);
            checkSavedData();
            return true;

        // Starts "opening" only if it is not already the tracked track, so returning to the menu
        // does not restart the music.
        case 2: // '\002'
            if(!currentTrack.equals("opening"))
            {
                playMusic("opening", -1, 0);
                currentTrack = "opening";
            }
            // Once the main menu has been reached, later visits to state 1 skip straight to it.
            GameData.splashShown = true;
            selectedIndex = 0;
            invalidateLayer((byte)0);
            return true;

        case 5: // '\005'
            elapsedTicks = 0;
            phaseCount = 0;
            invalidateLayer((byte)0);
            return true;

        // The difficulty cursor starts on the saved difficulty; state 7 below does the same with
        // the saved language.
        case 6: // '\006'
            selectedIndex = GameData.difficulty;
            invalidateLayer((byte)0);
            return true;

        case 7: // '\007'
            selectedIndex = GameData.language;
            invalidateLayer((byte)0);
            return true;

        case 8: // '\b'
            scrollOffset = 0;
            invalidateLayer((byte)0);
            return true;

        case 9: // '\t'
            scrollOffset = 0;
            resultsFinished = false;
            invalidateLayer((byte)0);
            return true;

        case 10: // '\n'
            invalidateLayer((byte)0);
            return true;

        case 11: // '\013'
            invalidateLayer((byte)0);
            return true;

        // The exit screen starts on choice 1, the option that returns to the menu.
        case 12: // '\f'
            ratingChoice = 1;
            invalidateLayer((byte)0);
            return true;
        }
        return true;
    }

    /**
     * Per-tick logic: reads keys and elapsed time for the current state and moves on through
     * setState or exitScreen.
     */
    protected final void updateState()
    {
        switch(currentState())
        {
        case 0: // '\0'
            if(isKeyPressed(704659472))
                setState((byte)2);
            return;

        // Splash. Time is added to elapsedTicks until it reaches 1500; the first time, phaseCount
        // becomes 1, 1500 is subtracted and the screen is redrawn; the second time, phaseCount
        // becomes 2 and the state moves to the language list 7. For example, ticks reaching 1600
        // leave 100 for the second phase.
        case 1: // '\001'
            if(!GameData.splashShown)
            {
                // When a mission is already set, the splash hands over to the loading state 3 and
                // moves on to the next mission number.
                if(GameData.mission > 0)
                {
                    setState((byte)3);
                    GameData.mission++;
                }
                if(elapsedTicks < SPLASH_SKIP_THRESHOLD)
                {
                    elapsedTicks = elapsedTicks + elapsedTime();
                } else
                if(++phaseCount > 1)
                {
                    setState((byte)7);
                } else
                {
                    elapsedTicks = elapsedTicks - SPLASH_SKIP_THRESHOLD;
                    invalidateLayer((byte)0);
                }
                // Key mask 335544320 leaves the splash for screen 2; mask 704659472 skips ahead to
                // the language list.
                if(isKeyPressed(335544320))
                {
                    GameData.nextScreen = 2;
                    exitScreen(0);
                }
                if(isKeyPressed(704659472))
                    setState((byte)7);
                return;
            } else
            {
                setState((byte)2);
                return;
            }

        // Main menu. The accept key acts on selectedIndex 0 to 6; keys 4 and 8 move the cursor
        // back and forward with wrap-around.
        case 2: // '\002'
            if(isKeyPressed(704659472))
            {
                switch(selectedIndex) {
                case 0: // '\0'
                    setState((byte)4);
                    break;

                // Sound toggles between 0 and 1; turning it on restarts "opening", turning it off
                // stops all sound and clears currentTrack.
                case 1: // '\001'
                    GameData.soundSetting++;
                    if(GameData.soundSetting > 1)
                        GameData.soundSetting = 0;
                    switch(GameData.soundSetting) {
                    case 1: // '\001'
	                    Platform.setSoundEnabled(true);
                        playMusic("opening", -1, 0);
                        currentTrack = "opening";
                        break;

                    case 0: // '\0'
	                    Platform.setSoundEnabled(false);
                        Platform.stopSound();
                        currentTrack = "";
                        break;
                    }
                    invalidateLayer((byte)0);
                    break;

                case 2: // '\002'
                    setState((byte)6);
                    break;

                case 3: // '\003'
                    setState((byte)8);
                    break;

                case 4: // '\004'
                    setState((byte)9);
                    break;

                case 5: // '\005'
                    setState((byte)10);
                    break;

                case 6: // '\006'
                    try
                    {
                    	setState((byte)11);
                    }
                    catch(Exception e) {
	            		setState((byte)11);
	        			System.out.println((new StringBuffer()).append("Game.midlet.platformRequest Error: ").append(e).toString());
                    }
                    break;
                }
            }
            // Wraps at both ends: with itemCount 7, moving back from 0 lands on 6 and moving
            // forward from 6 lands on 0.
            if(isKeyPressed(4))
            {
                selectedIndex--;
                if(selectedIndex < 0)
                    selectedIndex = itemCount - 1;
                invalidateLayer((byte)0);
            }
            if(isKeyPressed(8))
            {
                selectedIndex++;
                if(selectedIndex > itemCount - 1)
                    selectedIndex = 0;
                invalidateLayer((byte)0);
            }
            if(isKeyPressed(335544320))
                setState((byte)12);
            return;

        // Loading animation. Every 300 units loadProgress advances, and after 16 it goes back to
        // 0, so the bar refills in a loop.
        case 3: // '\003'
            elapsedTicks = elapsedTicks + elapsedTime();
            if(elapsedTicks > LEADERBOARD_SCROLL_RATE)
            {
                // Trace: with loadProgress at 16, the next step makes it 17, which resets it to 0
                // and empties the bar.
                loadProgress++;
                if(loadProgress > 16)
                    loadProgress = 0;
                elapsedTicks = elapsedTicks - LEADERBOARD_SCROLL_RATE;
                invalidateLayer((byte)0);
            }
            return;

        // Mission select. The cursor range is limited to the unlocked missions unless all are
        // unlocked, in which case all 9 gameTitles are reachable.
        case 4: // '\004'
            if(isKeyPressed(268435456))
                setState((byte)2);
            int missionCount = GameData.unlockedMissions;
            if(GameData.allMissionsUnlocked)
                missionCount = gameTitles.length;
            if(isKeyPressed(4))
            {
                selectedIndex--;
                if(selectedIndex < 0)
                    selectedIndex = missionCount - 1;
                invalidateLayer((byte)0);
            }
            if(isKeyPressed(8))
            {
                selectedIndex++;
                if(selectedIndex > missionCount - 1)
                    selectedIndex = 0;
                invalidateLayer((byte)0);
            }
            // Accepting stores a 1-based mission number, for example cursor 3 gives mission 4,
            // then leaves for screen 1.
            if(isKeyPressed(704659472))
                if(!gameTitles[selectedIndex].startsWith("."))
                {
                    Platform.stopSound();
                    GameData.mission = selectedIndex + 1;
                    GameData.nextScreen = 1;
                    exitScreen(0);
                }
            return;

        // Two timed phases of 2000 units, kept the same way as the splash. After the second phase
        // the screen exits to screen 2.
        case 5: // '\005'
            if(elapsedTicks < 2000)
            {
                elapsedTicks = elapsedTicks + elapsedTime();
                return;
            }
            // With phaseCount becoming 1 the second phase starts with the leftover time; when it
            // becomes 2 the code falls through to the exit.
            if(++phaseCount <= 1)
            {
                elapsedTicks = elapsedTicks - 2000;
                invalidateLayer((byte)0);
                return;
            }
            GameData.nextScreen = 2;
            exitScreen(0);
            return;

        // Difficulty list of three entries, 0 to 2, moved by keys 1 and 2. Only accepting saves
        // the cursor to GameData.difficulty.
        case 6: // '\006'
            if(isKeyPressed(704659472))
            {
                GameData.difficulty = selectedIndex;
                setState((byte)2);
            }
            if(isKeyPressed(1))
            {
                selectedIndex--;
                if(selectedIndex < 0)
                    selectedIndex = 2;
                invalidateLayer((byte)0);
            }
            if(isKeyPressed(2))
            {
                selectedIndex++;
                if(selectedIndex > 2)
                    selectedIndex = 0;
                invalidateLayer((byte)0);
            }
            if(isKeyPressed(335544320))
                setState((byte)2);
            return;

        // Language list with MAX_CHAR entries. Accepting saves the choice and reloads all texts
        // before the main menu draws with them.
        case 7: // '\007'
            if(isKeyPressed(704659472))
            {
                GameData.language = selectedIndex;
                loadLanguage();
                setState((byte)2);
            }
            if(isKeyPressed(1))
            {
                selectedIndex--;
                if(selectedIndex < 0)
                    selectedIndex = MAX_CHAR - 1;
                invalidateLayer((byte)0);
            }
            if(isKeyPressed(2))
            {
                selectedIndex++;
                if(selectedIndex > MAX_CHAR - 1)
                    selectedIndex = 0;
                invalidateLayer((byte)0);
            }
            return;

        // In state 8, mask 335544320 scrolls down while the last draw reported a non-zero
        // resultCount; otherwise it jumps back to the top.
        case 8: // '\b'
            if(isKeyPressed(704659472))
                setState((byte)2);
            if(isKeyPressed(335544320))
            {
                if(resultCount == 0)
                    scrollOffset = 0;
                else
                    scrollOffset++;
                invalidateLayer((byte)0);
            }
            if(isKeyPressed(1))
            {
                if(scrollOffset > 0)
                    scrollOffset--;
                invalidateLayer((byte)0);
            }
            if(isKeyPressed(2))
            {
                if(resultCount > 0)
                    scrollOffset++;
                invalidateLayer((byte)0);
            }
            return;

        // In state 9, forward scrolling stops once renderState sets resultsFinished; the same key
        // then rewinds to the top, and scrolling up clears the flag.
        case 9: // '\t'
            if(isKeyPressed(704659472))
                setState((byte)2);
            if(isKeyPressed(335544320))
            {
                if(!resultsFinished)
                {
                    scrollOffset++;
                } else
                {
                    scrollOffset = 0;
                    resultsFinished = false;
                }
                invalidateLayer((byte)0);
            }
            if(isKeyPressed(1))
            {
                if(scrollOffset > 0)
                    scrollOffset--;
                resultsFinished = false;
                invalidateLayer((byte)0);
            }
            if(isKeyPressed(2))
            {
                if(!resultsFinished)
                    scrollOffset++;
                invalidateLayer((byte)0);
            }
            return;

        case 10: // '\n'
            if(isKeyPressed(335544320))
                setState((byte)2);
            return;

        case 11: // '\013'
            if(isKeyPressed(335544320))
                setState((byte)2);
            return;

        // Exit confirm. Accepting choice 0 goes to state 5 and calls GameData.prepareExit; choice
        // 1 returns to the main menu. Keys 1 and 2 both flip the choice.
        case 12: // '\f'
            if(isKeyPressed(704659472))
                if(ratingChoice == 0)
                {
                    setState((byte)5);
					GameData.prepareExit();
                } else
                {
                    setState((byte)2);
                }
            if(isKeyPressed(1) || isKeyPressed(2))
            {
                if(ratingChoice == 1)
                    ratingChoice = 0;
                else
                    ratingChoice = 1;
                invalidateLayer((byte)0);
            }
            if(isKeyPressed(335544320))
                setState((byte)2);
            return;

        // Any state without a case here leaves the screen with code -190.
        default:
            exitScreen(-190);
            return;
        }
    }

    /**
     * Fills GameData.texts with the 92 texts of GameData.language. Because all.txt is read in
     * sequence, every earlier entry has to be read and discarded first.
     */
    private void loadLanguage()
    {
		GameData.texts = new String[LEADERBOARD_AMOUNT];
		// skip the language names and the texts of the preceding languages
		int pos = 5 + GameData.language * LEADERBOARD_AMOUNT;
		// Trace: for language 2, pos = 5 + 2 * 92 = 189 entries are skipped, then entries 189 to
		// 280 are read.
		int i = 0;

        try
        {
        	DataInputStream in = new DataInputStream(getClass().getResourceAsStream("all.txt"));
			for(i = 0; i < pos; i++)
			{
				in.readUTF();
			}
			
			// On a read failure the message is printed, texts already read are kept and the rest
			// stay null.
			for(i = 0; i < LEADERBOARD_AMOUNT; i++)
			{
				GameData.texts[i] = in.readUTF();
			}

			in.close();
        }
        catch(Throwable t)
        {
            System.out.println("loading text "+t);
        }
    }

    /**
     * Row spacing in pixels of the language list in state 7.
     */
    private static final int TEXT_HEIGHT = 15;

    protected final void onTick()
    {
        advance(-5);
    }

    /**
     * Draws the given state. Each case resets translation and clip and clears the screen first;
     * only state 2 checks the layer, and it draws on layer 0 only.
     */
    protected final void renderState(byte state, byte layer)
    {
        (new StringBuffer()).append("Rendering State: ").append(stateName(state)).append(", layer: ").append(layer).toString();
        
        switch(state)
        {
        case 1: // '\001'
            translate(0, 0);
            setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
            clearScreen(0);
            drawImage(logoImage, Platform.centerX, Platform.centerY, (byte)3);
            return;

        case 0: // '\0'
            translate(0, 0);
            setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
            clearScreen(0);
            drawSoftKeys(buttonOk, (new StringBuffer()).append("Error:").append(errorCode).toString());
            drawText((new StringBuffer()).append("Sorry an error has occured\n Please try again\nError Code:").append(errorCode).toString(), 0, 0, 20);
            return;

        case 3: // '\003'
            translate(0, 0);
            setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
            clearScreen(0);
            int unused = 0;
            // progress bar of 80 pixels centred on the screen
            int barX = Platform.screenWidth - 80 >> 1;
            // The bar is centred: on a screen 176 pixels wide, barX = (176 - 80) >> 1 = 48, since
            // subtraction binds tighter than the shift.
            graphics.setColor(102);
            graphics.fillRect(barX, Platform.centerY + 12, 80, 2);
            graphics.setColor(26316);
            // Filled width is loadProgress * 5, from 0 to 80 pixels for steps 0 to 16.
            graphics.fillRect(barX, Platform.centerY + 12, loadProgress * 5, 2);
            drawText("LOADING", Platform.centerX, Platform.centerY, 3);
            return;

        case 4: // '\004'
            translate(0, 0);
            setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
            clearScreen(0);
            drawSoftKeys(buttonOk | buttonExit | buttonSelect, GameData.texts[68]);
            drawImage(getImage(75), Platform.centerX, Platform.centerY, (byte)3);
            // Entries 3 and 8 hold full names, so they are drawn without the texts[47] prefix.
            if(selectedIndex == 3 || selectedIndex == 8)
                drawText((new StringBuffer()).append("<o>").append(gameTitles[selectedIndex]).toString(), Platform.centerX, Platform.centerY, 3);
            else
                drawText((new StringBuffer()).append("<o>").append(GameData.texts[47]).append(gameTitles[selectedIndex]).toString(), Platform.centerX, Platform.centerY, 3);
            // Left and right arrows appear only when more than one mission can be chosen.
            if(GameData.unlockedMissions > 1 || GameData.allMissionsUnlocked)
            {
                drawImage(getImage(81), 5, Platform.centerY - 5, (byte)17);
                drawImage(getImage(82), Platform.screenWidth - 5, Platform.centerY - 5, (byte)17);
            }
            return;

        case 5: // '\005'
            translate(0, 0);
            setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
            clearScreen(0);
            drawText((new StringBuffer()).append(GameData.texts[77]).append(": ").toString(), Platform.centerX, Platform.centerY - 60, 17);
            drawImage(getImage(83), Platform.centerX, Platform.centerY, (byte)3);
            drawText("www.title.example", Platform.centerX, Platform.screenHeight - 40, 17);
            return;

        case 10: // '\n'
            translate(0, 0);
            setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
            clearScreen(0);
            drawText("Lost Planet: Trag Zero", Platform.centerX, Platform.centerY - 30, 17);
            drawText((new StringBuffer()).append(GameData.texts[78]).append(": ").append(((MIDlet)host.midlet).getAppProperty("MIDlet-Version")).toString(), Platform.centerX, Platform.centerY, 17);
            drawText("(c) EXAMPLE GAMES 2007", Platform.centerX, Platform.screenHeight - 50, 17);
            drawSoftKeys(buttonExit | buttonSelect, GameData.texts[75]);
            return;

        case 2: // '\002'
            switch(layer)
            {
            case 0: // '\0'
                translate(0, 0);
                setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
                clearScreen(0);
                drawImage(getImage(76), Platform.centerX, 15, (byte)17);
                graphics.setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
                drawImage(getImage(75), Platform.centerX, Platform.centerY + 18, (byte)17);
                // Entry 1 shows the current sound state, texts[86] for off and texts[87] for on,
                // instead of a fixed label.
                if(selectedIndex == 1)
                {
                    switch(GameData.soundSetting)
                    {
                    case 0: // '\0'
                        drawText((new StringBuffer()).append("<o>").append(GameData.texts[86]).toString(), Platform.centerX, Platform.centerY + 20, 17);
                        break;

                    case 1: // '\001'
                        drawText((new StringBuffer()).append("<o>").append(GameData.texts[87]).toString(), Platform.centerX, Platform.centerY + 20, 17);
                        break;
                    }
                } else
                {
                    // Highlighted label of the current entry, looked up through ratingTextIds.
                    drawText((new StringBuffer()).append("<o>").append(GameData.texts[ratingTextIds[selectedIndex]]).toString(), Platform.centerX, Platform.centerY + 20, 17);
                }
                drawImage(getImage(81), 5, Platform.centerY + 19, (byte)17);
                drawImage(getImage(82), Platform.screenWidth - 5, Platform.centerY + 19, (byte)17);
                drawSoftKeys(buttonOk | buttonMore, null);
                return;
            }
            return;

        case 6: // '\006'
            translate(0, 0);
            setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
            clearScreen(0);
            // Rows are 15 pixels apart starting at y 40; the highlight image sits 2 pixels above
            // the selected row.
            for(int i = 0; i < menuTextIds.length; i++)
                if(selectedIndex == i)
                {
                    graphics.setColor(0xff0000);
                    graphics.setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
                    drawImage(getImage(75), Platform.centerX, 38 + i * 15, (byte)17);
                    drawText((new StringBuffer()).append("<o>").append(GameData.texts[menuTextIds[i]]).toString(), Platform.centerX, 40 + i * 15, 17);
                } else
                {
                    drawText(GameData.texts[menuTextIds[i]], Platform.centerX, 40 + i * 15, 17);
                }

            drawSoftKeys(buttonOk | buttonExit | buttonSelect, GameData.texts[70]);
            return;

        
        case 7: // '\007'
            translate(0, 0);
            setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
            clearScreen(0);
            // Row i is drawn at y = 15 + 15 + i * 15, so the five names sit at 30, 45, 60, 75 and
            // 90.
            for(int i = 0; i < loadedTexts.length; i++)
                if(selectedIndex == i)
                {
                    graphics.setColor(0xff0000);
                    graphics.setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
                    drawImage(getImage(75), Platform.centerX, TEXT_HEIGHT + 13 + i * TEXT_HEIGHT, (byte)17);
                    drawText((new StringBuffer()).append("<o>").append(loadedTexts[i]).toString(), Platform.centerX, TEXT_HEIGHT + 15 + i * TEXT_HEIGHT, 17);
                } else
                {
                    drawText(loadedTexts[i], Platform.centerX, TEXT_HEIGHT + 15 + i * TEXT_HEIGHT, 17);
                }

            drawSoftKeys(buttonOk, null);
            return;

        case 8: // '\b'
            translate(0, 0);
            setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
            clearScreen(0);
            // The text is clipped between y 20 and 50 pixels above the bottom, leaving room for
            // the title and soft keys.
            setClip(0, 20, Platform.screenWidth, Platform.screenHeight - 50);
            // Shifts the text up by one line height for each line scrolled past.
            translate(0, -(scrollOffset * lineHeight()));
            resultCount = drawText(GameData.texts[91], Platform.centerX, Platform.centerY, 3);
            translate(0, 0);
            // Soft-key choice: no further text and not scrolled shows only Ok, no further text but
            // scrolled shows buttonNo, and more text shows buttonYes.
            if(resultCount == 0)
                if(scrollOffset == 0)
                    drawSoftKeys(buttonOk | buttonSelect, GameData.texts[76]);
                else
                    drawSoftKeys(buttonOk | buttonNo | buttonSelect, GameData.texts[76]);
            else
                drawSoftKeys(buttonOk | buttonYes | buttonSelect, GameData.texts[76]);
            return;

        // Draws the text in two passes: the first measures how many lines each part takes by
        // drawing it into a 10-pixel strip, and the second clears the screen and draws each part
        // clipped to its own height.
        case 9: // '\t'
        {
            translate(0, 0);
            setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
            clearScreen(0);
            resultCount = drawText(GameData.texts[90], Platform.centerX, Platform.centerY, 3);
            // the text holds its part count at index 1, followed by parts each ending in '#'
            int partCount;
            // The part count is the single character at index 1, so it can be 0 to 9. For example,
            // "x2AB#CD#" gives 2 parts, "AB" and "CD", each ending at a '#'.
            int[] partLines = new int[partCount = Integer.parseInt((new StringBuffer()).append("").append(GameData.texts[90].charAt(1)).toString())];
            int start = 2;
            int y = 0;
            for(int part = 0; part < partCount; part++)
            {
                translate(0, 0);
                setClip(0, 0, Platform.screenWidth, 10);
                // Each part runs from start up to the next '#', and the search resumes just past
                // that '#'.
                int end = GameData.texts[90].indexOf("#", start);
                partLines[part] = drawText(GameData.texts[90].substring(start, end), Platform.centerX, 0, 17);
                start = end + 1;
            }
            translate(0, 0);
            setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
            clearScreen(0);
            int textStart = 2;
            int totalLines = 0;
            for(int part = 0; part < partCount; part++)
            {
                // Scrolling moves the text up 10 pixels per line; each part is clipped to 10
                // pixels per line it measured and stacked below the previous part.
                translate(0, -scrollOffset * 10);
                setClip(0, y, Platform.screenWidth, 10 * partLines[part]);
                int end = GameData.texts[90].indexOf("#", textStart);
                drawText(GameData.texts[90].substring(textStart, end), Platform.centerX, y, 17);
                y += 10 * partLines[part];
                textStart = end + 1;
                totalLines += partLines[part];
            }
            // The bottom band is 20 pixels plus the remainder of the height divided by 10;
            // clearing it hides partial rows under the soft keys. For example, a height of 208
            // gives a margin of 8 and a 28-pixel band.
            int margin = Platform.screenHeight % 10;
            translate(0, Platform.screenHeight - (20 + margin));
            setClip(0, 0, Platform.screenWidth, 20 + margin);
            clearScreen(0);
            translate(0, 0);
            setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
            // Scrolling is finished one line past the total line count; this flag is what stops
            // updateState from scrolling further.
            if(scrollOffset == totalLines + 1)
            {
                drawSoftKeys(buttonOk | buttonNo, GameData.texts[89]);
                resultsFinished = true;
                return;
            }
            drawSoftKeys(buttonOk | buttonYes, GameData.texts[89]);
            return;
        }

        // Exit confirm: texts[83] is the question and texts[84] and [85] are the two choices. The
        // chosen one is redrawn in orange over the highlight image.
        case 12: // '\f'
            translate(0, 0);
            setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
            clearScreen(0);
            drawText(GameData.texts[83], Platform.centerX, Platform.centerY - 45, 17);
            drawText(GameData.texts[84], Platform.centerX, Platform.centerY + 20, 17);
            drawText(GameData.texts[85], Platform.centerX, Platform.centerY + 40, 17);
            switch(ratingChoice)
            {
            case 0: // '\0'
                drawImage(getImage(75), Platform.centerX, Platform.centerY + 18, (byte)17);
                drawText((new StringBuffer()).append("<o>").append(GameData.texts[84]).toString(), Platform.centerX, Platform.centerY + 20, 17);
                break;

            case 1: // '\001'
                drawImage(getImage(75), Platform.centerX, Platform.centerY + 38, (byte)17);
                drawText((new StringBuffer()).append("<o>").append(GameData.texts[85]).toString(), Platform.centerX, Platform.centerY + 40, 17);
                break;
            }
            drawSoftKeys(buttonOk, null);
            return;

        case 11: // '\013'
            translate(0, 0);
            setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
            clearScreen(0);
            drawText((new StringBuffer()).append(GameData.texts[80]).append(" ").append("http://publisher.example").toString(), Platform.centerX, Platform.centerY - 20, 17);
            drawSoftKeys(buttonExit, null);
            return;
        }
    }

    // buttons is a bit mask of the button fields; title is drawn at the top when buttonSelect is set
    private void drawSoftKeys(int buttons, String title)
    {
        // "Ok" is anchored at the bottom left. The exit, yes, no and more labels all share the
        // bottom-right anchor, and each call here sets at most one of them.
        if((buttons & buttonOk) == buttonOk)
            drawText("Ok", 0, Platform.screenHeight, 36);
        if((buttons & buttonExit) == buttonExit)
            drawText(GameData.texts[69], Platform.screenWidth, Platform.screenHeight, 40);
        if((buttons & buttonYes) == buttonYes)
            drawText(GameData.texts[81], Platform.screenWidth, Platform.screenHeight, 40);
        if((buttons & buttonNo) == buttonNo)
            drawText(GameData.texts[82], Platform.screenWidth, Platform.screenHeight, 40);
        if((buttons & buttonMore) == buttonMore)
            drawText(GameData.texts[58], Platform.screenWidth, Platform.screenHeight, 40);
        // Title bar image at the top centre, with the title drawn over it when one is given.
        if((buttons & buttonSelect) == buttonSelect)
        {
            drawImage(getImage(78), Platform.centerX, 0, (byte)17);
            if(title != null)
                drawText(title, Platform.centerX, 0, 17);
        }
    }

    /**
     * Loads the "LPData" record store. The result -92 is reported as no stored data; any other
     * result is not used here.
     */
    private void checkSavedData()
    {
        int result;
        if((result = Platform.loadRecords("LPData", 1)) == -92)
            System.out.println("no RMS data");
    }

    /**
     * Clears held keys, redraws, and restarts "opening" unless it is tracked as already playing.
     */
    public final void resume()
    {
        resetKeys();
        invalidateLayer((byte)0);
        if(!currentTrack.equals("opening"))
        {
            playMusic("opening", -1, 0);
            currentTrack = "opening";
        }
    }

    /**
     * Clearing the track name makes resume restart the music.
     */
    public final void pause()
    {
        currentTrack = "";
    }

}
