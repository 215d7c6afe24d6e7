/*
 * Runs a game's front-end menus as a state machine. The constructor registers one node per state
 * id 0..12 from the transitions table, loads fonts, images and language names, and then navigates
 * to the splash. canExit and canEnter prepare each state change, onUpdate reads keys and timers
 * for the current state and calls navigateTo, and onTransition draws the screen for a state id.
 * selectedOption, timer and cycleCount are shared by all screens, so canEnter resets them for the
 * states that need it. The menu ends through finish(0) after setting Game.screenState: 1 when a
 * stage is chosen, 2 when leaving from the splash or the exit message.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MenuCanvas extends StateMachine {
	
	/**
	 * Maps a state id to a label for the log lines in canExit and onTransition. Ids without a case
	 * fall back to their number, so ST_LOADING logs as "3". M7_PASSOWRD and M7_MENU share the
	 * values 11 and 12 with ST_PASSWORD and ST_QUIT, so those two menu states are logged with the
	 * M7 labels.
	 */
	public final String stateName(byte state) {
		switch (state) {
		case STATE_ENTRY:
			return "entry";

		case STATE_EXIT:
			return "exit";

		case ST_SPLASH:
			return "splash";

		case ST_MAIN_MENU:
			return "main menu";

		case M7_PASSOWRD:
			return "Validate Game Room";

		case M7_MENU:
			return "Game Room Menu";

		case M7_LEADERBOARD:
			return "M7 LeaderBoard Menu";

		case M7_LEADERBOARD_RESULTS:
			return "M7 LeaderBoard Results";

		case M7_GAMES_LIST:
			return "M7 Games Ratings";

		case M7_GAMES_LIST_RECOMMENDATION:
			return "M7 Games Recommendation";

		case M7_NICK_NAME:
			return "M7 Enter Name";

		case M7_MSISDN:
			return "M7 Enter MSISDN";

		case M7_LINK:
			return "M7 Message";
			
		}
		
		return String.valueOf(state);
	}
	
	private static final byte STATE_ENTRY = -125;

	private static final byte STATE_EXIT = -124;

	/**
	 * State ids 0..12 double as row indexes into transitions, since the constructor registers row
	 * n as the node for state n. A new ST_ state therefore needs a row at its own value.
	 */
	private static final byte ST_ERROR = 0;

	private static final byte ST_SPLASH = 1;

	private static final byte ST_MAIN_MENU = 2;

	private static final byte ST_LOADING = 3;

	private static final byte ST_STAGE_MENU = 4;

	private static final byte ST_EXIT_SPLASH = 5;

	private static final byte ST_DIFFICULTY = 6;

	private static final byte ST_LANGUAGE = 7;

	private static final byte ST_HELP = 8;

	private static final byte ST_ABOUT = 9;

	private static final byte ST_VERSION = 10;

	private static final byte ST_PASSWORD = 11;

	private static final byte ST_QUIT = 12;
	
	/**
	 * Only 11 and 12 of these ids also match ST_ ids. The constructor registers nodes for ids
	 * 0..12 only.
	 */
	private static final byte M7_PASSOWRD = 11;

	private static final byte M7_MENU = 12;
	
	private static final byte M7_LEADERBOARD = 13;
	
	private static final byte M7_LEADERBOARD_RESULTS = 14;

	private static final byte M7_GAMES_LIST = 15;

	private static final byte M7_GAMES_LIST_RECOMMENDATION = 16;

	private static final byte M7_NICK_NAME = 17;

	private static final byte M7_MSISDN = 18;
	
	private static final byte M7_LINK = 19;
	
	/**
	 * Can transitions.
	 */
	private final byte[][][] transitions = new byte[][][] {
			{ { STATE_ENTRY, ST_MAIN_MENU, ST_EXIT_SPLASH, ST_LOADING }, { STATE_EXIT, ST_EXIT_SPLASH, ST_MAIN_MENU } },
			{ { ST_EXIT_SPLASH, STATE_ENTRY }, { STATE_EXIT, ST_EXIT_SPLASH, ST_LANGUAGE, ST_MAIN_MENU, ST_LOADING, ST_ERROR } },
			{ { ST_LOADING, ST_SPLASH, ST_VERSION, ST_QUIT, ST_PASSWORD, ST_HELP, ST_ABOUT, ST_DIFFICULTY, ST_STAGE_MENU, ST_LANGUAGE, ST_ERROR }, { STATE_EXIT, ST_DIFFICULTY, ST_VERSION, ST_QUIT, ST_LOADING, ST_ERROR, ST_HELP, ST_ABOUT, ST_PASSWORD, ST_STAGE_MENU } },
			{ { STATE_ENTRY, ST_EXIT_SPLASH, ST_SPLASH, STATE_EXIT, ST_MAIN_MENU, ST_STAGE_MENU, ST_ERROR }, { STATE_ENTRY, ST_SPLASH, ST_EXIT_SPLASH, STATE_EXIT, ST_MAIN_MENU, ST_STAGE_MENU, ST_ERROR } },
			{ { ST_MAIN_MENU, ST_EXIT_SPLASH, ST_LOADING }, { ST_LOADING, ST_EXIT_SPLASH, ST_MAIN_MENU, ST_ERROR } },
			{ { ST_LOADING, ST_QUIT }, { ST_LOADING, ST_MAIN_MENU, ST_QUIT, ST_STAGE_MENU } },
			{ { ST_LOADING, ST_MAIN_MENU }, { ST_LOADING, ST_MAIN_MENU } },
			{ { STATE_ENTRY, ST_SPLASH, ST_LOADING, ST_MAIN_MENU }, { ST_LOADING, ST_MAIN_MENU } },
			{ { ST_LOADING, ST_MAIN_MENU }, { ST_LOADING, ST_MAIN_MENU } },
			{ { ST_LOADING, ST_MAIN_MENU }, { ST_LOADING, ST_MAIN_MENU } },
			{ { ST_LOADING, ST_MAIN_MENU }, { ST_LOADING, ST_MAIN_MENU } },
			{ { ST_LOADING, ST_MAIN_MENU }, { ST_LOADING, ST_MAIN_MENU } },
			{ { ST_LOADING, ST_MAIN_MENU, ST_EXIT_SPLASH }, { ST_LOADING, ST_MAIN_MENU, ST_EXIT_SPLASH } },
	};

	/**
	 * Font handles. The constructor maps tag "o" to orangeFont and "b" to blueFont, so a text
	 * starting with "<o>" is drawn in orange. The list screens use that tag to mark the selected
	 * row. blueFont is the default fontId.
	 */
	private Integer orangeFont = View.createFont(8, 0, 0xFFCC00);

	private Integer blueFont = View.createFont(8, 0, 0x3399FF);

	/**
	 * Shown in the ST_ERROR screen's button label and message.
	 */
	private int errorCode = 0;

	/**
	 * State timer.
	 */
	private int timer = 0;

	/**
	 * Menu option selected.
	 */
	private int selectedOption = 0;

	/**
	 * Loading Graphics frame.
	 */
	private int loadingFrame = 0;

	/**
	 * Number of completed timer cycles.
	 */
	private int cycleCount = 0;

	/**
	 * Splash logo loaded in the constructor. It stays null if /logo.png cannot be loaded, because
	 * that exception is swallowed.
	 */
	public Image logoImage;

	/**
	 * Durations are compared against sums of getElapsed(), so they share its unit. The splash and
	 * the exit message each last two periods, because their handlers count cycles.
	 */
	private final int splashDuration = 1500;

	/**
	 * Each loading frame lasts this long. After frame 16 the counter restarts at 0.
	 */
	private final int loadingFrameDuration = 300;

	private final int messageDuration = 2000;

	private final String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};

	/**
	 * Quit-screen choice. 0 highlights texts[84] and leads to ST_EXIT_SPLASH; 1 highlights
	 * texts[85] and returns to the main menu. canEnter sets it to 1, so the screen opens on the
	 * second entry.
	 */
	private int confirmChoice = 0;

	/**
	 * Indexed by selectedOption on the stage screen. Entries 3 and 8 are drawn as they stand, the
	 * others after the prefix Game.texts[47]. A label starting with "." can be highlighted but not
	 * started.
	 */
	public String[] stageLabels = new String[] { " 1", " 2", " 3", "SPIDER QUEEN",
			" 5", " 6", " 7", " 8", "SAND KING" };

	/**
	 * Indexes into Game.texts for the difficulty rows. Its three entries match the 0..2 wrap in
	 * onUpdate.
	 */
	public int[] difficultyTextIds = new int[] { 71, 72, 73 };
	/**
	 * Game.texts indexes for the main menu caption, looked up by selectedOption. Option 1 is drawn
	 * from texts[86] or texts[87] according to the music setting instead.
	 */
	public int[] menuTextIds = new int[]{67, 87, 70, 76, 89, 75, 79 };
	
	/**
	 * Filled from the first five strings of all.txt. Its length fixes the 0..4 wrap on the
	 * language screen and the skip of 5 in loadLevelText.
	 */
	public String[] languageNames = new String[5];

	/**
	 * Help text offset in whole lines. Drawing shifts the origin up by helpScroll line heights.
	 */
	private int helpScroll;

	/**
	 * Main menu selection wraps within 0..menuItemCount-1.
	 */
	private int menuItemCount;

	/**
	 * Set by onTransition from drawText's return for the help text, so it reflects the last drawn
	 * frame. onUpdate treats zero as the end of the text.
	 */
	private int linesRemaining;

	/**
	 * Name of the looping track last started; empty means none. The checks before playSound start
	 * "opening" only when this differs.
	 */
	private String currentMusic = "";

	/**
	 * Bit flags combined with | and tested one by one in drawButtons, so each must stay a distinct
	 * power of two.
	 */
	private int okButton = 1;
	private int backButton = 2;
	private int centerButton = 4;
	private int titleBar = 8;
	private int moreButton = 16;
	private int topButton = 32;
	private int exitButton = 64;
	
	/**
	 * Registers the state graph, sets sound from Game.music, maps fonts, and loads the logo, image
	 * pack and language names. It then exchanges the image cache with Game and enters the splash.
	 * The cache exchange follows loadImages, so the first instance publishes what it just loaded.
	 * navigateTo comes last, once every node exists.
	 */
	public MenuCanvas() {
		super("");
		System.out.println("@*@*@*@*@*@*@*@*@*@*@@ MENU ");
		// initialize history
		initHistory(4);

		// fill state table
		for (byte state = 0; state < this.transitions.length; state++) {
			addNode(state, this.transitions[state][0], this.transitions[state][1]);
		}

		// Only 0 and 1 are handled; any other value leaves the sound setting as it was.
		switch (Game.music) {
		case 0:
			View.setSoundEnabled(false);
			break;

		case 1:
			View.setSoundEnabled(true);
			break;
		}
		currentMusic = "";

		this.fontId = this.blueFont;

		mapFontTag("o", orangeFont);
		mapFontTag("b", this.blueFont);
		setFontName(orangeFont, "text_orange");
		setFontName(this.blueFont, "text_blue");
		
		try {
		logoImage = Image.createImage("/logo.png");
		}
		catch (Exception e) {	
		}
		
		LevelAssets assets = new LevelAssets();
		loadImages(assets.packNames[0], "img", 102, 106385);
		
		menuItemCount = 6;

		 try
	        {
	            // all.txt starts with five UTF strings holding the language names. A read failure
	            // is printed and leaves the remaining names null.
	            DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream("all.txt"));
	         
	            for (int i = 0; i < languageNames.length; i++) {
	       
	             languageNames[i] = dataInputStream.readUTF();
	             
	             System.out.println(languageNames[i]);
	             
	            }
	            
	            dataInputStream.close();
	        }
	        catch (Throwable t)
	        {
	            System.out.println("loading text " + t);
	        }

		 // The first MenuCanvas publishes its freshly loaded images as Game.imageCache. Later
		 // instances replace their own array with that shared one.
		 if (Game.imageCache == null)
	        {
	            Game.imageCache = this.images;
	        }
	        else
	        {
	            this.images = Game.imageCache;
	        }
		 
		navigateTo(ST_SPLASH);
	
	    // Checks whether the messaging class is present. If it is absent, a stack trace is printed
	    // and startup goes on.
	    try { Class.forName("javax.wireless.messaging.Message"); } catch (ClassNotFoundException e) { e.printStackTrace(); }

	}

	
	/**
	 * Besides the base attach, this clears pending keys and reads the stored records.
	 */
	public final void attach(GameCanvas canvas) {
		super.attach(canvas);
		resetKeys();
		loadRecords();
	}
	
	
	/**
	 * Runs around each state change. It logs memory, resets scrollIndex and the line state, and
	 * returns true on every path. The tick rate is set to 10 only when previousState is
	 * STATE_ENTRY.
	 */
	public final boolean canExit() {
		
		View.log("Leaving state: " + stateName(this.previousState));
		Runtime runtime = Runtime.getRuntime();
		
		View.log( "##Free memory available: " + runtime.freeMemory() + '/'
				+ runtime.totalMemory());
		
		scrollIndex = 0;
		
		
		switch (getState()) {
		case ST_SPLASH:
			resetKeys();
						
			break;
			
		
		}

		if (previousState == STATE_ENTRY) {
			setTickRate(10);
		}
		resetLines();

		System.gc();

		return true;
	}
	
	/**
	 * Prepares the target state and returns true on every path. The listed states reset their
	 * fields and then request layer 0. ST_SPLASH requests it early and reloads the records. States
	 * reaching default return without requesting a layer.
	 */
	public final boolean canEnter() {
	
		setLayerCount(4);
		
		switch (super.nextState) {
		case ST_ERROR:
		case ST_LOADING:
		case ST_STAGE_MENU:
			loadingFrame = 0;
			selectedOption = 0;
			timer = 0;
			break;

		case ST_SPLASH:
		
			addLayer((byte) 0);
			
			loadRecords();
			
			return true;

		case ST_MAIN_MENU:
		
			// Starts the looping "opening" track only if music is on and it is not already
			// current, so coming back from a sub-screen does not restart it. Setting Game.soundOn
			// here makes any later ST_SPLASH skip straight to the main menu.
			if (Game.music == 1 && !currentMusic.equals("opening"))
            {
                playSound("opening", -1, 0);
                currentMusic = "opening";
            }
			
			Game.soundOn = true;
			
			selectedOption = 0;
			break;

		case ST_EXIT_SPLASH:
			
			timer = 0;
			cycleCount = 0;
			break;
		case ST_DIFFICULTY:
			
			// The selection opens on the current setting, so confirming without moving keeps it.
			selectedOption = Game.difficulty;
			break;
			
		case ST_LANGUAGE:
			
			selectedOption = Game.language;
			
			break;
			
		case ST_HELP:
			helpScroll = 0;
			break;
		case ST_ABOUT:
			
			break;
		case ST_VERSION:
		
			break;
		case ST_PASSWORD:
		
			break;
		case ST_QUIT:
			confirmChoice = 1;
			break;
		default:
			return true;
		}

		addLayer((byte) 0);
		return true;
	}
	
	
	/**
	 * Called for the current state. Each branch polls keys, updates selectedOption or the timers,
	 * and calls addLayer(0) after a visible change. Code 704659472 leads forward or confirms in
	 * every screen that checks it. 335544320 mostly leads back, but pages the text on the help
	 * screen.
	 */
	public final void onUpdate() {
		
		switch (getState()) {
		case ST_ERROR:
			if (this.isKeyPressed(704659472)) {
				navigateTo(ST_MAIN_MENU);
				
				resetKeys();
			}

			return;
		case ST_SPLASH:
				
			// With Game.soundOn still false, the splash runs its timer. Once the main menu's
			// canEnter has set it, a later splash forwards at once to ST_MAIN_MENU.
			if (!Game.soundOn) {
				// If a stage is set, this switches to ST_LOADING and increments selectedStage. The
				// timer code below still runs in the same call.
				if (Game.selectedStage > 0) {
					navigateTo(ST_LOADING);
					Game.selectedStage++;
				}
		
			 // Two-cycle timer. With splashDuration 1500, the first time timer reaches 1500,
			 // cycleCount becomes 1, the overshoot is kept by subtracting 1500, and the logo is
			 // redrawn. The second expiry makes cycleCount 2 and moves to ST_LANGUAGE, about 3000
			 // units after entry. Neither counter is reset on entry, so this uses their initial
			 // zeros.
			 if (timer < splashDuration) {
		            timer += getElapsed();
		        } else {
		            cycleCount++;
		            if (cycleCount > 1) {
		            	
		            	navigateTo(ST_LANGUAGE);
		            	
		            } else {
		               timer -= splashDuration;
		               addLayer((byte) 0);
		            }
		        }

				// Sets Game.screenState to 2 and finishes, the same outcome as the end of the exit
				// message.
				if (this.isKeyPressed(335544320)) {
	                Game.screenState = 2;
	                finish(0);
	                resetKeys();
	            }

				// Skips the wait and opens the language choice.
				if (this.isKeyPressed(704659472)) {
					navigateTo(ST_LANGUAGE);
					
					resetKeys();
					
					 return;
				}
				return;
			}

			navigateTo(ST_MAIN_MENU);
			return;

		case ST_MAIN_MENU:

			if (isKeyPressed(704659472)) {

				switch (selectedOption) {
				
				case 0:
					navigateTo(ST_STAGE_MENU);
					break;
					
				case 1:
					
					// Toggles Game.music between 0 and 1, since values above 1 wrap to 0. The
					// sound switch and track follow, and the menu redraws to show the new caption.
					Game.music ++;
					
					if (Game.music > 1)
                    {
                        Game.music = 0;
                    }

					 switch (Game.music)
	                    {
	                        case 0:
	                            View.setSoundEnabled(false);
	                            stopSound();
	                            break;

	                        case 1:
	                            View.setSoundEnabled(true);
	                            
	                            if (!currentMusic.equals("opening"))
	                            {
	                                playSound("opening", -1, 0);
	                                currentMusic = "opening";
	                            }
	                            break;
	                    }
					 
					addLayer((byte) 0);
					
					break;
					
				case 2:		
									
					navigateTo(ST_DIFFICULTY);
																			
					break;	
					
				case 3:		
									
					navigateTo(ST_HELP);
																			
					break;	
					
				case 4:		
									
					navigateTo(ST_ABOUT);
																			
					break;	
					
				case 5:		
									
					navigateTo(ST_VERSION);
																			
					break;
					
				case 6:
					
					try {
						navigateTo(ST_PASSWORD);
					} 
					catch (Exception e) {
						   navigateTo(ST_PASSWORD);
			        	   
			        	   System.out.println("Game.midlet.platformRequest Error: " + e);
					}
					break;
				}
				
				resetKeys();
			}

			// Here codes 4 and 8 move the selection, where the list screens use 1 and 2. Both
			// wrap: with six items, 0 goes back to 5 and 5 forward to 0.
			if (isKeyPressed(4)) {
				--selectedOption;
				if (selectedOption < 0) {
					selectedOption = menuItemCount - 1;
				}
				
				addLayer((byte) 0);
				resetKeys();
			}
			if (isKeyPressed(8)) {
				++selectedOption;
				if (selectedOption > menuItemCount - 1) {
					selectedOption = 0;
				}				
				
				addLayer((byte) 0);
				resetKeys();
			}
			
			if (this.isKeyPressed(335544320)) {		
				
				navigateTo(ST_QUIT);			
				
				resetKeys();
				
				return;
			}
			return;

		case ST_LOADING:
			// Advances one frame per 300 elapsed units, keeping the overshoot. Frames run 0..16
			// and then restart, and onTransition draws 5 pixels of bar per frame, so frame 16
			// fills the 80-pixel bar.
			timer += getElapsed();
			if (timer > loadingFrameDuration) {
				loadingFrame++;
				if (loadingFrame > 16) {
					loadingFrame = 0;
				}
				timer -= loadingFrameDuration;
				addLayer((byte) 0);
				return;
			}
			return;

		case ST_STAGE_MENU:
			if (isKeyPressed(268435456)) {
				navigateTo(ST_MAIN_MENU);
				resetKeys();
			}
			if (isKeyPressed(1)) {
				// wraps to the last available stage
				if (selectedOption == 0) {
					selectedOption = (Game.debugMode ? stageLabels.length : Game.stagesUnlocked) - 1;
				} else {
					selectedOption--;
				}
				addLayer((byte) 0);
				resetKeys();
			}
			if (isKeyPressed(2)) {
				// Only unlocked stages can be chosen, unless debugMode offers all nine labels.
				// With stagesUnlocked 3, last is 2, and moving past it returns to 0.
				int last = (Game.debugMode ? stageLabels.length : Game.stagesUnlocked) - 1;
				if (selectedOption == last) {
					selectedOption = 0;
				} else {
					selectedOption++;
				}
				addLayer((byte) 0);
				resetKeys();
			}
			if (isKeyPressed(704659472)) {
				// Stage numbers handed to Game are one-based, so option 0 starts stage 1.
				if (!stageLabels[selectedOption].startsWith(".")) {
					stopSound();
					Game.selectedStage = selectedOption + 1;
					Game.screenState = 1;
					finish(0);
				}
				resetKeys();
				return;
			}
			return;

		case ST_EXIT_SPLASH:
			// Same two-cycle scheme as the splash, with messageDuration 2000. The message lasts
			// about 4000 units, then screenState 2 and finish(0) leave the menu. canEnter zeroes
			// timer and cycleCount beforehand.
			if (timer < messageDuration) {
				timer += getElapsed();
				return;
			}
			cycleCount++;
			if (cycleCount <= 1) {
				timer -= messageDuration;
				addLayer((byte) 0);
				return;
			}
			Game.screenState = 2;
			finish(0);
			return;

		case ST_DIFFICULTY:
			if (isKeyPressed(704659472)) {
				
				// Only confirm stores the choice; leaving by the other key keeps the old
				// Game.difficulty.
				Game.difficulty = selectedOption;
				
				navigateTo(ST_MAIN_MENU);			
				
				resetKeys();
			}
			
			if (isKeyPressed(1)) {
				--selectedOption;
				if (selectedOption < 0) {
					selectedOption = 2;
				}
				
				addLayer((byte) 0);
				resetKeys();
			}
			if (isKeyPressed(2)) {
				++selectedOption;
				if (selectedOption > 2) {
					selectedOption = 0;
				}				
				
				addLayer((byte) 0);
				resetKeys();
			}
			
			 if (this.isKeyPressed(335544320)) {				
				
					navigateTo(ST_MAIN_MENU);				
					
					resetKeys();
					
					return;
				}
			return;
			
		case ST_LANGUAGE:
			
			 if (isKeyPressed(704659472)) {
				
					// The chosen language decides which block of all.txt loadLevelText reads into
					// Game.texts before the main menu draws from it.
					Game.language = selectedOption;									
					
					loadLevelText();
					navigateTo(ST_MAIN_MENU);
					
					resetKeys();			
				}
				
				if (isKeyPressed(1)) {
					--selectedOption;
					if (selectedOption < 0) {
						selectedOption = 4;
					}
					
					addLayer((byte) 0);
					resetKeys();
				}
				if (isKeyPressed(2)) {
					++selectedOption;
					if (selectedOption > 4) {
						selectedOption = 0;
					}				
					
					addLayer((byte) 0);
					resetKeys();
					return;
				}
			return;
			
		case ST_HELP:
			if (isKeyPressed(704659472)) {
				navigateTo(ST_MAIN_MENU);			
				
				resetKeys();
			}
			if (this.isKeyPressed(335544320)) {
				
				// Pages forward while linesRemaining is positive and returns to the top once the
				// end is shown. This matches the "more" and "top" buttons that onTransition draws
				// in those cases.
				if (linesRemaining == 0) {
					helpScroll = 0;
				}
				else
				{
					helpScroll++;
				}			
				
				addLayer((byte) 0);
				resetKeys();
			}
			if (this.isKeyPressed(1)) {
				
				if (helpScroll > 0) {
					helpScroll--;
				}						
				
				addLayer((byte) 0);
				resetKeys();
			}
			if (this.isKeyPressed(2)) {
				
				if (linesRemaining > 0) {
					helpScroll++;
				}						
				
				addLayer((byte) 0);
				resetKeys();
				return;
			}
			return;
		case ST_ABOUT:
			if (this.isKeyPressed(335544320)) {		
				
				navigateTo(ST_MAIN_MENU);			
				
				resetKeys();
				
				return;
			}
			return;
		case ST_VERSION:
			if (this.isKeyPressed(335544320)) {		
				
				navigateTo(ST_MAIN_MENU);			
				
				resetKeys();
				
				return;
			}
			return;
		case ST_PASSWORD:
			if (this.isKeyPressed(335544320)) {		
				
				navigateTo(ST_MAIN_MENU);			
				
				resetKeys();
				
				return;
			}
			return;
		case ST_QUIT:
			if (isKeyPressed(704659472)) {
			
				// Choice 0 leaves through the exit message after saving settings; choice 1 returns
				// to the main menu.
				if (confirmChoice == 0) {
					navigateTo(ST_EXIT_SPLASH); 
					
					Game.saveSettings();
				}
				else {
					navigateTo(ST_MAIN_MENU);
				}
					
				resetKeys();
			}
			
			if (this.isKeyPressed(1) || this.isKeyPressed(2)) {
				confirmChoice = confirmChoice == 1 ? 0 : 1;
				
				addLayer((byte) 0);
				
				resetKeys();
			}
			
			if (this.isKeyPressed(335544320)) {		
				
				navigateTo(ST_MAIN_MENU);			
				
				resetKeys();
				
				return;
			}
			
			return;
		default:
			// Any state id without a branch above ends the menu with finish(-190).
			finish(-190);
			return;
	}
	
	}
	
	private void loadLevelText() {
		 // all.txt holds the five language names followed by one block of 92 strings per language;
		 // the skip count jumps past the names and the earlier blocks. For example, language 2
		 // skips 2*92+5 = 189 strings and reads strings 189..280. A read failure is printed and
		 // leaves the rest of Game.texts null.
		 Game.texts = new String[92];        
	       
        int skipCount = (Game.language * 92) + 5;
		 
		 try
	        {
	            DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream("all.txt"));
	         
	            for (int i = 0; i < skipCount; i++) { 
	             dataInputStream.readUTF();
	            }
	            
	            for (int i = 0; i < 92; i++) {
				Game.texts[i] =  dataInputStream.readUTF();
				
				}
	            
	            dataInputStream.close();
	        }
	        catch (Throwable t)
	        {
	            System.out.println("loading text " + t);
	        }
	 
}


	public final void onShow() {
		setConfirmKey(-5);
		
	}

	/**
	 * Most branches first reset the origin and viewport to the full screen and clear it, because
	 * ST_HELP leaves a narrowed viewport behind. Only ST_MAIN_MENU checks layer, and it draws only
	 * for layer 0.
	 */
	public final void onTransition(final byte id, final byte layer) {
		View.log("Rendering State: " +  stateName(id) +  ", layer: " + layer);

	
		switch (id) {
		case ST_ERROR:
			setOrigin(0, 0);
			setViewport(0, 0, View.screenWidth, View.screenHeight);
			
			clearScreen(0);

			drawButtons(okButton, "Error:" + errorCode);
			drawText("Sorry an error has occured\n Please try again\nError Code:" + errorCode, 0, 0, 20);
			break;

		case ST_SPLASH:
			System.out.println("splash");
			 setOrigin(0, 0);
	            setViewport(0, 0, View.screenWidth, View.screenHeight);
	            
	            clearScreen(0);
	         	        
	        drawImage(logoImage, View.halfWidth, View.halfHeight, (byte) 3);
	      
	        return;
		case ST_MAIN_MENU:
			switch (layer) {
			case 0:
				setOrigin(0, 0);
				setViewport(0, 0, View.screenWidth, View.screenHeight);
				
				clearScreen(0);
				
				drawImage(getImage(84), View.halfWidth, 20, (byte) 17);

				this.graphics.setClip(0, 0, View.screenWidth, View.screenHeight);
				
				drawImage(getImage(83), View.halfWidth, View.halfHeight + 18, (byte) 17);	
			  
					// Option 1's caption shows the music state instead of menuTextIds[1]:
					// texts[86] when music is off, texts[87] when it is on.
					if (selectedOption == 1) {
						switch (Game.music) {								
					        case 0:
							drawText("<o>" + Game.texts[86], View.halfWidth, View.halfHeight + 20, 17);
					        	break;
					        case 1:
					    
					        	drawText("<o>" + Game.texts[87], View.halfWidth, View.halfHeight + 20, 17);
					        
					        break;					      
					 }
					}		
							
							else {
							drawText("<o>" + Game.texts[menuTextIds[selectedOption]], View.halfWidth, View.halfHeight + 20, 17);
							}
					
				drawImage(getImage(89), 20, View.halfHeight + 19, (byte) 17);
				drawImage(getImage(90), View.screenWidth - 20, View.halfHeight + 19, (byte) 17);

				this.drawButtons(okButton | exitButton, null);				

				break;
			}
			return;
			
		case ST_DIFFICULTY:			
			setOrigin(0, 0);
			setViewport(0, 0, View.screenWidth, View.screenHeight);
			
			clearScreen(0);
			
			// Rows sit 15 pixels apart starting at y 40. The selected row gets the highlight image
			// 2 pixels higher and the orange "<o>" tag.
			for (int i = 0; i < difficultyTextIds.length; i++) {
				if (selectedOption == i) {
					this.graphics.setColor(0x00FF0000);
					this.graphics.setClip(0, 0, View.screenWidth, View.screenHeight);
					
					drawImage(getImage(83), View.halfWidth, 38 + i * 15, (byte) 17);
					drawText("<o>" + Game.texts[difficultyTextIds[i]], View.halfWidth, 40 + i * 15, 17);
				} else {

					drawText(Game.texts[difficultyTextIds[i]], View.halfWidth, 40 + i * 15, 17);
				}
				
			}
			
			this.drawButtons(okButton | backButton | titleBar, Game.texts[70]);	
			
			return;	

		case ST_LANGUAGE:			
			setOrigin(0, 0);
			setViewport(0, 0, View.screenWidth, View.screenHeight);
			
			clearScreen(0);
			
			for (int i = 0 ; i < languageNames.length ; i++) {
				if (selectedOption == i) {
					this.graphics.setColor(0x00FF0000);
					this.graphics.setClip(0, 0, View.screenWidth, View.screenHeight);
					
					drawImage(getImage(83), View.halfWidth, 38 + i * 15, (byte) 17);
					drawText("<o>" + languageNames[i], View.halfWidth, 40 + i * 15, 17);
				
				} else {

					drawText(languageNames[i], View.halfWidth, 40 + i * 15, 17);
				}
				
			}			
			drawButtons(okButton, null);		
			return;	
			
		case ST_STAGE_MENU:

			setOrigin(0, 0);
			setViewport(0, 0, View.screenWidth, View.screenHeight);
			
			clearScreen(0);
			
				this.drawButtons(okButton | backButton | titleBar, Game.texts[68]);

			// The row count matches the range that onUpdate lets selectedOption take.
			int v = Game.stagesUnlocked;
				
			if (Game.debugMode) {
				v = stageLabels.length;
			}

			for (int i = 0; i < v; i++) {
				if (selectedOption == i) {
					this.graphics.setColor(0x00FF0000);
					this.graphics.setClip(0, 0, View.screenWidth, View.screenHeight);
					
					drawImage(getImage(83), View.halfWidth, 38 + i * 15, (byte) 17);										
					
					if (i == 3 || i==8) {
						drawText("<o>" + stageLabels[i], View.halfWidth, 40 + i * 15, 17);
					} 
					else {
						drawText("<o>" + Game.texts[47] + stageLabels[i], View.halfWidth, 40 + i * 15, 17);
						
					}
				} else {

					if (i == 3 || i==8) {
						drawText(stageLabels[i], View.halfWidth, 40 + i * 15, 17);
					} 
					else {
						drawText(Game.texts[47] + stageLabels[i], View.halfWidth, 40 + i * 15, 17);
						
					}
				}				
			}

			return;

		case ST_LOADING:
			setOrigin(0, 0);
			setViewport(0, 0, View.screenWidth, View.screenHeight);
			
			clearScreen(0);

			// Centres an 80-pixel bar; subtraction binds tighter than the shift. On a
			// 176-pixel-wide screen, c = (176-80)>>1 = 48.
			final int c = View.screenWidth - 80 >> 1;
			this.graphics.setColor(0x00000066);
			this.graphics.fillRect(c, View.halfHeight + 12, 80, 2);
			this.graphics.setColor(0x000066CC);
			this.graphics.fillRect(c, View.halfHeight + 12, loadingFrame * 5, 2);

			drawText("LOADING", View.halfWidth, View.halfHeight, 3);

			return;

		case ST_EXIT_SPLASH:
			setOrigin(0, 0);
			setViewport(0, 0, View.screenWidth, View.screenHeight);
			
			clearScreen(0);

			drawText(Game.texts[77] + ": ", View.halfWidth, View.halfHeight - 50, 17);
			drawImage(getImage(91), View.halfWidth, View.halfHeight, (byte) 3);

			drawText("www.game-site.example", View.halfWidth, View.screenHeight - 40, 17);

			return;							
			
		case ST_HELP:
			setOrigin(0, 0);
			// The viewport leaves 20 pixels at the top for the title bar and 30 at the bottom for
			// the soft keys.
			setViewport(0, 20, View.screenWidth, View.screenHeight - 50);
			
			clearScreen(0);
			
			// scroll the text up by whole lines
			setOrigin(0, -(helpScroll * getLineHeight()));
			
			this.linesRemaining = drawText(Game.texts[91], View.halfWidth, View.halfHeight, 3);
			
			System.out.println("linesRemaining= " + this.linesRemaining);
			
			setOrigin(0, 0);
			
			// The right soft key shows "more" while text remains and "top" at the end after
			// scrolling. It shows nothing when everything fit on the first page.
			if (linesRemaining == 0) {
				if (helpScroll == 0) {
					drawButtons(okButton | titleBar, Game.texts[76]);
					return;
				}
				drawButtons(okButton | topButton | titleBar, Game.texts[76]);
				return;
			}
			drawButtons(okButton | moreButton | titleBar, Game.texts[76]);
			return;
			
		case ST_ABOUT:		
			setOrigin(0, 0);
			setViewport(0, 0, View.screenWidth, View.screenHeight);
			
			clearScreen(0);
			
			// the second character holds the line count, lines follow separated by '#'
			int lineCount = Integer.parseInt("" + Game.texts[90].charAt(1));
			int start = 2;
			// Lines are spread evenly from y 5. A count of 4 on a 208-pixel screen gives spacing
			// 52 and rows at 5, 57, 109 and 161. Each step reads up to the next '#' and resumes
			// after it, so the text needs one '#' per line.
			int spacing = View.screenHeight / lineCount;
			int y = 5;
	        for (int i = 0; i < lineCount; i++){
	        	int end = Game.texts[90].indexOf("#", start);
				drawText(Game.texts[90].substring(start, end), View.halfWidth, y, 17);
				y += spacing;
				start = end + 1;
	        }
			
			drawButtons(backButton, Game.texts[89]);										
			return;			
	
		case ST_VERSION:		
			setOrigin(0, 0);
			setViewport(0, 0, View.screenWidth, View.screenHeight);
			
			clearScreen(0);
        	
			drawText("Lost Planet: Trag Zero", View.halfWidth, View.halfHeight -30, 17);			
	    	// The version comes from the MIDlet-Version application property of the hosting
	    	// MIDlet.
	    	drawText(Game.texts[78] + ": " + ((MIDlet) canvas.host).getAppProperty("MIDlet-Version"), View.halfWidth, View.halfHeight, 17);		
	    	drawText("(c) Game Studio 2007", View.halfWidth, View.screenHeight -50, 17);						
			
			drawButtons(backButton | titleBar, Game.texts[75]);										
			return;			
		
		case ST_PASSWORD:
			setOrigin(0, 0);
			setViewport(0, 0, View.screenWidth, View.screenHeight);
			
			clearScreen(0);
										
			drawText(Game.texts[80], View.halfWidth, View.halfHeight -20, 17);
			
			 drawButtons(backButton, null);										
			return;				
			
		case ST_QUIT:
			 setOrigin(0, 0);
	            setViewport(0, 0, View.screenWidth, View.screenHeight);
	            
	            clearScreen(0);
	                                                                                                                                                                                                                                                                                                                                    		                    
				drawText(Game.texts[83], View.halfWidth, View.halfHeight - 45, 17);
	     		
	     		drawText(Game.texts[84], View.halfWidth,  View.halfHeight + 20, 17);
	     		
	     		drawText(Game.texts[85], View.halfWidth,  View.halfHeight + 40, 17);
	     		
	     		// Both options are first drawn plain; the chosen one is drawn again over its
	     		// highlight image in orange.
	     		switch (confirmChoice) {
	     		
	     		case 0:
	     			
	     		drawImage(getImage(83), View.halfWidth, View.halfHeight + 18, (byte) 17);
					drawText("<o>" + Game.texts[84], View.halfWidth, View.halfHeight + 20, 17);
	     			
	     			break;
	     			
	     		case 1:
	     			
	     	     	drawImage(getImage(83), View.halfWidth, View.halfHeight + 38, (byte) 17);
					drawText("<o>" + Game.texts[85], View.halfWidth, View.halfHeight + 40, 17);
	     			break;
	     		
	     		}
				
			drawButtons(okButton, null);
			
			return;
			
		}
		
	
	}
	
	/**
	 * Draw the soft key buttons and the title bar selected by the flags.
	 */
	private void drawButtons(int mkey, String menuLabel) {
		if ((mkey & okButton) == okButton) {
			drawImage(getImage(74), 0, View.screenHeight, (byte) 36);
			drawText("Ok", 15, View.screenHeight, 36);		
		}
		// Back, more, top and exit all draw image 76 at the bottom right with a label from
		// Game.texts. Passing two of them draws one over the other.
		if ((mkey & backButton) == backButton) {
			drawImage(getImage(76), View.screenWidth, View.screenHeight, (byte) 40);
			drawText(Game.texts[69],View.screenWidth - 4, View.screenHeight, 40);		
		}
		if ((mkey & moreButton) == moreButton) {
			drawImage(getImage(76), View.screenWidth, View.screenHeight, (byte) 40);
			drawText(Game.texts[81],View.screenWidth - 4, View.screenHeight, 40);		
		}
		if ((mkey & topButton) == topButton) {
			drawImage(getImage(76), View.screenWidth, View.screenHeight, (byte) 40);
			drawText(Game.texts[82],View.screenWidth - 4, View.screenHeight, 40);		
		}
		if ((mkey & exitButton) == exitButton) {
			drawImage(getImage(76), View.screenWidth, View.screenHeight, (byte) 40);
			drawText(Game.texts[58],View.screenWidth - 4, View.screenHeight, 40);		
		}
		if ((mkey & centerButton) == centerButton) {
			drawImage(getImage(75), View.halfWidth, View.screenHeight, (byte) 33);			
		}		
		// menuLabel is drawn on the title image only when it is non-null, and it is ignored when
		// titleBar is not set.
		if ((mkey & titleBar) == titleBar) {
						
			drawImage(getImage(86), View.halfWidth, 0, (byte) 17);
				
			if (menuLabel != null) {
				drawText(menuLabel, View.halfWidth, 0, 17);
			}
		}
		
	}
	
	/**
	 * Load records from file.
	 */
	private void loadRecords() {
		// Reads the "LPData" record store. A result of -92 is only logged as no stored data, and
		// other results are not checked here.
		int result =  View.readRecordStore("LPData", 1);
		
		if (result == -92) {
			System.out.println("no RMS data");
		}
								
	}

	/**
	 * Redraws the screen and restarts the opening track. Because onPause clears currentMusic, the
	 * check always passes after a pause and the track plays again.
	 */
	public final void onResume() {
		
		resetKeys();
		
		addLayer((byte) 0);
		
		if (!currentMusic.equals("opening"))
        {
            playSound("opening", -1, 0);
            currentMusic = "opening";
        } 
	}
	
	
	public final void onPause() {
	
		// Forgets the current track so that onResume starts it afresh.
		currentMusic = "";
	}
}
