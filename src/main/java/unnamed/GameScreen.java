/*
 * Runs every screen of a tile-map action game from one View: tick advances the branch chosen by
 * screenState, render draws the same branch, and screens change only by assigning screenState.
 * Screen 0 frees the previous stage, builds a TileMap from the stage's image sheet, map file and
 * property table, spawns actors and pickups from flagged tiles and sizes the pathfinding arrays
 * before switching to play screen 6. In screen 6, input moves the player, the camera eases after
 * it, the nearest visible actor is highlighted and fired at, and each actor runs type-specific
 * behaviour kept in its pathBuffer. render writes back the clamped camera, cameraMaxX and the
 * active flags of actors, pickups and drops, so each tick works from the last frame drawn. Map
 * notes are parsed by updateMessage, whose tags can pan the camera, end the stage or end the game.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * One canvas for every screen: screenState picks the branch in both tick and render. Timers add
 * frameTime(), and the limits in the comments are in those units. A PathWalker's state is a
 * code: 3 dying, 4 gone, 10 and 11 special.
 */
public final class GameScreen extends View {
  /**
   * Starts on 12, the logo screen. Each case number shared by tick and render is one screen: 0
   * loads a stage, 6 is play, 7 shows a message over the play view, 8 and 9 are yes/no dialogs
   * over it, and 13 is the main menu.
   */
  public byte screenState = 12;
  /**
   * Font id built in the constructor and made the default fontId; the "b" tag registered with it
   * selects it inside drawText markup, just as "<o>" selects the other font.
   */
  private Integer blueFont;
  /**
   * Image ids for the boss parts drawn in render: spriteLeft is the body, drawn once plain and
   * once mirrored beside it, spriteRight goes below them, spriteMid holds two 15-pixel frames
   * picked by the boss frame, and spriteTop is the overlay shown while the boss's pathBuffer[8] is
   * positive.
   */
  public byte spriteLeft = 18;
  public byte spriteMid = 20;
  public byte spriteRight = 21;
  public byte spriteTop = 17;
  public int targetPulse = 10;
  /**
   * False makes screen 0 rebuild the stage after its 1000 wait. It is set true only at the end of
   * loading, and cleared whenever the game returns to the main menu, retries a stage or moves to
   * the next stage.
   */
  private boolean mapLoaded = false;
  /**
   * Null until screen 0 builds it; each load drops the old map first so its memory can be
   * collected before the new one is allocated.
   */
  public TileMap tileMap = null;
  /**
   * Handles returned by addTileProperty, in the order they are registered in screen 0, and passed
   * to hasBits, hasFlag and getPropertyBytes to test or read a tile's property. They are only
   * valid for the tileMap they came from.
   */
  public int solidProp;
  public int textProp;
  public int enemyProp;
  public int transitProp;
  public int pickupProp;
  /**
   * Both arrays grow by five slots when full, in spawnActor and spawnPickup, so code must bound
   * loops by actorCount and pickupCount, never by the array length.
   */
  public PathWalker[] actors = new PathWalker[10];
  public PathWalker[] pickups = new PathWalker[10];
  /**
   * The current stage's strings from GameText.texts. A leading "-" marks a note as already shown,
   * so stepping on its text tile does not open it again; loading and forced transits strip the
   * marks.
   */
  public String[] mapNotes = null;
  /**
   * When true, the next play tick takes the transit branch whatever tile the player is on,
   * returning to map 0 at the spawn tile with health, shield and weapons reset; the branch clears
   * the flag.
   */
  public boolean forceTransit = false;
  /**
   * Set when a type 12 box is accepted. While true, a text tile sends screen 7 back to 6 in the
   * same tick, so notes do not open.
   */
  public boolean levelDone;
  /**
   * Cursor of the pause menu, 0 to 3, wrapping at both ends; render draws the marker beside item
   * menuIndex.
   */
  public int menuIndex = 0;
  /**
   * Stage s owns texts[levelOffsets[s-1]] up to but not including texts[levelOffsets[s]]. Example:
   * stage 2 gets texts 10 to 13, four notes; stage 4 gets none, since both bounds are 24.
   */
  private static final int[] levelOffsets = {
      0, 10, 14, 24, 24, 27, 33, 39, 42, 89};
  /**
   * First wait of a type 6 spawner, set from the difficulty on each load: 8000, 6000 or 4000, and
   * 6000, 4000 or 2000 on stage 4.
   */
  public int spawnDelay;
  /**
   * Indices into musicNames passed to startMusic: stageMusic plays during a stage and menuMusic on
   * the menus.
   */
  public int stageMusic = 0;
  public int menuMusic = 1;
  public int[] viewport;
  public String[] musicNames = {
      "ingame", "opening"
  };
  /**
   * levelMusic is copied from stageMusic on load. currentMusic holds the index last queued, -1
   * when nothing is; startMusic compares against it and stopSound resets it.
   */
  public int levelMusic = -1;
  public int currentMusic = -1;
  /**
   * Copied from viewport[3] each time the play view is painted; type 7 uses it as the limit of its
   * downward movement.
   */
  public int cameraMaxX;
  /**
   * Holds the type 1 actors, which spawnActor registers here. Walkers lose their path inside a box
   * around each entry, and dying type 1 entries are set to null; effectCount is not lowered, so
   * every reader skips nulls.
   */
  public PathWalker[] effects;
  public int effectCount;

  /**
   * Set once the boss death sequence reaches phase 40. From then on every actor except the boss is
   * given zero health each tick, and the boss is drawn 15 pixels lower.
   */
  public boolean bossMode = false;
  /**
   * Scroll state of the text screens 11, 18 and 19: scrollOffset counts lines scrolled, menuCount
   * holds what drawText returned for screen 18, and scrollDone is set by render when screen 19
   * reaches its end.
   */
  public int scrollOffset = 0;
  public int menuCount = 0;
  public boolean scrollDone = false;
  /**
   * Shared by the logo screen 12 and the exit splash 15; screen 22 zeroes both before opening 15,
   * since the logo leaves introPhase at 2.
   */
  private int introTimer = 0;
  private int introPhase = 0;
  public Image logoImage;
  /**
   * Cursor shared by the main menu 13 and the screens 14, 16 and 17; each transition sets it for
   * the next screen, so a stale value is never read as another screen's choice.
   */
  private int menuSelect = 0;
  /**
   * The first five strings of all.txt, drawn as the choices of screen 17; loadText skips these
   * same five before reading a language block.
   */
  public String[] languageNames = new String[5];
  public int menuSize = 6;
  /**
   * Text index per main menu item, read as texts[textTable[menuSelect]]. Item 1 is drawn from the
   * music labels instead, so its entry is not read.
   */
  public int[] textTable = {
      64, 84, 67, 73, 86, 72, 76
  };
  /**
   * Text ids of the three choices on screen 16, where menuSelect 0 to 2 becomes
   * GameText.difficulty.
   */
  public int[] creditIds = {
      68, 69, 70
  };
  /**
   * Cursor of the exit screen 22: 0 saves settings and opens the exit splash, 1 returns to the
   * main menu. Opening 22 from the main menu puts it on 1.
   */
  private int aboutChoice = 0;
  /**
   * Counts frame time in screen 0 so the loading text is drawn for 1000 before loading starts; it
   * is zeroed again when loading begins.
   */
  public int idleTimer = 0;
  /**
   * spawnPickup lowers it by one per type 12 box and accepting such a box raises it, so it is
   * minus the number of untaken type 12 boxes. Example: two boxes give -2. Transit tiles work only
   * at 0, and a QM message marks its note only at 0.
   */
  public int dialogueCount = 0;
  // Number of used slots in the actors array
  public int actorCount = 0;
  /**
   * visibleIdx holds actor slots that passed the view test this tick, visibleCount of them are
   * valid; both are rebuilt at every play tick, and the array grows by five when needed.
   */
  public int visibleCount = 0;
  public int[] visibleIdx = null;
  // Index of the locked target, -2 while waiting to re-lock
  public int targetId = -1;
  // Index of the currently highlighted enemy
  public int selectedId = -1;
  /**
   * Slot of the type 16 actor, -1 when there is none; type 17 spawns and type 18 healers look it
   * up.
   */
  public int bossId = -1;
  /**
   * bossX and bossY mirror the boss actor's position for drawing. bossPhase counts ticks of the
   * death sequence. bossDir is a vertical shift added to the drawn boss, cycling through 1, 2, -1
   * and -2.
   */
  public int bossX = 0;
  public int bossY = 0;
  public int bossPhase = 0;
  public int bossDir = 1;
  /**
   * Offset pairs read at bossPatternIdx and bossPatternIdx + 1 to place smoke puffs while the boss
   * dies: the index climbs by 2 during the first 40 phases and falls back by 2 after.
   */
  public int[] bossPattern = {
      0, 0, 14, 10, 38, 18, 14, 26, 0, 34, 14, 46, 38, 50
  };
  public int bossPatternIdx = 0;
  /**
   * Player position at the previous high-health boss attack, -1 before the first; the next attack
   * drops a type 17 there.
   */
  public int[] lastHit = {
      -1, -1
  };
  /**
   * Raised when a type 4 actor is spawned and lowered when one finishes dying, so it counts living
   * type 4 actors.
   */
  public int enemyCount = 0;
  /**
   * Names for the confirm dialog, indexed by the pickup's type.
   */
  public String[] unitNames = {
      GameText.texts[56], GameText.texts[57], GameText.texts[58],
      GameText.texts[59], GameText.texts[60], GameText.texts[61], "Ewan",
      "NEVEC Officer", "Claimh", "Bandero", "Basil", "Joe", GameText.texts[62],
      "a Vital Suit", GameText.texts[63], GameText.texts[58], GameText.texts[61]
  };
  public int pickupCount = 0;
  /**
   * Dialog cursor for screens 8 and 9: 0 is yes, 1 is no; reset to 0 after a choice.
   */
  public byte menuFocus = 0;
  /**
   * The pickup under the player found this tick, or null; screen 8 applies the choice to it and
   * clears it.
   */
  public PathWalker activeActor = null;
  /**
   * Size of the box used to collect drops, widened by 3 on each side and 5 in height in tick.
   */
  public int playerWidth = 13;
  public int playerHeight = 6;
  /**
   * Parallel arrays of up to 20 energy drops, dropCount used. A drop is added when a dying actor
   * with a positive pathBuffer[0] finishes, and removed when collected or after 10000; removal
   * moves the last drop into the freed index.
   */
  public int dropCount = 0;
  public int[] dropX = new int[20];
  public int[] dropY = new int[20];
  public int[] dropAge = new int[20];
  public boolean[] dropActive = new boolean[20];
  public int[] dropValue = new int[20];
  public byte modeFlag = -1; // 0 while riding a Vital Suit, -1 on foot
  /**
   * Pixel position of the player's feet in map coordinates; the sprite is drawn above and left of
   * it, and tile probes divide it by the tile size.
   */
  public int playerX = 50;
  public int playerY = 50;
  /**
   * Clip width and height of the on-foot sprite; playerFootH is also the height used to aim at the
   * target from the player's middle.
   */
  public int playerHalfW = 15;
  public int playerFootH = 19;
  /**
   * Pixels moved per tick per held direction. Collision and pickup boxes undo a step by the same
   * amount, so changing it keeps blocking consistent.
   */
  public int moveStep = 3;
  /**
   * Targeting radius around the player; each actor adds its own radius.
   */
  public int viewRange = canvasWidth - 60;
  /**
   * Set by placing a ride pickup: 1500 energy and 1000 ride health, halved on stage 9. Both are
   * drained while riding and fall back to the on-foot pools when the player is forced off.
   */
  public int rideEnergy = 0;
  public int rideHealth = 0;
  /**
   * Slot in pickups of the ride; dismounting moves that pickup to the player and a transit keeps
   * it in slot 0.
   */
  public int selectedPickup = -1;
  /**
   * Ride weapon and its ammo. Mounting moves a held weapon of type 6, 7 or 8 into them, adding the
   * magazine to ammo.
   */
  public byte weaponSlot = -1;
  public byte ammo = 0;
  /**
   * Player health, 100 at full, and the shield that refills it; both are reset on load and by a
   * forced transit.
   */
  public int healthPool = 100;
  public int shieldPool = 0;
  /**
   * Shared by the ride drain and the shield timers, which never run in the same tick since one
   * needs modeFlag 0 and the other does not.
   */
  public int tickAccum = 0;
  /**
   * The stage's start tile from mapTiles, where a forced transit puts the player back.
   */
  public int spawnTileX = 0;
  public int spawnTileY = 0;
  /**
   * Frame indices for the two hit-flash overlays in drawPlayer, stepped from flashTimer in tick.
   */
  public int facingFrame = 0;
  public int facingFrame2 = 0;
  /**
   * One of the direction codes from directionBetween; drawPlayer maps it to a sprite column and
   * mirror, and code 2 leaves the last column in place.
   */
  public byte playerDir = 0;
  /**
   * Counts ticks with movement; drawPlayer turns it into the walk frame and wraps it to 0.
   */
  public int animTimer = 0;
  public boolean moved = false;
  /**
   * Source position in the player sheet: spriteRow is passed to drawRegion as the source x and
   * spriteCol as the source y.
   */
  public int spriteRow = 0;
  public int spriteCol = 0;
  /**
   * weaponTimer steps weaponLevel through 0, 1 and 2 every 50 while a target is locked; drawPlayer
   * draws the muzzle image only at 0 and 1, which makes it flicker.
   */
  public int weaponTimer = 0;
  public int weaponLevel = 0;
  /**
   * Muzzle offsets and clip size set per direction in drawPlayer: offsetX1 and offsetY1 place the
   * clip, offsetX2 shifts the image inside it, and offsetX3, offsetY3 and offsetX4 place the
   * second muzzle drawn while riding.
   */
  public int offsetX1 = 0;
  public int offsetY1 = 0;
  public int offsetX2 = 0;
  public int offsetX3 = 0;
  public int offsetY3 = 0;
  public int offsetX4 = 0;
  public int hitW = 0;
  public int hitH = 0;
  /**
   * Hit effect tables indexed by weapon id 1 to 8: cell width, cell height and image id of the
   * strip drawn where a shot lands.
   */
  public final byte[] frameWidths = {
      21, 21, 9, 7, 18, 12, 21, 9, 12
  };
  public final byte[] frameHeights = {
      24, 24, 10, 10, 17, 11, 24, 10, 11
  };
  public final byte[] frameImages = {
      48, 48, 51, 51, 47, 50, 48, 51, 50
  };
  /**
   * Auto-fire mode; tick acts only when it is 0.
   */
  public byte fireMode = 0;
  /**
   * Accumulates frame time while a target is locked; every 500 the target takes 30 when riding or
   * 10 on foot.
   */
  public int fireTimer = 0;
  public boolean lockOn = false;
  /**
   * On-foot weapon type, -1 when none, with magazine shots left. Boxes of the same type add to the
   * magazine, other types replace it, and the total is capped at 99.
   */
  public byte weaponType = -1;
  /**
   * Counts down after a shot; while positive, no shot is fired and the HUD shows image 38 instead
   * of the weapon.
   */
  public int reloadTimer = 0;
  public int magazine = 0;
  /**
   * Set by the fire key and cleared when the reload after the shot runs out, so one press fires
   * one shot.
   */
  public boolean firing = false;
  /**
   * Animation of the lock marker: healFrame cycles 0 to 2 every 150 and selects a 12-pixel cell of
   * image 49.
   */
  public int healTimer = 0;
  public int healFrame = 0;
  /**
   * Effect drawn from image 48 at fxX, fxY. fxTimer is -1 when idle and set to 0 or 1 to start it;
   * tick steps fxFrame every 200 and ends after frame 2.
   */
  public int fxX = 0;
  public int fxY = 0;
  public int fxTimer = 0;
  public int fxFrame = -1;
  /**
   * Shot impact at hitX, hitY; hitTimer is -1 when idle, and tick steps hitFrame every 150, ending
   * after frame 2.
   */
  public int hitFrame = -1;
  public int hitX = 0;
  public int hitY = 0;
  public int hitTimer = -1;
  /**
   * bombs is the bomb count; meleeReady is set when a bomb is used and consumed later in the same
   * tick.
   */
  public int bombs = 0;
  public boolean meleeReady = false;
  /**
   * cameraX and cameraY are the map pixel at the screen's top left. Each tick moves them by
   * scrollSpeed toward the camera target minus the screen centre, and render replaces them with
   * the clamped viewport.
   */
  private int cameraX = 0;
  private int cameraY = 0;
  /**
   * 3 normally; a PS message sets 10 for a fast pan and finishing a message restores 3.
   */
  private int scrollSpeed = 3;
  private int cameraTargetX = 0;
  private int cameraTargetY = 0;
  /**
   * 0 when idle; a hit sets it to 1, tick adds frame time until it passes 500 and returns to 0.
   * While positive, the health bar changes colour and drawPlayer shows the overlays once it is
   * above 1.
   */
  private int flashTimer = 0;
  /**
   * True while the current message tag is PS or PE; such a message advances when the camera target
   * is on screen instead of on a key press.
   */
  private boolean pausedMenu = false;
  /**
   * Geometry of the grey text box shared by messages and dialogs: fill from textBoxY with height
   * textBoxH, text starting at textY.
   */
  public int textBoxH = 70;
  public int textBoxY = 20;
  public int textY = 30;
  /**
   * Index in mapNotes of the note being shown; finishing or skipping it marks that entry with "-".
   */
  public int selectedLine = 0;
  /**
   * currentMessage is the whole script of the open note; messageScript is what remains to parse,
   * "-" when finished; messageBody is the segment on screen, null when the next must be parsed;
   * messageTag is that segment's tag.
   */
  public String currentMessage;
  public String messageBody;
  public String messageScript;
  public String messageTag;
  /**
   * At 1, message screens are drawn on a black screen instead of over the play view; finishing a
   * script sets it to 0.
   */
  public byte hasPortrait = 0;
  /**
   * Ten explosion slots and ten smoke slots. tick steps a slot's frame every 100 up to 10, render
   * draws frames 0 to 3, and a slot at frame 4 or more is free for reuse.
   */
  public int[] explosionX = new int[10];
  public int[] explosionY = new int[10];
  public int[] explosionTimer = new int[10];
  public int[] explosionFrame = new int[10];
  public int[] smokeX = new int[10];
  public int[] smokeY = new int[10];
  public int[] smokeTimer = new int[10];
  public int[] smokeFrame = new int[10];
  /**
   * Set by the first spawnSmoke; render draws smoke slots only after that.
   */
  public boolean smokeOn = false;
  private int tileW = 12;
  private int tileH = 12;
  /**
   * Whole tiles that fit on the screen, used by centerCamera. Example: a 176-pixel canvas with
   * 12-pixel tiles gives 14.
   */
  private int viewTilesW;
  private int viewTilesH;
  /**
   * Tile data of the current map, scanned in row-major order to spawn actors and pickups.
   */
  private byte[] visibleTiles = null;
  private Random rng;
  /**
   * A* working storage. openHeap is a 1-based heap of node ids; pathX, pathY, pathF and pathH are
   * per node id; closedGrid, pathCost, parentX and parentY are per tile with one spare row and
   * column. The per-tile arrays are resized on every load and transit.
   */
  public int[] openHeap;
  public int[][] closedGrid;
  public int[] pathX;
  public int[] pathY;
  public int[][] parentX;
  public int[][] parentY;
  public int[] pathF;
  public int[][] pathCost;
  public int[] pathH;
  /**
   * Waypoints of the last path found: x and y pixel pairs at tile centres, ordered from the first
   * step to the goal.
   */
  public int[] pathPoints;

  /**
   * Loads the logo and reads the first five strings of all.txt into languageNames. Any failure is
   * ignored and leaves the remaining lines null. The number of tiles per screen comes from the
   * canvas size and 12-pixel tiles.
   */
  public GameScreen(String name) {
    super(name);
    // Both fonts load the same "text_blue" resource and differ only in the third value packed into
    // their id; the "o" tag lets drawText markup switch to this one.
    Integer orange = View.packFontId(8, 0, 16763904);
    this.registerTag("o", orange);
    this.loadFont(orange, "text_blue");
    this.blueFont = View.packFontId(8, 0, 3381759);
    // Whole tiles per screen. Example: a 176 by 208 canvas gives 14 by 17.
    this.viewTilesW = View.canvasWidth / this.tileW;
    this.viewTilesH = View.canvasHeight / this.tileH;
    this.rng = new Random(System.currentTimeMillis());
    this.fontId = this.blueFont;
    this.registerTag("b", this.blueFont);
    this.loadFont(this.blueFont, "text_blue");

    try {
      // Texts stay null until screen 17 calls loadText, so the screens before it draw no GameText
      // strings.
      GameText.texts = null;
      this.logoImage = Image.createImage("/logo.png");
      DataInputStream dis = new DataInputStream(
          this.getClass().getResourceAsStream("all.txt")
      );

      // all.txt is a sequence of UTF strings: five language names, then a block of 89 strings per
      // language.
      for (int i = 0; i < 5; ++i) {
        this.languageNames[i] = dis.readUTF();
      }

      dis.close();
    } catch (Exception e) {
    }

    // The first instance stores its image set in GameText.imageCache; later instances use that
    // object instead of their own.
    if (GameText.imageCache == null) {
      GameText.imageCache = this.images;
    } else {
      this.images = GameText.imageCache;
    }

    if (screenState == 0) {
      this.dirtyFlags |= 4;
    }
  }

  /**
   * Sets six updates per second for tick and marks dirtyFlags bit 4 on every attach.
   */
  public final void attach(Display2 host) {
    super.attach(host);
    this.setUpdatesPerSecond(6);
    this.dirtyFlags |= 4;
  }

  /**
   * Marks dirtyFlags bit 1 on every call, then runs the branch of the current screen; several
   * branches return early after changing screenState so nothing else runs on that tick.
   */
  public final void tick() {
    this.dirtyFlags |= 1;
    switch (this.screenState) {
      case 0: {
        if (!this.mapLoaded) {
          // The wait lets render draw the loading text before the heavy work below blocks the
          // thread.
          if (this.idleTimer < 1000) {
            this.idleTimer += this.frameTime();
            return;
          }

          System.err.println(
              "Before Image Array Memory Left: " + Runtime.getRuntime()
                  .freeMemory());
          // Images, arrays and the old map are released and collected before the new stage is
          // allocated, keeping the peak memory down.
          this.clearImages();
          System.err.println(
              "Before Actor Arrays Clear Memory Left: " + Runtime.getRuntime()
                  .freeMemory());
          this.releaseArrays();
          if (this.tileMap != null) {
            this.tileMap = null;
          }

          System.gc();
          System.err
              .println("All Clear?: " + Runtime.getRuntime().freeMemory());
          this.idleTimer = 0;

          // The map works in 12-pixel tiles, the same tileW and tileH used for every pixel to tile
          // division in this class.
          this.tileMap = new TileMap(
              View.canvasWidth, View.canvasHeight, this.tileW,
              this.tileH
          );
          // Register tile properties: solid, text, enemy, transit, pickup
          this.solidProp = this.tileMap.addTileProperty(0);
          // The counts passed here match the extra bytes the parser below reserves for each
          // property: one each for text, enemy and pickup, four for transit and none for solid.
          this.textProp = this.tileMap.addTileProperty(1);
          this.enemyProp = this.tileMap.addTileProperty(1);
          this.transitProp = this.tileMap.addTileProperty(4);
          this.pickupProp = this.tileMap.addTileProperty(1);
          System.err.println("INIT MAP VARIABLES: " + Runtime.getRuntime()
              .freeMemory());
          System.out.println("Difficulty= " + GameText.difficulty);
          // Loads the image set for the stage, replacing the menu set; image 32 in it is cut into
          // the tile sheet below.
          this.loadSet(
              new SpriteTable().sheetNames[GameText.stage], "img",
              52, 42829
          );
          System.err.println(
              "0 Memory Left: " + Runtime.getRuntime().freeMemory());

          MapData mapTable = new MapData();

          // Spawn delay depends on the difficulty
          spawnDelay = pickByDifficulty(8000, 6000, 4000);
          if (GameText.stage == 4) {
            // Example: at difficulty 1 the delay is 6000, or 4000 on stage 4.
            this.spawnDelay = pickByDifficulty(6000, 4000, 2000);
          }

          System.err.println(
              "0.5 Memory Left: " + Runtime.getRuntime().freeMemory());
          // 800, 600 or 400 shield by difficulty.
          this.shieldPool = pickByDifficulty(800, 600, 400);
          this.healthPool = 100;
          this.playerDir = 0;
          this.modeFlag = -1;
          this.magazine = 0;
          this.bombs = 0;
          this.weaponType = -1;
          this.rideEnergy = 0;
          this.rideHealth = 0;
          this.selectedPickup = -1;
          this.weaponSlot = -1;
          this.ammo = 0;
          this.tickAccum = 0;
          this.spawnTileX = 0;
          this.spawnTileY = 0;
          this.facingFrame = 0;
          this.facingFrame2 = 0;

          this.actorCount = 0;
          this.visibleCount = 0;
          this.visibleIdx = null;
          this.targetId = -1;
          this.selectedId = -1;
          this.selectedLine = 0;
          this.actors = new PathWalker[10];
          this.pickups = new PathWalker[10];
          this.actorCount = 0;
          this.pickupCount = 0;
          this.mapNotes = null;
          this.selectedLine = 0;
          this.currentMessage = null;
          this.messageBody = null;
          this.messageScript = null;
          this.messageTag = null;
          // The drop arrays and effects are dropped and collected before being reallocated empty,
          // so no drop or effect from the previous stage survives.
          this.dropX = null;
          this.dropY = null;
          this.dropValue = null;
          this.dropAge = null;
          this.dropActive = null;
          this.effects = null;
          System.gc();
          this.dropX = new int[20];
          this.dropY = new int[20];
          this.dropValue = new int[20];
          this.dropAge = new int[20];
          this.dropActive = new boolean[20];
          this.levelDone = false;

          // Boss initialisation
          this.bossMode = false;
          this.effects = new PathWalker[4];
          this.effectCount = 0;
          this.bossId = -1;
          this.bossX = 0;
          this.bossY = 0;
          this.bossDir = 1;

          // Load tiles to map
          Image tileSheet = Image.createImage(
              SpriteTable.sheetSizes[SpriteTable.sheetIndex[GameText.stage - 1]][1],
              SpriteTable.sheetSizes[SpriteTable.sheetIndex[GameText.stage - 1]][2]
          );
          Graphics graphics = tileSheet.getGraphics();
          graphics.drawImage(
              this.getImage(32),
              0, -SpriteTable.sheetSizes[SpriteTable.sheetIndex[GameText.stage - 1]][0],
              Graphics.TOP | Graphics.LEFT
          );
          Image tiles = Image.createImage(tileSheet);
          this.removeImage(32);
          this.tileMap.loadTiles(tiles);

          // mapTiles layout: [0] and [1] are the spawn tile, [2] and [3] go to setupTilesIndex,
          // and tile definitions start at index 4.
          int[] mapTiles = mapTable.levelData[GameText.stage - 1];
          this.tileMap.setupTilesIndex(mapTiles[2], mapTiles[3]);

          int entryLength;
          // Each entry is a tile id, a flag word, then one byte plus the property bytes its flags
          // call for. Example: text and transit flags give entryLength 1 + 1 + 4 = 6, so the entry
          // spans 8 values and the next starts 8 further on.
          for (int i = 4; i < mapTiles.length; i += 2 + entryLength) {
            entryLength = 1;
            if (TileMap.hasBits(mapTiles[i + 1], this.textProp)) {
              ++entryLength;
            }

            if (TileMap.hasBits(mapTiles[i + 1], this.enemyProp)) {
              ++entryLength;
            }

            if (TileMap.hasBits(mapTiles[i + 1], this.transitProp)) {
              entryLength += 4;
            }

            if (TileMap.hasBits(mapTiles[i + 1], this.pickupProp)) {
              ++entryLength;
            }

            byte[] bytes = new byte[entryLength];

            for (int j = 0; j < entryLength; ++j) {
              // Values are cast to byte, so values over 127 wrap to negative; transit tiles rely
              // on -1 for the spawn tile.
              bytes[j] = (byte) mapTiles[i + 2 + j];
            }

            this.tileMap.editTile((byte) mapTiles[i], mapTiles[i + 1], bytes);
          }

          System.gc();

          byte[] mapBytes = null;

          // The map file holds an int length followed by that many bytes, in which one or more
          // layers follow each other.
          try {
            DataInputStream stream = new DataInputStream(
                this.getClass().getResourceAsStream(
                    "/s" + GameText.stage + "Map.bin"
                )
            );
            int length = stream.readInt();
            mapBytes = new byte[length];

            for (int i = 0; i < length; ++i) {
              mapBytes[i] = stream.readByte();
            }
            stream.close();
          } catch (Exception e) {
            System.out.println("loading map array" + e);
          }

          int offset = 0;
          while (offset < mapBytes.length) {
            // Width and height are stored as unsigned bytes, so negative values are mapped back.
            // Example: -56 becomes 200.
            int mapWidth = mapBytes[offset];
            if (mapWidth < 0) {
              mapWidth = 256 + mapWidth;
            }

            int mapHeight = mapBytes[offset + 1];
            if (mapHeight < 0) {
              mapHeight = 256 + mapHeight;
            }

            byte[] layer = new byte[mapWidth * mapHeight];
            System.arraycopy(mapBytes, offset + 2, layer, 0, layer.length);
            // Layers are added in file order, and that order is the map index a transit passes to
            // setMap.
            this.tileMap.addMap(mapWidth, mapHeight, layer);
            // Each layer takes width times height tile bytes plus its two size bytes.
            offset += layer.length + 2;
          }

          System.gc();

          this.spawnTileX = mapTiles[0];
          this.spawnTileY = mapTiles[1];
          // The player is placed on the spawn tile and the camera centred on it before spawning,
          // since spawning reads the current map.
          this.setPlayerTile(mapTiles[0], mapTiles[1]);
          this.centerCamera(mapTiles[0], mapTiles[1]);
          this.dialogueCount = 0;
          this.effects = new PathWalker[4];
          this.effectCount = 0;
          this.actorCount = 0;
          this.visibleTiles = this.tileMap.getMapData();

          // A tile index i is row-major: spawnOnTile and spawnPickup turn it into column i % width
          // and row i / width. The first property byte is the actor or pickup type.
          for (int i = 0; i < this.visibleTiles.length; ++i) {
            if (this.tileMap.hasFlag(this.visibleTiles[i], this.enemyProp)) {
              this.spawnOnTile(
                  i,
                  this.tileMap.getPropertyBytes(this.visibleTiles[i],
                      this.enemyProp
                  )[0]
              );
            }

            if (this.tileMap.hasFlag(this.visibleTiles[i], this.pickupProp)) {
              this.spawnPickup(
                  i,
                  this.tileMap.getPropertyBytes(this.visibleTiles[i],
                      this.pickupProp
                  )[0]
              );
            }
          }

          // Sized to the number of actors spawned, so in most ticks the visible list does not have
          // to grow.
          this.visibleIdx = new int[this.actorCount];
          // Example: stage 1 copies texts 0 to 9 into a ten-entry mapNotes.
          int firstNote = levelOffsets[GameText.stage - 1];
          int noteCount = levelOffsets[GameText.stage] - firstNote;
          this.mapNotes = new String[noteCount];
          int n = 0;

          for (int i = firstNote; i < firstNote + noteCount; ++i) {
            this.mapNotes[n] = GameText.texts[i];
            ++n;
          }

          // Strips any "-" marks so every note of the stage can show again after a reload.
          for (int idx = 0; idx < this.mapNotes.length; ++idx) {
            if (this.mapNotes[idx].startsWith("-")) {
              this.mapNotes[idx] = this.mapNotes[idx].substring(1);
            }
          }

          // Sizes the A* arrays to the current map: one node per tile, and per-tile grids with one
          // spare row and column.
          int gridW = this.tileMap.getMapWidth(TileMap.tileMode);
          int gridH = this.tileMap.getMapHeight(TileMap.tileMode);
          int cells = gridW * gridH;
          this.pathX = new int[cells];
          this.pathY = new int[cells];
          this.pathF = new int[cells];
          this.pathH = new int[cells];
          this.pathCost = new int[gridW + 1][gridH + 1];
          this.parentX = new int[gridW + 1][gridH + 1];
          this.parentY = new int[gridW + 1][gridH + 1];
          this.mapLoaded = true;
          this.levelDone = false;
          this.currentMessage = null;
          this.messageBody = null;
          this.messageScript = null;
          this.messageTag = null;
          this.levelMusic = this.stageMusic;
          // Loading is finished; the next tick runs the play screen and starts the stage music.
          this.screenState = 6;
          return;
        }

        if (this.isPressed(704659472)) {
          this.screenState = 13;
          this.mapLoaded = false;
          this.loadSet(
              new SpriteTable().sheetNames[0], "img",
              52, 42829
          );
          return;
        }
        break;
      }
      case 1: {
        // Items: 0 resumes, 1 toggles sound, 2 opens the help screen 19, 3 quits to the main menu.
        int menuCursorCount = 4;

        // Menu cursor
        if (this.isPressed(2097153) && --this.menuIndex < 0) {
          this.menuIndex = menuCursorCount - 1;
        }

        if (this.isPressed(4194306) && ++this.menuIndex > menuCursorCount - 1) {
          this.menuIndex = 0;
        }

        if (this.isPressed(704659472)) {
          if (this.menuIndex == 3) {
            this.screenState = 13;
            this.mapLoaded = false;
            this.loadSet(
                new SpriteTable().sheetNames[0], "img",
                52, 42829
            );
            // Quitting stops the music and sets stage 0, so render no longer draws the pause menu.
            View.stopMusic();
            GameText.stage = 0;

            this.menuSelect = 0;
            this.menuIndex = 0;
          } else if (this.menuIndex == 1) {
            GameText.music++;

            if (GameText.music > 1) {
              GameText.music = 0;
            }
            switch (GameText.music) {
              case 0:
                View.setSoundEnabled(false);
                break;
              case 1:
                View.setSoundEnabled(true);
            }
          } else if (this.menuIndex == 2) {
            // From the help screen, confirm returns here because mapLoaded is still true.
            this.screenState = 19;
            this.scrollOffset = 0;
            this.scrollDone = false;
          } else {
            this.screenState = 6;
          }
        }

        if (this.isPressed(335544320)) {
          this.menuIndex = 0;
          this.screenState = 6;
          return;
        }
        break;
      }
      case 6: {
        // Repeated every tick; startMusic queues nothing while the same index is playing.
        this.startMusic(this.levelMusic, 0, -1);

        // Each effect frame lasts 100 of frame time up to frame 10; render shows frames 0 to 3, so
        // a slot is drawn for about 400 and becomes free at frame 4.
        for (int i = 0; i < this.explosionTimer.length; ++i) {
          if (this.explosionFrame[i] < 10) {
            this.explosionTimer[i] += this.frameTime();
            if (this.explosionTimer[i] > 100) {
              this.explosionTimer[i] -= 100;
              ++this.explosionFrame[i];
            }
          }
        }

        for (int i = 0; i < this.smokeTimer.length; ++i) {
          if (this.smokeFrame[i] < 10) {
            this.smokeTimer[i] += this.frameTime();
            if (this.smokeTimer[i] > 100) {
              this.smokeTimer[i] -= 100;
              ++this.smokeFrame[i];
            }
          }
        }

        // Opens the pause menu and stops the music; screen 1 resumes by setting 6, and startMusic
        // then queues the stage music again.
        if (this.isPressed(134217728)) {
          this.screenState = 1;
          this.stopSound();
        }

        if (this.isHeld(1)) {
          // Keys are tested in order up, down, left, right, so with several held the last one sets
          // playerDir. Example: up and right give direction 3.
          this.playerY -= this.moveStep;
          if (this.playerY < 0) {
            this.playerY = 0;
          }

          this.playerDir = 0;
          this.moved = true;
        }

        if (this.isHeld(2)) {
          this.playerY += this.moveStep;
          // Moving past the map bottom snaps the player 3 pixels above it; the right edge snaps to
          // 1 pixel inside.
          if (this.playerY > this.tileMap.getMapHeight(TileMap.pixelMode)) {
            this.playerY = this.tileMap.getMapHeight(TileMap.pixelMode) - 3;
          }

          this.playerDir = 5;
          this.moved = true;
        }

        if (this.isHeld(4)) {
          this.playerX -= this.moveStep;
          if (this.playerX < 0) {
            this.playerX = 0;
          }

          this.playerDir = 7;
          this.moved = true;
        }

        if (this.isHeld(8)) {
          this.playerX += this.moveStep;
          if (this.playerX > this.tileMap.getMapWidth(TileMap.pixelMode)) {
            this.playerX = this.tileMap.getMapWidth(TileMap.pixelMode) - 1;
          }

          this.playerDir = 3;
          this.moved = true;
        }

        // Only movement ticks advance the walk animation, so a standing player keeps the current
        // frame.
        if (this.moved) {
          ++this.animTimer;
          this.moved = false;
        }

        if (this.isPressed(16)) {
          // A selected actor with no lock (including the -2 wait state) gets locked; a second
          // press releases the lock.
          if (this.selectedId >= 0 && this.targetId < 0) {
            this.targetId = this.selectedId;
            this.lockOn = true;
          } else if (this.selectedId >= 0 && this.targetId >= 0) {
            this.targetId = -1;
            this.lockOn = false;
          }
        }

        if (this.isPressed(1024)) {
          // Moves the highlight to the previous visible actor, wrapping to the last. A lock, if
          // any, moves with it, and the corner marks restart from 10 pixels out.
          for (int idx = 0; idx < this.visibleCount; ++idx) {
            PathWalker actor = this.actors[this.visibleIdx[idx]];
            if (this.visibleIdx[idx] == this.selectedId) {
              actor.state = 1;
              this.selectedId = idx - 1 < 0
                  ? this.visibleIdx[this.visibleCount - 1]
                  : this.visibleIdx[idx - 1];
              actor.state = 2;
              if (this.targetId >= 0) {
                this.targetId = this.selectedId;
              }

              this.targetPulse = 10;
              break;
            }
          }
        }

        if (this.isPressed(4096)) {
          // Moves the highlight to the next visible actor, wrapping to the first, in the same way
          // as the previous key.
          for (int idx = 0; idx < this.visibleCount; ++idx) {
            PathWalker actor = this.actors[this.visibleIdx[idx]];
            if (this.visibleIdx[idx] == this.selectedId) {
              actor.state = 1;
              this.selectedId = idx + 1 >= this.visibleCount
                  ? this.visibleIdx[0]
                  : this.visibleIdx[idx + 1];
              actor.state = 2;
              if (this.targetId >= 0) {
                this.targetId = this.selectedId;
              }

              this.targetPulse = 10;
              break;
            }
          }
        }

        if (this.isPressed(262144)) {
          // Firing also re-locks when a highlight and a lock target exist. Riding fires the ride
          // weapon if ammo is left; on foot fires the held weapon if the magazine is not empty.
          // The shot itself is taken later in this tick.
          if (this.selectedId >= 0 && this.targetId >= 0) {
            this.lockOn = true;
          }

          if (this.modeFlag == 0) {
            if (this.weaponSlot != -1 && this.selectedId >= 0
                && this.ammo > 0) {
              this.firing = true;
            }
          } else if (this.weaponType != -1 && this.weaponType != -1
              && this.selectedId >= 0 && this.magazine > 0) {
            this.firing = true;
          }
        }

        if (this.isPressed(65536)) {
          if (this.selectedId >= 0 && this.targetId >= 0) {
            this.lockOn = true;
          }

          // Each bomb press uses one bomb, only when an actor is highlighted; the damage is
          // applied further down.
          if (this.bombs > 0 && this.selectedId >= 0) {
            this.meleeReady = true;
            --this.bombs;
          }
        }

        if (this.isPressed(512)) {
          if (this.modeFlag == 0) {
            // Dismounting tests the tile at the ride's new top edge and at the player's feet, both
            // at the ride's left edge. Only when neither is solid is the ride pickup placed there
            // with frame 0 and state 0, so it can be boarded again.
            byte upTile = this.tileMap.getTile(
                (this.playerX - this.playerHalfW) / this.tileW,
                (this.playerY - 31 - 2) / this.tileH
            );
            byte downTile = this.tileMap.getTile(
                (this.playerX - this.playerHalfW) / this.tileW,
                this.playerY / this.tileH
            );
            if (!TileMap.hasBits(
                this.tileMap.tileFlags[upTile], this.solidProp
            ) && !TileMap.hasBits(
                this.tileMap.tileFlags[downTile], this.solidProp
            )) {
              this.pickups[this.selectedPickup].posX = this.playerX
                  - this.playerHalfW;
              this.pickups[this.selectedPickup].posY = this.playerY - 31 - 2;
              this.pickups[this.selectedPickup].frame = 0;
              this.pickups[this.selectedPickup].state = 0;
              this.modeFlag = -1;
            }
          }
        }

        // Riding lowers rideEnergy by one every 100 of frame time. Example: 1500 lasts 150 steps,
        // and the 750 given on stage 9 lasts 75. When energy or ride health drops below zero, the
        // player is forced off, with an effect at the player position.
        if (this.modeFlag == 0) {
          this.tickAccum += this.frameTime();
          if (this.tickAccum > 100) {
            this.tickAccum -= 100;
            --this.rideEnergy;
            if (this.rideEnergy < 0 || this.rideHealth < 0) {
              this.modeFlag = -1;
              this.fxTimer = 0;
              this.fxX = this.playerX;
              this.fxY = this.playerY;
            }
          }
        } else {
          // On foot, every 200 of frame time, shield turns into health at 1 shield for 2 health
          // while health is under 100. Otherwise the shield drains by 1, and once it is empty
          // health drains by 1. Example: 800 shield at full health lasts 800 steps, then 100
          // health lasts 100 more. None of this runs while GameText.debugMode is set.
          if (!GameText.debugMode) {
            this.tickAccum += this.frameTime();
            if (this.healthPool < 100 && this.shieldPool > 0
                && this.tickAccum > 200) {
              this.tickAccum -= 200;
              this.healthPool += 2;
              --this.shieldPool;
            } else if (this.tickAccum > 200) {
              this.tickAccum -= 200;
              --this.shieldPool;
              if (this.shieldPool < 0) {
                this.shieldPool = 0;
                --this.healthPool;
              }
            }
          }

          // Runs after the drain, so a health of 0 reached this tick opens the death message now.
          if (this.healthPool <= 0) {
            this.screenState = 7;
            // The script parses as tag L7 with the text as body; its "#EG" tail becomes the next
            // segment, which on the next key press sends the game to the retry dialog 9 since
            // health is 0.
            this.currentMessage =
                "#L7 " + GameText.texts[47] +
                    " #EG ";
          }
        }

        if (this.targetId >= 0) {
          // Turns the player toward the locked target, aiming from the player's middle at the
          // target's top.
          PathWalker target = this.actors[this.targetId];
          this.playerDir = directionBetween(
              this.playerX, this.playerY - this.playerFootH,
              target.posX, target.getTop()
          );
        }

        // The camera moves scrollSpeed pixels per tick toward the player minus the screen centre.
        // Example: with cameraX 100 and a goal of 110 it goes to 103. Horizontal clamping applies
        // only when the map is wider than the screen; render clamps again through paint.
        this.cameraTargetX = this.playerX;
        this.cameraTargetY = this.playerY;
        if (this.cameraX > this.cameraTargetX - centerX) {
          this.cameraX -= this.scrollSpeed;
          if (this.tileMap.getMapWidth(TileMap.pixelMode) > canvasWidth
              && this.cameraX < 0) {
            this.cameraX = 0;
          }
        }

        if (this.cameraX < this.cameraTargetX - centerX) {
          this.cameraX += this.scrollSpeed;
          if (this.tileMap.getMapWidth(TileMap.pixelMode) > canvasWidth
              && this.cameraX
              > this.tileMap.getMapWidth(TileMap.pixelMode) - canvasWidth) {
            this.cameraX = this.tileMap.getMapWidth(TileMap.pixelMode)
                - canvasWidth;
          }
        }

        if (this.cameraY > this.cameraTargetY - centerY) {
          this.cameraY -= this.scrollSpeed;
          if (this.cameraY < 0) {
            this.cameraY = 0;
          }
        }

        if (this.cameraY < this.cameraTargetY - centerY) {
          this.cameraY += this.scrollSpeed;
          if (this.cameraY
              > this.tileMap.getMapHeight(TileMap.pixelMode) - canvasHeight) {
            this.cameraY = this.tileMap.getMapHeight(TileMap.pixelMode)
                - canvasHeight;
          }
        }

        // Tile probes around the feet: on foot the head probe is -(19 / 4) = -4 pixels and the
        // side probes -5 and +5; riding uses fixed wider offsets. When a probe's tile is solid and
        // the isHeld test for that side passes, the step is undone by moveStep.
        int headOffset = -(this.playerFootH / 4);
        int footOffset = 0;
        int leftOffset = -(this.playerHalfW / 3);
        int rightOffset = this.playerHalfW / 3;
        if (this.modeFlag == 0) {
          headOffset = -15;
          footOffset = -15;
          leftOffset = -13;
          rightOffset = 9;
        }

        byte topLeft = this.tileMap.getTile(
            (this.playerX + leftOffset) / this.tileW,
            (this.playerY + footOffset) / this.tileH
        );
        if (TileMap.hasBits(this.tileMap.tileFlags[topLeft], this.solidProp)
            && this.isHeld(8388612)) {
          this.playerX += this.moveStep;
        }

        byte topRight = this.tileMap.getTile(
            (this.playerX + rightOffset) / this.tileW,
            (this.playerY + footOffset) / this.tileH
        );
        if (TileMap.hasBits(this.tileMap.tileFlags[topRight], this.solidProp)
            && this.isHeld(16777224)) {
          this.playerX -= this.moveStep;
        }

        byte topCenter = this.tileMap.getTile(
            this.playerX / this.tileW, (this.playerY + headOffset) / this.tileH
        );
        if (TileMap.hasBits(this.tileMap.tileFlags[topCenter], this.solidProp)
            && this.isHeld(2097153)) {
          this.playerY += this.moveStep;
        }

        byte bottomCenter = this.tileMap.getTile(
            this.playerX / this.tileW, (this.playerY + footOffset) / this.tileH
        );
        if (TileMap.hasBits(
            this.tileMap.tileFlags[bottomCenter], this.solidProp
        ) && this.isHeld(4194306)) {
          this.playerY -= this.moveStep;
        }

        // The tile under the feet drives notes and transits.
        byte currentTile = this.tileMap.getTile(
            this.playerX / this.tileW, this.playerY / this.tileH
        );
        if (TileMap.hasBits(
            this.tileMap.tileFlags[currentTile], this.textProp
        )) {
          // The first text property byte is the mapNotes index; an unmarked note opens the message
          // screen with that note as its script.
          this.selectedLine = this.tileMap.getPropertyBytes(
              currentTile, this.textProp
          )[0];
          if (!this.mapNotes[this.selectedLine].startsWith("-")) {
            this.screenState = 7;
            this.currentMessage = this.mapNotes[this.selectedLine];
          }

          if (this.levelDone) {
            this.screenState = 6;
          }
        }

        this.isPressed(65536);
        // && binds tighter than ||, so a set forceTransit triggers the transit on its own, while a
        // transit tile needs no open message and no untaken type 12 boxes.
        if (TileMap.hasBits(
            this.tileMap.tileFlags[currentTile], this.transitProp
        ) && this.screenState != 7
            && this.dialogueCount == 0 || this.forceTransit) {
          byte[] transitArr = new byte[4];
          int spawnX = -1;
          int spawnY = -1;
          // A forced transit goes to map 0 at the spawn tile, refills health to 100 and shield to
          // 800, unmarks all notes and empties the on-foot weapon and bombs.
          if (this.forceTransit) {
            this.forceTransit = false;
            this.healthPool = 100;
            this.shieldPool = 800;
            this.flashTimer = 0;
            transitArr[0] = 0;
            transitArr[1] = -1;
            transitArr[2] = -1;
            spawnX = this.spawnTileX;
            spawnY = this.spawnTileY;
            transitArr[3] = 0;

            for (int i = 0; i < this.mapNotes.length; ++i) {
              if (this.mapNotes[i].startsWith("-")) {
                this.mapNotes[i] = this.mapNotes[i].substring(1);
              }
            }
            this.magazine = 0;
            this.bombs = 0;
          } else {
            // Transit bytes: [0] the map index, [1] and [2] the destination tile (both -1 means
            // the spawn tile), [3] the camera nudge direction.
            transitArr = this.tileMap.getPropertyBytes(
                currentTile, this.transitProp
            );
          }

          this.centerCamera(
              transitArr[1] == -1 && transitArr[2] == -1 ? spawnX
                  : transitArr[1],
              transitArr[1] == -1 && transitArr[2] == -1 ? spawnY
                  : transitArr[2]
          );
          System.out.println(
              "currentTile= " + currentTile +
                  " tilesManager.transitMap ___________________________________________");
          // Switches the map and places the player on the destination tile.
          this.tileMap.setMap(transitArr[0]);
          this.setPlayerTile(
              transitArr[1] == -1 && transitArr[2] == -1 ? spawnX
                  : transitArr[1],
              transitArr[1] == -1 && transitArr[2] == -1 ? spawnY
                  : transitArr[2]
          );
          int shiftX = 0;
          int shiftY = 0;
          switch (transitArr[3]) {
            case 1:
              shiftX = 5;
              break;
            case 2:
              shiftX = -5;
              break;
            case 3:
              shiftY = 5;
              break;
            case 4:
              shiftY = -5;
          }

          // This second call runs after setMap, so it clamps against the new map's size, and moves
          // the centre 5 tiles by [3]: 1 right, 2 left, 3 down, 4 up. Example: destination (10, 8)
          // with [3] = 1 centres on (15, 8).
          this.centerCamera(
              transitArr[1] == -1 && transitArr[2] == -1 ? spawnX + shiftX
                  : transitArr[1] + shiftX,
              transitArr[1] == -1 && transitArr[2] == -1 ? spawnY + shiftY
                  : transitArr[2] + shiftY
          );
          // The ride pickup being used is kept across the rebuild and put back in slot 0 below,
          // with selectedPickup pointing at it.
          PathWalker ridden = null;
          if (this.modeFlag == 0) {
            ridden = this.pickups[this.selectedPickup];
          }

          // Drops, effects, targeting and pickups from the old map are cleared; actorCount 0 makes
          // the new spawns overwrite the old actor slots.
          this.dropX = null;
          this.dropY = null;
          this.dropValue = null;
          this.dropAge = null;
          this.dropActive = null;
          this.effects = null;
          System.gc();
          this.dropX = new int[20];
          this.dropY = new int[20];
          this.dropValue = new int[20];
          this.dropAge = new int[20];
          this.dropActive = new boolean[20];
          this.levelDone = false;
          this.effects = new PathWalker[4];
          this.effectCount = 0;
          this.targetId = -1;
          this.selectedId = -1;
          this.actorCount = 0;
          this.pickupCount = 0;
          this.pickups = new PathWalker[10];
          this.visibleTiles = this.tileMap.getMapData();

          for (int i = 0; i < this.visibleTiles.length; ++i) {
            if (this.tileMap.hasFlag(this.visibleTiles[i], this.enemyProp)) {
              this.spawnOnTile(
                  i,
                  this.tileMap.getPropertyBytes(this.visibleTiles[i],
                      this.enemyProp
                  )[0]
              );
            }

            if (this.tileMap.hasFlag(this.visibleTiles[i], this.pickupProp)) {
              this.spawnPickup(
                  i,
                  this.tileMap.getPropertyBytes(this.visibleTiles[i],
                      this.pickupProp
                  )[0]
              );
            }
          }

          // Adds a type 14 box at (-500, -503), outside the map.
          this.spawnPickup(-1, (byte) 14);
          if (this.modeFlag == 0) {
            this.selectedPickup = 0;
            this.pickups[this.selectedPickup] = ridden;
          }

          this.lockOn = false;
          // Targeting and pathfinding arrays are resized to the new map, as on load.
          this.visibleIdx = new int[this.actorCount];
          int gridW = this.tileMap.getMapWidth(TileMap.tileMode);
          int gridH = this.tileMap.getMapHeight(TileMap.tileMode);
          int cells = gridW * gridH;
          this.pathX = new int[cells];
          this.pathY = new int[cells];
          this.pathF = new int[cells];
          this.pathH = new int[cells];
          this.pathCost = new int[gridW + 1][gridH + 1];
          this.parentX = new int[gridW + 1][gridH + 1];
          this.parentY = new int[gridW + 1][gridH + 1];
        }

        this.activeActor = null;

        // Find the pickup the player is standing on
        for (int i = 0; i < this.pickupCount; i++) {
          PathWalker pickup = this.pickups[i];
          // For pickups, width and height are the box, and the player point must lie inside it.
          // Only pickups that are on screen (active false, set by render) and available (state 0)
          // count.
          if (!pickup.active && pickup.state == 0 && this.playerX >= pickup.posX
              && this.playerX <= pickup.posX + pickup.width
              && this.playerY >= pickup.posY
              && this.playerY <= pickup.posY + pickup.height) {
            this.activeActor = pickup;
            // On foot, the box's second cell is shown (frame set to width pixels) and the confirm
            // dialog opens. type 13 keeps its frame.
            if (this.modeFlag != 0) {
              // On foot
              if (this.activeActor.type != 13) {
                this.activeActor.frame = this.activeActor.width;
              }

              this.screenState = 8;
            }

            // Held movement is reversed while on a box, so a box stops the player like a solid
            // tile.
            if (this.isHeld(2097153)) {
              this.playerY += this.moveStep;
            }

            if (this.isHeld(4194306)) {
              this.playerY -= this.moveStep;
            }

            if (this.isHeld(8388612)) {
              this.playerX += this.moveStep;
            }

            if (this.isHeld(16777224)) {
              this.playerX -= this.moveStep;
            }

            break;
          }
        }

        // A drop is collected when the player is inside its box, widened by 3 on each side and
        // made 5 taller. Riding adds its value to rideEnergy and on foot to shieldPool, both
        // capped at 9999. At most one drop is removed per tick.
        for (int i = 0; i < this.dropCount; ++i) {
          if (this.dropActive[i] && this.playerX >= this.dropX[i] - 3
              && this.playerX <= this.dropX[i] + this.playerWidth + 3
              && this.playerY >= this.dropY[i]
              && this.playerY <= this.dropY[i] + this.playerHeight + 5) {
            this.dropX[i] = this.dropX[this.dropCount - 1];
            this.dropY[i] = this.dropY[this.dropCount - 1];
            this.dropActive[i] = this.dropActive[this.dropCount - 1];
            this.dropAge[i] = this.dropAge[this.dropCount - 1];
            --this.dropCount;
            if (this.modeFlag == 0) {
              this.rideEnergy += this.dropValue[i];
              if (this.rideEnergy > 9999) {
                this.rideEnergy = 9999;
              }
            } else {
              this.shieldPool += this.dropValue[i];
              if (this.shieldPool > 9999) {
                this.shieldPool = 9999;
              }
            }
            this.dropValue[i] = this.dropValue[this.dropCount];
            break;
          }

          // An uncollected drop ages by frame time and is removed after 10000 by moving the last
          // drop into its place; the break leaves the moved drop to the next tick.
          this.dropAge[i] += this.frameTime();
          if (this.dropAge[i] >= 10000) {
            this.dropX[i] = this.dropX[this.dropCount - 1];
            this.dropY[i] = this.dropY[this.dropCount - 1];
            this.dropActive[i] = this.dropActive[this.dropCount - 1];
            this.dropAge[i] = this.dropAge[this.dropCount - 1];
            this.dropValue[i] = this.dropValue[this.dropCount - 1];
            --this.dropCount;
            break;
          }
        }

        this.visibleCount = 0;

        for (int i = 0; i < this.actorCount; ++i) {
          PathWalker actor = this.actors[i];
          // Dying, gone and state 10 actors are never listed, so they cannot be highlighted or
          // locked.
          if (actor != null && actor.state != 4
              && actor.state != 10 && actor.state != 3) {
            // An actor is visible when the circles of radius viewRange around the player and
            // radius around the actor overlap. Example: with a 176-pixel canvas viewRange is 116,
            // so an actor with radius 10 is visible within 126 pixels.
            if (isInCircle(
                this.playerX, this.playerY, this.viewRange, actor.posX,
                actor.getTop(), actor.radius
            )) {
              // The list grows by copying into an array five entries longer than the count.
              if (this.visibleCount >= this.visibleIdx.length) {
                int[] grown = new int[this.visibleCount + 5];
                System.arraycopy(
                    this.visibleIdx, 0, grown, 0, this.visibleIdx.length
                );
                this.visibleIdx = grown;
              }

              this.visibleIdx[this.visibleCount] = i;
              ++this.visibleCount;
            } else if (this.selectedId == i) {
              this.selectedId = -1;
              this.targetId = this.lockOn ? -2 : -1;
            }
          }
        }

        if (this.visibleCount <= 0) { // Nothing visible, no target
          this.targetId = -1;
          this.lockOn = false;
        }

        // Picks the visible actor nearest the player among those with health. The first qualifying
        // actor sets nearestDist, and later ones replace it only when closer and not at distance
        // 0. Example: squared distances 400 then 100 pick the second. With none qualifying, index
        // 0 is used.
        if (this.selectedId < 0 && this.visibleCount > 0) {
          int length = this.visibleCount;
          int nearest = 0;
          int nearestDist = -1;

          for (int idx = 0; idx < length; ++idx) {
            int dist;
            if (this.actors[this.visibleIdx[idx]].health > 0
                && ((dist = this.distanceSquaredTo(
                this.actors[this.visibleIdx[idx]])) < nearestDist && dist > 0
                || nearestDist == -1)) {
              nearest = idx;
              nearestDist = dist;
            }
          }

          if (this.actors[this.visibleIdx[nearest]].state != 10) {
            this.selectedId = this.visibleIdx[nearest];
          }

          this.targetPulse = 10;
          // -2 means a lock was waiting, so it moves to the new highlight.
          if (this.targetId == -2) {
            this.targetId = this.selectedId;
          }
        }

        if (this.targetId >= 0) {
          // Example: on foot, a target with 40 health dies after four auto-fire hits, 2000 of
          // frame time; riding, one with 60 dies after two.
          PathWalker target = this.actors[this.targetId];
          switch (this.fireMode) {
            case 0:
              this.fireTimer += this.frameTime();
              if (this.fireTimer > 500) {
                this.fireTimer -= 500;
                if (this.modeFlag == 0) {
                  target.health -= 30;
                  target.pause(25);
                } else {
                  target.health -= 10;
                  target.pause(15);
                }

                if (target.health <= 0) {
                  this.targetId = -2;
                  this.selectedId = -1;
                }
              }

              // healFrame and weaponLevel animate only while a lock exists, for the lock marker
              // and the muzzle flash.
              this.healTimer += this.frameTime();
              if (this.healTimer > 150) {
                this.healTimer -= 150;
                ++this.healFrame;
                if (this.healFrame >= 3) {
                  this.healFrame = 0;
                }
              }

              this.weaponTimer += this.frameTime();
              if (this.weaponTimer > 50) {
                this.weaponTimer -= 50;
                ++this.weaponLevel;
                if (this.weaponLevel >= 3) {
                  this.weaponLevel = 0;
                }
              }
              break;
            default:
              break;
          }
        }

        if (this.firing) {
          // After a shot, firing stays set while reloadTimer counts down and is cleared when it
          // reaches 0, so one press gives one shot.
          if (this.reloadTimer > 0) {
            this.reloadTimer -= this.frameTime();
            if (this.reloadTimer <= 0) {
              this.firing = false;
            }
          } else if (this.selectedId >= 0) {
            // Fire weapon at the selected enemy
            byte chosenWeapon = this.weaponType;
            if (this.modeFlag == 0) {
              --this.ammo;
              chosenWeapon = this.weaponSlot;
            } else {
              --this.magazine;
            }

            // The impact effect plays at the top of the struck actor.
            this.hitX = this.actors[this.selectedId].posX;
            this.hitY = this.actors[this.selectedId].getTop();
            this.hitTimer = 0;
            // Weapon table as reload/damage: 1 3000/150; 2 1000/40; 3 1000/25, and it kills
            // type 13 and 14 outright; 4 2000/60, plus 90 more against type 11; 5 500/20; 6
            // 5000/250; 7 750/60; 8 500/45.
            switch (chosenWeapon) {
              case 1:
                this.reloadTimer = 3000;
                this.actors[this.selectedId].health -= 150;
                break;
              case 2:
                this.reloadTimer = 1000;
                this.actors[this.selectedId].health -= 40;
                break;
              case 3:
                this.reloadTimer = 1000;
                this.actors[this.selectedId].health -= 25;
                if (this.actors[this.selectedId].type == 13
                    || this.actors[this.selectedId].type == 14) {
                  this.actors[this.selectedId].health = 0;
                }
                break;
              case 4:
                this.reloadTimer = 2000;
                this.actors[this.selectedId].health -= 60;
                if (this.actors[this.selectedId].type == 11) {
                  this.actors[this.selectedId].health -= 90;
                }
                break;
              case 5:
                this.reloadTimer = 500;
                this.actors[this.selectedId].health -= 20;
                break;
              case 6:
                this.reloadTimer = 5000;
                this.actors[this.selectedId].health -= 250;
                break;
              case 7:
                this.reloadTimer = 750;
                this.actors[this.selectedId].health -= 60;
                break;
              case 8:
                this.reloadTimer = 500;
                this.actors[this.selectedId].health -= 45;
                break;
              default:
                break;
            }

            // A kill clears the highlight; a lock becomes -2 and lockOn is cleared, so the next
            // highlight picked is locked again by the -2 rule.
            if (this.actors[this.selectedId].health <= 0) {
              this.selectedId = -1;
              if (this.lockOn) {
                this.targetId = -2;
                this.lockOn = false;
              } else {
                this.targetId = -1;
              }
            }

            // An empty magazine drops the on-foot weapon, so the HUD and the fire key see no
            // weapon.
            if (this.magazine == 0) {
              this.weaponType = -1;
            }
          }
        }

        // The bomb deals 100 to the highlighted enemy and plays the effect at its position. If that
        // enemy was lost earlier in this tick (killed or out of view), the bomb hits nothing.
        this.meleeReady &= this.selectedId >= 0;
        if (this.meleeReady) {
          this.meleeReady = false;
          this.fxTimer = 0;
          this.fxX = this.actors[this.selectedId].posX;
          this.fxY = this.actors[this.selectedId].posY;
          this.actors[this.selectedId].health -= 100;
          if (this.actors[this.selectedId].health <= 0) {
            this.actors[this.selectedId].animTick = 0;
            this.selectedId = -1;
            if (this.lockOn) {
              this.targetId = -2;
              this.lockOn = false;
            } else {
              this.targetId = -1;
            }
          }
        }

        // Steps the effect frame every 200; after frame 2 the effect ends with fxTimer -1.
        if (this.fxTimer >= 0) {
          this.fxTimer += this.frameTime();
          if (this.fxTimer > 200) {
            this.fxTimer -= 200;
            ++this.fxFrame;
            if (this.fxFrame > 2) {
              this.fxFrame = 0;
              this.fxTimer = -1;
            }
          }
        }

        // Steps the impact frame every 150; after frame 2 it ends with hitTimer -1.
        if (this.hitTimer >= 0) {
          this.hitTimer += this.frameTime();
          if (this.hitTimer > 150) {
            this.hitTimer -= 150;
            ++this.hitFrame;
            if (this.hitFrame > 2) {
              this.hitFrame = 0;
              this.hitTimer = -1;
            }
          }
        }

        for (int i = 0; i < this.actorCount; ++i) {
          PathWalker actor = this.actors[i];
          if (actor != null && actor.state != 4) {
            // While bossMode is set, every actor except type 16 is set to zero health on each
            // tick. This sends them through the normal death handling.
            if (this.bossMode && actor.type != 16) {
              actor.health = 0;
            }

            // animTick grows for every actor that is not gone, dying ones included, which times
            // the 500 of the dying state.
            actor.animTick += this.frameTime();
            if (actor.state == 3) {
              // Actor is dying
              if (actor.animTick > 500) {
                actor.state = 4; // Actor gone
                // A finished death leaves a drop worth pathBuffer[0] near the actor's top, shifted
                // by -1 to 1 pixel, if fewer than 20 drops exist.
                if (actor.pathBuffer[0] > 0
                    && this.dropCount < this.dropAge.length) {
                  this.dropAge[this.dropCount] = 0;
                  this.dropX[this.dropCount] = actor.posX + this.randomRange(
                      -1, 1);
                  this.dropY[this.dropCount] =
                      actor.getTop() + this.randomRange(-1, 1);
                  this.dropActive[this.dropCount] = true;
                  this.dropValue[this.dropCount] = actor.pathBuffer[0];
                  ++this.dropCount;
                }

                // type 4 actors are counted in enemyCount while alive.
                if (actor.type == 4) {
                  --this.enemyCount;
                }
              }

              // When a type 1 actor dies, dying type 1 entries are removed from effects so they
              // stop blocking walkers.
              if (actor.type == 1) {
                for (int j = 0; j < this.effectCount; ++j) {
                  if (this.effects[j] != null
                      && this.effects[j].state == 3) {
                    this.effects[j] = null;
                  }
                }
              }
            } else if (actor.health <= 0) {
              switch (actor.type) {
                // Types 0 and 1 die on their dying frame pathBuffer[3] without an explosion; 13
                // and 14 switch to sprite 25; other types explode at their position.
                case 0:
                case 1:
                  actor.state = 3;
                  actor.frame = actor.pathBuffer[3];
                  actor.animTick = 0;
                  break;
                case 13:
                case 14:
                  actor.state = 3;
                  actor.spriteId = 25;
                  actor.frame = 0;
                  actor.animTick = 0;
                  break;
                case 16:
                  // The boss death runs over phases counted in ticks with zero health: a smoke
                  // puff every 6th phase, first walking forward through bossPattern (phases 6 to
                  // 36) and then back (42 to 78), with bossMode set at 40. Phases 80 to 160 only
                  // count, then the boss dies and the message of texts[44] opens. Visibility is
                  // cleared on each phase so the boss cannot stay targeted.
                  if (this.bossPhase < 80) {
                    ++this.bossPhase;
                    this.visibleCount = 0;
                    this.targetId = -1;
                    this.selectedId = -1;
                    if (this.bossPhase % 6 == 0) {
                      if (this.bossPhase < 40) {
                        this.spawnSmoke(
                            actor.posX + this.bossPattern[this.bossPatternIdx]
                                - 10,
                            actor.posY
                                - this.bossPattern[this.bossPatternIdx + 1]
                                - 20
                        );
                        this.bossPatternIdx += 2;
                      } else {
                        int smokeOffset;
                        // In the backward half, an x offset of 0 is replaced with 43 and 43 with
                        // 0.
                        if (this.bossPattern[this.bossPatternIdx] == 0) {
                          smokeOffset = 43;
                        } else {
                          smokeOffset = this.bossPattern[this.bossPatternIdx] == 43 ?
                              0 : this.bossPattern[this.bossPatternIdx];
                        }

                        this.spawnSmoke(
                            actor.posX + smokeOffset - 10,
                            actor.posY
                                - this.bossPattern[this.bossPatternIdx + 1]
                                - 20
                        );
                        this.bossPatternIdx -= 2;
                      }
                    }

                    if (this.bossPhase == 40) {
                      this.bossMode = true;
                    }
                    break;
                  }

                  if (this.bossPhase < 160) {
                    ++this.bossPhase;
                    break;
                  }

                  actor.state = 3;
                  this.screenState = 7;
                  this.currentMessage = GameText.texts[44];
                  break;
                default:
                  actor.state = 3;
                  this.spawnExplosion(actor.posX, actor.posY);
                  actor.frame = actor.pathBuffer[3];
                  actor.animTick = 0;
              }
            } else {
              // Actor updates
              if (!actor.active || actor.state == 11) {
                switch (actor.type) {
                  case 0:
                  case 4:
                    if (actor.path == null) {
                      // Without a path, a walker waits until actionTimer reaches 2000, then
                      // searches a path to the player and restarts the wait at 0 to 1500. A pause
                      // happens only when the sum lands exactly on 1000.
                      if (actor.actionTimer >= 2000) {
                        actor.clearPath();
                        this.findPath(
                            actor.posX, actor.posY, this.playerX,
                            this.playerY, i
                        );
                        actor.actionTimer = this.randomRange(0, 1500);
                      } else if (actor.actionTimer == 1000) {
                        actor.pause(20);
                        actor.actionTimer += this.frameTime();
                      } else {
                        actor.actionTimer += this.frameTime();
                      }
                      break;
                    }

                    if (actor.active && actor.path != null) {
                      actor.clearPath();
                    }

                    // A walker inside the box around any type 1 actor (its width plus 5 on each
                    // side, and its height above posY) loses its path.
                    for (int j = 0; j < this.effectCount; ++j) {
                      if (this.effects[j] != null && isInRect(
                          actor.posX, actor.posY,
                          this.effects[j].posX
                              - (this.effects[j].width >> 1) - 5,
                          this.effects[j].posY - this.effects[j].height,
                          this.effects[j].width + 10, this.effects[j].height
                      )) {
                        actor.clearPath();
                      }
                    }
                    break;
                  case 1:
                    // type 1 state: pathBuffer[10] is the phase (0 idle, 1 recovering after a
                    // hit, 2 diving), [9] a timer, [8] the dive distance, [5] the home x, and [11]
                    // the offset of the image drawn below it. Recovery lasts 500, after which the
                    // phase returns to 0.
                    if (actor.pathBuffer[10] == 1) {
                      actor.pathBuffer[9] += this.frameTime();
                      if (actor.pathBuffer[9] > 500) {
                        actor.pathBuffer[9] = 0;
                        actor.pathBuffer[11] = 28;
                        actor.pathBuffer[10] = 0;
                      }
                    } else if (actor.pathBuffer[9] > 0) {
                      if (actor.pathBuffer[9] >= 2000) {
                        if (actor.pathBuffer[8] > 50) {
                          if (actor.pathBuffer[8] > 100) {
                            actor.pathBuffer[8] = 0;
                            actor.pathBuffer[9] = 0;
                            actor.pathBuffer[10] = 0;
                            break;
                          }

                          actor.posY -= 5;
                          actor.pathBuffer[8] += 4;
                          actor.posX = actor.posX > actor.pathBuffer[5]
                              ? actor.posX - 2 : actor.posX + 2;
                          if (actor.pathBuffer[8] < 600) {
                            actor.frame = 3;
                          }
                          break;
                        }

                        actor.pathBuffer[10] = 2;
                        actor.posY += 5;
                        actor.pathBuffer[8] += 4;
                        actor.posX = actor.posX > this.playerX
                            ? actor.posX - 2 : actor.posX + 2;
                        if (actor.pathBuffer[8] > 40) {
                          actor.frame = 2;
                        }
                        break;
                      }

                      actor.pathBuffer[9] += this.frameTime();
                    } else if (this.playerX > actor.posX
                        - (actor.width >> 1)
                        && this.playerX < actor.posX
                        - (actor.width >> 1) + actor.width
                        && this.playerY > actor.posY
                        && this.playerY < actor.posY + 80 + actor.height) {
                      actor.pathBuffer[9] = 1;
                    }
                    break;
                  case 2:
                  case 3:
                    // type 2 and 3 stay on their first frame for 1000, then play their
                    // animation once and vanish. One with health 1 leaves an type 4 behind.
                    actor.actionTimer += this.frameTime();
                    if (actor.actionTimer > 1000) {
                      if (actor.frame >= actor.pathBuffer[4] - 1) {
                        if (actor.health == 1) {
                          this.spawnActor(actor.posX, actor.posY, (byte) 4);
                        }

                        actor.health = 0;
                        actor.state = 4;
                      }
                    } else {
                      actor.frame = 0;
                      actor.animTick = 0;
                    }
                    break;
                  case 6:
                    // type 6 keeps up to four type 0 children, whose slot indices are held
                    // in pathBuffer[5..8] (-1 means empty). A slot is refilled when it is empty or
                    // its child is dead and gone. Only the first spawn waits the full spawnDelay:
                    // subtracting a fixed 4000 puts each later spawn 4000 after the previous one,
                    // whatever the delay.
                    actor.actionTimer += this.frameTime();
                    if (actor.actionTimer > this.spawnDelay) {
                      for (int j = 0; j < 4; ++j) {
                        if (actor.pathBuffer[5 + j] < 0 || this.actors[actor
                            .pathBuffer[5 + j]].health <= 0
                            && this.actors[actor.pathBuffer[5 + j]].state
                            == 4) {
                          actor.pathBuffer[5 + j] = this.spawnActor(
                              actor.posX, actor.posY,
                              (byte) 0
                          );
                          break;
                        }
                      }

                      actor.actionTimer -= 4000;
                    }
                    break;
                  case 7: {
                    // type 7 moves vertically by pathBuffer[5] pixels a tick (4 at spawn, then
                    // plus or minus 1). It turns at the top bound and at cameraMaxX from the
                    // painted viewport. With a negative cameraY, the top bound is -cameraY.
                    int nextY = actor.posY + actor.pathBuffer[5];
                    if (this.cameraY < 0) {
                      if (actor.pathBuffer[5] > 0) {
                        if (nextY <= this.cameraMaxX) {
                          actor.posY = nextY;
                        } else {
                          actor.pathBuffer[5] = -1;
                        }
                      } else if (nextY >= this.cameraY * -1) {
                        actor.posY = nextY;
                      } else {
                        actor.pathBuffer[5] = 1;
                      }
                    } else if (actor.pathBuffer[5] > 0) {
                      if (nextY <= this.cameraMaxX) {
                        actor.posY = nextY;
                      } else {
                        actor.pathBuffer[5] = -1;
                      }
                    } else if (nextY >= 0) {
                      actor.posY = nextY;
                    } else {
                      actor.pathBuffer[5] = 1;
                    }
                    break;
                  }
                  case 8:
                    // type 8 keeps up to four type 7 children, refilled every 3000 in the
                    // same way as type 6.
                    actor.actionTimer += this.frameTime();
                    if (actor.actionTimer > 3000) {
                      for (int j = 0; j < 4; ++j) {
                        if (actor.pathBuffer[5 + j] < 0 || this.actors[actor
                            .pathBuffer[5 + j]].health <= 0
                            && this.actors[actor.pathBuffer[5 + j]].state
                            == 4) {
                          actor.pathBuffer[5 + j] = this.spawnActor(
                              actor.posX, actor.posY,
                              (byte) 7
                          );
                          break;
                        }
                      }

                      actor.actionTimer -= 3000;
                    }
                    break;
                  case 9:
                    // Every 6000, type 9 switches to its 6-frame animation. When that ends, it
                    // goes back to 3 frames and drops five type 10 within 30 pixels of the
                    // player.
                    actor.actionTimer += this.frameTime();
                    if (actor.actionTimer > 6000) {
                      actor.actionTimer -= 6000;
                      actor.pathBuffer[4] = 6;
                    }

                    if (actor.pathBuffer[4] == 6
                        && actor.frame >= actor.pathBuffer[4] - 1) {
                      actor.pathBuffer[4] = 3;

                      for (int j = 0; j < 5; ++j) {
                        this.spawnActor(
                            this.playerX + this.randomRange(-30, 30),
                            this.playerY + this.randomRange(-30, 30), (byte) 10
                        );
                      }
                    }
                    break;
                  case 10:
                    // type 10 holds frame 0, which is harmless, for its first 2000, then plays
                    // once and vanishes.
                    actor.actionTimer += this.frameTime();
                    if (actor.actionTimer >= 2000) {
                      if (actor.frame >= actor.pathBuffer[4] - 1) {
                        actor.health = 0;
                        actor.state = 4;
                      }
                    } else {
                      actor.frame = 0;
                      actor.animTick = 0;
                    }
                    break;
                  case 11:
                    // type 11 in state 11 goes off when the player comes within 25 pixels of its
                    // box. It loses its health, costs 200 ride health when riding or 80 health on
                    // foot, and plays sprite 23 for 4 frames before vanishing. Until then it keeps
                    // up to two type 12 children, refilled every 3000.
                    if (actor.health > 0) {
                      if (isInRect(
                          this.playerX, this.playerY - 10,
                          actor.posX - (actor.width >> 1) - 25,
                          actor.posY - actor.height - 25,
                          actor.width + 50,
                          actor.height + 50
                      ) && actor.state == 11) {
                        actor.health = 0;
                        this.flashTimer = 1;
                        if (!GameText.debugMode) {
                          if (this.modeFlag == 0) {
                            this.rideHealth -= 200;
                          } else {
                            this.healthPool -= 80;
                          }
                        }

                        actor.spriteId = 23;
                        actor.pathBuffer[4] = 4;
                        actor.frame = 0;
                      }

                      actor.actionTimer += this.frameTime();
                      if (actor.actionTimer > 3000) {
                        for (int j = 0; j < 2; ++j) {
                          if (actor.pathBuffer[5 + j] < 0
                              || this.actors[actor.pathBuffer[5 + j]].health
                              <= 0
                              && this.actors[actor.pathBuffer[5 + j]].state
                              == 4) {
                            actor.pathBuffer[5 + j] = this.spawnActor(
                                actor.posX, actor.posY,
                                (byte) 12
                            );
                            break;
                          }
                        }

                        actor.actionTimer -= 3000;
                      }
                    }

                    if (actor.spriteId == 23
                        && actor.frame >= actor.pathBuffer[4] - 1) {
                      actor.state = 4;
                    }
                    break;
                  case 12:
                    // type 12 moves one pixel per axis towards the player each tick. Under 20
                    // health it switches to sprite 13 and vanishes after frame 2.
                    if (actor.health < 20) {
                      if (actor.spriteId != 13) {
                        actor.spriteId = 13;
                        actor.frame = 0;
                      } else if (actor.frame >= 2) {
                        actor.health = 0;
                        actor.state = 4;
                      }
                    } else {
                      actor.posX = actor.posX > this.playerX
                          ? actor.posX - 1 : actor.posX + 1;
                      actor.posY = actor.posY > this.playerY
                          ? actor.posY - 1 : actor.posY + 1;
                    }
                    break;
                  case 13:
                  case 14:
                    // type 13 and 14 within 30 pixels of their box stop, face the player and hit
                    // once per cooldown. 13 costs 15 ride health or health; 14 costs 100 ride
                    // health or 40 health and plays the effect on the player. Further away, they
                    // look for a new path every 500 to 2000.
                    if (isInRect(
                        this.playerX, this.playerY - 10,
                        actor.posX - (actor.width >> 1) - 30,
                        actor.posY - actor.height - 30, actor.width + 60,
                        actor.height + 60
                    )) {
                      actor.clearPath();
                      actor.direction = directionBetween(
                          actor.posX, actor.posY, this.playerX, this.playerY
                      );
                      if (actor.pathBuffer[1] == 0) {
                        if (actor.type == 14) {
                          this.fxTimer = 1;
                          this.fxX = this.playerX;
                          this.fxY = this.playerY;
                        }

                        this.flashTimer = 1;
                        actor.pathBuffer[1] = 1;
                        if (!GameText.debugMode) {
                          if (this.modeFlag == 0) {
                            if (actor.type == 13) {
                              this.rideHealth -= 15;
                            } else if (actor.type == 14) {
                              this.rideHealth -= 100;
                            }
                          } else if (actor.type == 13) {
                            this.healthPool -= 15;
                          } else if (actor.type == 14) {
                            this.healthPool -= 40;
                          }
                        }
                      }
                    } else if (actor.actionTimer >= 2000) {
                      actor.clearPath();
                      this.findPath(
                          actor.posX, actor.posY, this.playerX,
                          this.playerY, i
                      );
                      actor.actionTimer = this.randomRange(0, 1500);
                    } else {
                      actor.actionTimer += this.frameTime();
                    }

                    if (actor.active && actor.path != null) {
                      actor.clearPath();
                    }
                    break;
                  case 16:
                    // Copies the boss position for render's boss drawing.
                    this.bossX = this.actors[this.bossId].posX;
                    this.bossY = this.actors[this.bossId].posY;
                    actor.actionTimer += this.frameTime();
                    if (actor.health > 400) {
                      if (actor.actionTimer > actor.pathBuffer[5]) {
                        if (actor.health > 600) {
                          // Above 600 health, each attack places one type 17 where the player
                          // stood at the previous attack, then stores the current spot. The first
                          // attack only stores the spot. The threshold rises by 1000 and
                          // actionTimer is not reset, so attacks come at 5000, 6000, 7000 and so
                          // on.
                          if (this.lastHit[0] != -1) {
                            this.spawnActor(this.lastHit[0], this.lastHit[1], (byte) 17);
                          }

                          this.lastHit[0] = this.playerX;
                          this.lastHit[1] = this.playerY;
                          actor.pathBuffer[5] += 1000;
                        } else {
                          // Between 401 and 600 health, each attack spawns five type 17 around the
                          // player: four at the corners 26 across and 40 up or down, one on the
                          // player. The threshold grows by 4000 and past 10000 resets to 5000 with
                          // the timer. Example: attacks at 5000 and 9000, then the cycle restarts.
                          this.spawnActor(
                              this.playerX + 26,
                              this.playerY - 40, (byte) 17
                          );
                          this.spawnActor(
                              this.playerX + 26, this.playerY + 40, (byte) 17
                          );
                          this.spawnActor(
                              this.playerX - 26,
                              this.playerY - 40, (byte) 17
                          );
                          this.spawnActor(
                              this.playerX - 26, this.playerY + 40, (byte) 17
                          );
                          this.spawnActor(this.playerX, this.playerY, (byte) 17);
                          actor.pathBuffer[5] += 4000;
                          if (actor.pathBuffer[5] > 10000) {
                            actor.pathBuffer[5] = 5000;
                            actor.actionTimer = 0;
                          }
                        }
                      }
                    } else {
                      // At 400 or less, a volley of three type 17 lands in a row on the player
                      // once the timer passes 5000 and again when it passes 10000 and resets, so a
                      // volley comes every 5000.
                      boolean volley = false;
                      if (actor.actionTimer > 10000) {
                        actor.actionTimer = 0;
                        volley = true;
                        actor.pathBuffer[7] = 0;
                      }

                      if (actor.actionTimer > 5000
                          && actor.pathBuffer[7] <= 0) {
                        ++actor.pathBuffer[7];
                        volley = true;
                      }

                      if (volley) {
                        this.spawnActor(
                            this.playerX - 16,
                            this.playerY, (byte) 17
                        );
                        this.spawnActor(this.playerX, this.playerY, (byte) 17);
                        this.spawnActor(
                            this.playerX + 16,
                            this.playerY, (byte) 17
                        );
                      }
                    }
                    break;
                  case 17:
                    // type 17 lasts 4000 and then vanishes.
                    actor.actionTimer += this.frameTime();
                    if (actor.actionTimer > 4000) {
                      actor.health = 0;
                      actor.state = 4;
                    }
                    break;
                  case 18:
                    // type 18 heals the boss by 5 every 1000 of frame time. It removes itself
                    // once the boss is back above 400, and dies at once when there is no boss.
                    if (this.bossId < 0) {
                      actor.health = 0;
                    } else {
                      actor.actionTimer += this.frameTime();
                      if (actor.actionTimer > 1000) {
                        this.actors[this.bossId].health += 5;
                        if (this.actors[this.bossId].health > 400) {
                          actor.health = 0;
                          actor.state = 4;
                          this.actors[this.bossId].pathBuffer[6] = -1;
                        }

                        actor.actionTimer -= 1000;
                      }
                    }
                    break;
                  default:
                    break;
                }
              }

              // update runs for every living actor that is not dying, whether or not its behaviour
              // ran above.
              actor.update();

              // Contact uses a box of the actor's width plus 5 on each side and its height above
              // posY, tested with the player point 10 pixels above the feet. pathBuffer[1] at 0 or
              // less means ready; a hit sets it and flashes even for types that deal no damage.
              int damage = 0;
              if (actor.pathBuffer[1] <= 0
                  && isInRect(
                  this.playerX, this.playerY - 10,
                  actor.posX - (actor.width >> 1) - 5,
                  actor.posY - actor.height, actor.width + 10,
                  actor.height
              )) {
                this.flashTimer = 1;
                actor.pathBuffer[1] = 1;
                if (actor.type == 0 || actor.type == 4) {
                  damage = 20;
                } else if (actor.type == 1) {
                  // type 1: first contact while idle deals 60 and starts recovery, contact
                  // during a dive deals 40, and otherwise there is no damage.
                  if (actor.pathBuffer[10] == 0) {
                    actor.pathBuffer[10] = 1;
                    actor.pathBuffer[11] = 28;
                    damage = 60;
                  } else if (actor.pathBuffer[10] == 2) {
                    damage = 40;
                  }
                } else if (actor.type == 2) {
                  damage = 30;
                } else if (actor.type == 10) {
                  // type 10 and 17 do no harm on frame 0, and the cooldown is undone so contact
                  // is tested again next tick.
                  if (actor.frame == 0) {
                    this.flashTimer = 0;
                    actor.pathBuffer[1] = 0;
                  } else {
                    damage = 30;
                  }
                } else if (actor.type == 12) {
                  // type 12 drains one energy or shield and sets the cooldown to 200, so the next
                  // drain comes after 800 more.
                  if (this.modeFlag == 0) {
                    --this.rideEnergy;
                  } else {
                    --this.shieldPool;
                  }

                  actor.pathBuffer[1] = 200;
                } else if (actor.type == 13) {
                  // type 13 deals no contact damage; it hurts only through its ranged attack.
                  this.flashTimer = 0;
                  actor.pathBuffer[1] = 0;
                } else if (actor.type == 17) {
                  if (actor.frame == 0) {
                    this.flashTimer = 0;
                    actor.pathBuffer[1] = 0;
                  } else {
                    damage = 20;
                  }
                }
              }

              // Damage goes to ride health while riding and to health on foot. Setting
              // GameText.debugMode disables it.
              if (!GameText.debugMode) {
                if (this.modeFlag == 0) {
                  this.rideHealth -= damage;
                } else {
                  this.healthPool -= damage;
                }
              }

              // The cooldown then grows by frame time and clears after passing 1000, so one actor
              // hurts at most about once per 1000.
              if (actor.pathBuffer[1] > 0) {
                actor.pathBuffer[1] += this.frameTime();
              }

              if (actor.pathBuffer[1] > 1000) {
                actor.pathBuffer[1] = 0;
              }

              switch (actor.type) {
                case 1:
                  // type 1 animates only while idle, looping over pathBuffer[4] frames, or
                  // while diving, on frames 2 and 3.
                  if (actor.animTick > actor.pathBuffer[2]) {
                    actor.animTick -= actor.pathBuffer[2];
                    if (actor.pathBuffer[10] == 0) {
                      ++actor.frame;
                      if (actor.frame >= actor.pathBuffer[4]) {
                        actor.frame = 0;
                      }

                      ++actor.pathBuffer[11];
                      if (actor.pathBuffer[11] > 30) {
                        actor.pathBuffer[11] -= 2;
                      }
                    } else if (actor.pathBuffer[10] == 2) {
                      ++actor.frame;
                      if (actor.frame > 3) {
                        actor.frame = 2;
                      }
                    }
                  }
                  break;
                case 7:
                  // type 7 shows frames 2 and 3 while moving up, and 0 and 1 while moving down.
                  if (actor.animTick > actor.pathBuffer[2]) {
                    actor.animTick -= actor.pathBuffer[2];
                    if (actor.pathBuffer[5] < 0) {
                      ++actor.frame;
                      if (actor.frame >= 4) {
                        actor.frame = 2;
                      }
                    } else {
                      ++actor.frame;
                      if (actor.frame >= 2) {
                        actor.frame = 0;
                      }
                    }
                  }
                  break;
                case 13:
                case 14:
                  // Type 13 and 14 face along their movement since the last tick: the previous
                  // position is in pathBuffer[5] and [6]. Example: dx -3 and dy 0 give direction
                  // 7. They animate two frames only while on a path.
                  if (actor.path != null) {
                    int dx = actor.posX - actor.pathBuffer[5];
                    int dy = actor.posY - actor.pathBuffer[6];
                    actor.pathBuffer[5] = actor.posX;
                    actor.pathBuffer[6] = actor.posY;
                    if (dx == 0 && dy > 0) {
                      actor.direction = 5;
                    } else if (dx < 0 && dy > 0) {
                      actor.direction = 6;
                    } else if (dx < 0 && dy == 0) {
                      actor.direction = 7;
                    } else if (dx < 0 && dy < 0) {
                      actor.direction = 8;
                    } else if (dx == 0 && dy < 0) {
                      actor.direction = 0;
                    } else if (dx > 0 && dy < 0) {
                      actor.direction = 1;
                    } else if (dx > 0 && dy == 0) {
                      actor.direction = 3;
                    } else if (dx > 0 && dy > 0) {
                      actor.direction = 4;
                    }

                    if (actor.animTick > actor.pathBuffer[2]) {
                      actor.animTick = 0;
                      ++actor.frame;
                      if (actor.frame > 1) {
                        actor.frame = 0;
                      }
                    }
                  }
                  break;
                case 16:
                  // The boss adds frame time to animTick a second time here, so its bob cycle runs
                  // twice as fast as the time it adds once. Above 400 frame 1 shows; below 400
                  // frame 0; bossDir steps 1, 2, -1, -2.
                  actor.animTick += this.frameTime();
                  if (actor.animTick > 400) {
                    if (this.bossDir == 1 && actor.animTick > 600) {
                      this.bossDir = 2;
                    } else if (this.bossDir == 2 && actor.animTick > 800) {
                      this.bossDir = -1;
                    } else if (this.bossDir == -1 && actor.animTick > 1000) {
                      actor.animTick = 0;
                    }

                    actor.frame = 1;
                  } else if (actor.animTick < 400) {
                    if (this.bossDir == -1 && actor.animTick > 200) {
                      this.bossDir = -2;
                    } else if (this.bossDir == -2) {
                      this.bossDir = 1;
                    }

                    actor.frame = 0;
                  }

                  // A positive pathBuffer[8], started by a type 17 spawn, grows by frame time and
                  // clears after 1000; while it is set, bossDir stays at 1 and render draws the
                  // overlay.
                  if (actor.pathBuffer[8] > 0) {
                    actor.pathBuffer[8] += this.frameTime();
                    if (actor.pathBuffer[8] > 1000) {
                      actor.pathBuffer[8] = 0;
                    }

                    this.bossDir = 1;
                  }
                  break;
                case 17:
                  // type 17 plays its animation once and holds the last frame.
                  if (actor.animTick > actor.pathBuffer[2]) {
                    ++actor.frame;
                    actor.animTick -= actor.pathBuffer[2];
                    if (actor.frame >= actor.pathBuffer[4]) {
                      actor.frame = actor.pathBuffer[4] - 1;
                    }
                  }
                  break;
                default:
                  if (actor.animTick > actor.pathBuffer[2]) {
                    actor.animTick -= actor.pathBuffer[2];
                    ++actor.frame;
                    if (actor.frame >= actor.pathBuffer[4]) {
                      actor.frame = 0;
                    }
                  }
              }
            }
          }
        }

        // The three overlay steps last 150, 150 and 200.
        if (this.flashTimer > 0) {
          this.flashTimer += this.frameTime();
          if (this.flashTimer > 500) {
            this.flashTimer = 0;
          }

          if (this.flashTimer < 150) {
            this.facingFrame = 0;
            this.facingFrame2 = 0;
          } else if (this.flashTimer < 300) {
            this.facingFrame = 1;
            this.facingFrame2 = 1;
          } else {
            this.facingFrame = 2;
            this.facingFrame2 = 0;
          }
        }
        break;
      }
      case 7:
        this.pausedMenu = false;
        // PS and PE messages wait for the camera instead of a key.
        if (this.messageTag.equals("PS") || this.messageTag.equals("PE")) {
          this.pausedMenu = true;
        }

        // When the camera target is on screen, the segment ends: messageBody null makes the next
        // render parse the next segment, and a finished script ("-") marks the note and returns to
        // play.
        if (this.pausedMenu && this.cameraTargetX > this.cameraX
            && this.cameraTargetX < this.cameraX + canvasWidth
            && this.cameraTargetY > this.cameraY && this.cameraTargetY
            < this.cameraY + canvasHeight) {
          this.messageBody = null;
          if (this.messageScript.startsWith("-")) {
            this.messageScript = null;
            this.scrollSpeed = 3;
            this.screenState = 6;
            this.mapNotes[this.selectedLine] =
                "-" + this.mapNotes[this.selectedLine];
            this.currentMessage = null;
          }
        }

        // Key press version of the same step for messages that do not wait for the camera.
        if (this.isPressed(16) && !this.pausedMenu) {
          this.messageBody = null;
          if (this.messageScript.startsWith("-")) {
            this.messageScript = null;
            this.scrollSpeed = 3;
            this.screenState = 6;
            this.mapNotes[this.selectedLine] =
                "-" + this.mapNotes[this.selectedLine];
            this.currentMessage = null;
          }
        }

        // The camera keeps easing during messages, so a PS tag can pan away from the player and PE
        // back. Here the horizontal clamp applies whatever the map width.
        if (this.cameraX > this.cameraTargetX - centerX) {
          this.cameraX -= this.scrollSpeed;
          if (this.cameraX < 0) {
            this.cameraX = 0;
          }
        }

        if (this.cameraX < this.cameraTargetX - centerX) {
          this.cameraX += this.scrollSpeed;
          if (this.cameraX > this.tileMap.getMapWidth(TileMap.pixelMode)
              - canvasWidth) {
            this.cameraX = this.tileMap.getMapWidth(TileMap.pixelMode)
                - canvasWidth;
          }
        }

        if (this.cameraY > this.cameraTargetY - centerY) {
          this.cameraY -= this.scrollSpeed;
          if (this.cameraY < 0) {
            this.cameraY = 0;
          }
        }

        if (this.cameraY < this.cameraTargetY - centerY) {
          this.cameraY += this.scrollSpeed;
          if (this.cameraY
              > this.tileMap.getMapHeight(TileMap.pixelMode) - canvasHeight) {
            this.cameraY = this.tileMap.getMapHeight(TileMap.pixelMode)
                - canvasHeight;
          }
        }
        break;
      case 8:
        // Left or right toggle the dialog choice.
        if (this.isPressed(4) || this.isPressed(8)) {
          this.menuFocus = (byte) (this.menuFocus == 0 ? 1 : 0);
        }

        if (this.isPressed(704659472)) {
          if (this.menuFocus == 0) {
            // Accepting marks the pickup as taken (state 2) and applies its type.
            this.activeActor.state = 2;
            this.activeActor.frame = this.activeActor.width;
            switch (this.activeActor.type) {
              case 0:
                // Example at difficulty 0: a bomb box gives 7, or 5 on stage 8; bombs are capped
                // at 99.
                this.bombs += GameText.stage == 8 ?
                    pickByDifficulty(5, 3, 2) :
                    pickByDifficulty(7, 5, 3);
                if (this.bombs > 99) {
                  this.bombs = 99;
                }
                break;
              case 1:
                if (this.weaponType == 1) {
                  // Same weapon type adds to the magazine, another type replaces it; cap 99.
                  // Example: two easy type 1 boxes give 20 shots.
                  this.magazine += pickByDifficulty(10, 7, 5);
                } else {
                  this.weaponType = 1;
                  this.magazine = pickByDifficulty(10, 7, 5);
                }

                if (this.magazine > 99) {
                  this.magazine = 99;
                }
                break;
              case 2:
                if (this.weaponType == 2) {
                  this.magazine += pickByDifficulty(50, 40, 30);
                } else {
                  this.weaponType = 2;
                  this.magazine = pickByDifficulty(50, 40, 30);
                }

                if (this.magazine > 99) {
                  this.magazine = 99;
                }
                break;
              case 3:
                if (this.weaponType == 3) {
                  this.magazine += pickByDifficulty(30, 20, 10);
                } else {
                  this.weaponType = 3;
                  this.magazine = pickByDifficulty(30, 20, 10);
                }

                if (this.magazine > 99) {
                  this.magazine = 99;
                }
                break;
              case 4:
                if (this.weaponType == 4) {
                  this.magazine += pickByDifficulty(30, 20, 10);
                } else {
                  this.weaponType = 4;
                  this.magazine = pickByDifficulty(30, 20, 10);
                }

                if (this.magazine > 99) {
                  this.magazine = 99;
                }
                break;
              case 5:
                if (this.weaponType == 5) {
                  this.magazine += pickByDifficulty(120, 100, 80);
                } else {
                  this.weaponType = 5;
                  this.magazine = pickByDifficulty(120, 100, 80);
                }

                if (this.magazine > 99) {
                  this.magazine = 99;
                }
                break;
              // Accepting a type 12 box raises dialogueCount toward 0 and sets levelDone.
              case 12:
                this.dialogueCount++;
                this.levelDone = true;
                break;
              case 13:
                // Boarding the ride: modeFlag 0, the player 10 pixels lower, health and shield
                // refilled, and a held weapon of type 6, 7 or 8 moved into the ride weapon, its
                // magazine added to ammo.
                this.modeFlag = 0;
                this.playerY += 10;
                this.healthPool = 100;
                this.shieldPool = 800;
                boolean weaponAdded = false;

                switch (this.weaponType) {
                  case 6:
                    weaponAdded = true;
                    if (this.weaponSlot == 6) {
                      this.ammo += this.magazine;
                    } else {
                      this.weaponSlot = 6;
                      this.ammo += this.magazine;
                    }
                    break;
                  case 7:
                    weaponAdded = true;
                    if (this.weaponSlot == 7) {
                      this.ammo += this.magazine;
                    } else {
                      this.weaponSlot = 7;
                      this.ammo += this.magazine;
                    }
                    break;
                  case 8:
                    weaponAdded = true;
                    if (this.weaponSlot == 8) {
                      this.ammo += this.magazine;
                    } else {
                      this.weaponSlot = 8;
                      this.ammo += this.magazine;
                    }
                }

                if (weaponAdded) {
                  this.weaponType = -1;
                  this.magazine = 0;
                }
                break;
              case 14:
                if (this.weaponType == 6) {
                  this.magazine += pickByDifficulty(15, 10, 5);
                } else {
                  this.weaponType = 6;
                  this.magazine = pickByDifficulty(15, 10, 5);
                }

                if (this.magazine > 99) {
                  this.magazine = 99;
                }
                break;
              case 15:
                if (this.weaponType == 7) {
                  this.magazine += pickByDifficulty(50, 40, 30);
                } else {
                  this.weaponType = 7;
                  this.magazine = pickByDifficulty(50, 40, 30);
                }

                if (this.magazine > 99) {
                  this.magazine = 99;
                }
                break;
              case 16:
                if (this.weaponType == 8) {
                  this.magazine += pickByDifficulty(70, 60, 50);
                } else {
                  this.weaponType = 8;
                  this.magazine = pickByDifficulty(70, 60, 50);
                }

                if (this.magazine > 99) {
                  this.magazine = 99;
                }
            }
          } else {
            // Declining puts the box back to state 0 with frame 0.
            this.activeActor.state = 0;
            this.activeActor.frame = 0;
          }

          this.screenState = 6;
          this.activeActor = null;
          this.menuFocus = 0;
          return;
        }
        break;
      case 9:
        if (this.isPressed(4) || this.isPressed(8)) {
          this.menuFocus = (byte) (this.menuFocus == 0 ? 1 : 0);
        }

        if (this.isPressed(704659472)) {
          // Yes reloads the current stage through screen 0; no stops the music and returns to the
          // main menu with the menu image set.
          if (this.menuFocus == 0) {
            GameText.stage = GameText.stage;
            GameText.screenState = 1;
            this.mapLoaded = false;
            this.screenState = 0;
          } else {
            this.stopSound();
            GameText.stage = 0;
            this.screenState = 13;
            this.mapLoaded = false;
            this.menuSelect = 0;
            this.loadSet(
                new SpriteTable().sheetNames[0], "img",
                52, 42829
            );
            this.forceTransit = false;
          }
          break;
        }
        break;
      case 10:
        // Any confirm leaves the end screen for the main menu, resetting the stage and loading the
        // menu image set.
        if (this.isPressed(704659472)) {
          this.stopSound();
          GameText.stage = 0;
          this.screenState = 13;
          this.mapLoaded = false;
          this.menuSelect = 0;
          this.loadSet(
              new SpriteTable().sheetNames[0], "img",
              52, 42829
          );
        }
        break;
      case 11:
        // Scrolls like screen 19; confirm goes to the pause menu.
        if (this.isPressed(704659472)) {
          this.screenState = 1;
        }

        if (this.isPressed(335544320)) {
          if (!this.scrollDone) {
            ++this.scrollOffset;
          } else {
            this.scrollOffset = 0;
            this.scrollDone = false;
          }
        }

        if (this.isPressed(1) && this.scrollOffset > 0) {
          --this.scrollOffset;
          this.scrollDone = false;
        }

        if (this.isPressed(2) && !this.scrollDone) {
          ++this.scrollOffset;
        }
        break;
      case 12:
        // The logo shows for two periods of 1500. Then screen 17 opens with its cursor on the
        // current GameText.language.
        if (this.introTimer < 1500) {
          this.introTimer += this.frameTime();
        } else {
          ++this.introPhase;
          if (this.introPhase > 1) {
            this.screenState = 17;
            this.menuSelect = GameText.language;
            this.loadSet(
                new SpriteTable().sheetNames[0], "img",
                52, 42829
            );
          } else {
            this.introTimer -= 1500;
          }
        }
        break;
      case 13:
        // Main menu. startMusic only plays again when the index differs from the one playing,
        // so it goes on across the menus.
        this.startMusic(this.menuMusic, 0, -1);

        if (this.isPressed(704659472)) {
          // Items: 0 stage select; 1 toggles GameText.music between 0 and 1 together with
          // setSoundEnabled; 2 opens screen 16; 3 screen 18; 4 screen 19; 5 screen 20. menuSize 6
          // keeps the cursor within 0 to 5.
          switch (this.menuSelect) {
            case 0:
              this.screenState = 14;
              break;
            case 1:
              GameText.music++;

              if (GameText.music > 1) {
                GameText.music = 0;
              }
              switch (GameText.music) {
                case 0:
                  View.setSoundEnabled(false);
                  stopSound();
                  break;
                case 1:
                  View.setSoundEnabled(true);
                  this.startMusic(this.menuMusic, 0, -1);
              }
              break;
            case 2:
              this.menuSelect = 0;
              this.screenState = 16;
              break;
            case 3:
              this.menuSelect = 0;
              this.scrollOffset = 0;
              this.screenState = 18;
              break;
            case 4:
              this.scrollOffset = 0;
              this.scrollDone = false;
              this.menuSelect = 0;
              this.screenState = 19;
              break;
            case 5:
              this.menuSelect = 0;
              this.screenState = 20;
              break;
            case 6:
              try {
                this.menuSelect = 0;
                this.screenState = 21;
              } catch (Exception e) {
                this.menuSelect = 0;
                this.screenState = 21;
                System.out.println(
                    "Game.midlet.platformRequest Error: " + e);
              }
              break;
            default:
              break;
          }
        }

        if (this.isPressed(4)) {
          --this.menuSelect;
          if (this.menuSelect < 0) {
            this.menuSelect = this.menuSize - 1;
          }
        }

        if (this.isPressed(8)) {
          ++this.menuSelect;
          if (this.menuSelect > this.menuSize - 1) {
            this.menuSelect = 0;
          }
        }

        // The back key opens the exit screen with the cursor on 1, which returns here.
        if (this.isPressed(335544320)) {
          this.screenState = 22;
          this.aboutChoice = 1;
          return;
        }
        break;
      case 14: {
        if (this.isPressed(268435456)) {
          this.screenState = 13;
          this.menuSelect = 0;
        }

        // GameText.stagesUnlocked is the number of stages offered; with GameText.debugMode set,
        // all nine are offered.
        int stageCount = GameText.stagesUnlocked;
        if (GameText.debugMode) {
          stageCount = 9;
        }

        // The cursor skips index 3, stage 4, in both directions. Example: from 2, right gives 3
        // and then 4; from 4, left gives 3 and then 2.
        if (this.isPressed(4)) {
          --this.menuSelect;
          if (this.menuSelect < 0) {
            this.menuSelect = stageCount - 1;
          }

          if (this.menuSelect == 3) {
            --this.menuSelect;
          }
        }

        if (this.isPressed(8)) {
          ++this.menuSelect;
          if (this.menuSelect > stageCount - 1) {
            this.menuSelect = 0;
          }

          if (this.menuSelect == 3) {
            ++this.menuSelect;
          }
        }

        // Index i starts stage i + 1 through screen 0.
        if (this.isPressed(704659472)) {
          this.stopSound();
          GameText.stage = this.menuSelect + 1;
          this.screenState = 0;
          return;
        }
        break;
      }
      case 15:
        // Exit splash: after two periods of 2000, GameText.screenState becomes 2 and
        // setFrameDelay(0) is called.
        if (this.introTimer < 2000) {
          this.introTimer += this.frameTime();
        } else {
          ++this.introPhase;
          if (this.introPhase > 1) {
            GameText.screenState = 2;
            this.setFrameDelay(0);
            return;
          }

          this.introTimer -= 2000;
        }
        break;
      case 16:
        if (this.isPressed(704659472)) {
          // GameText.difficulty, 0 to 2, selects which value pickByDifficulty returns.
          GameText.difficulty = this.menuSelect;
          this.screenState = 13;
        }

        if (this.isPressed(1)) {
          --this.menuSelect;
          if (this.menuSelect < 0) {
            this.menuSelect = 2;
          }
        }

        if (this.isPressed(2)) {
          ++this.menuSelect;
          if (this.menuSelect > 2) {
            this.menuSelect = 0;
          }
        }

        if (this.isPressed(335544320)) {
          this.screenState = 13;
          return;
        }
        break;
      case 17:
        if (this.isPressed(704659472)) {
          // GameText.language, 0 to 4, selects the block of 89 strings that loadText reads.
          GameText.language = this.menuSelect;
          this.loadText();
          this.menuSelect = 0;
          this.screenState = 13;
        }

        if (this.isPressed(1)) {
          --this.menuSelect;
          if (this.menuSelect < 0) {
            this.menuSelect = 4;
          }
        }

        if (this.isPressed(2)) {
          ++this.menuSelect;
          if (this.menuSelect > 4) {
            this.menuSelect = 0;
          }
        }
        break;
      case 18:
        if (this.isPressed(704659472)) {
          this.screenState = 13;
        }

        if (this.isPressed(335544320)) {
          // While the last drawText count is 0 the scroll key returns to the top; otherwise it
          // scrolls one line.
          this.scrollOffset = this.menuCount == 0 ? 0 : this.scrollOffset + 1;
        }

        if (this.isPressed(1) && this.scrollOffset > 0) {
          --this.scrollOffset;
        }

        if (this.isPressed(2) && this.menuCount > 0) {
          ++this.scrollOffset;
        }
        break;
      case 19:
        if (this.isPressed(704659472)) {
          // Help opened from the pause menu returns there, since mapLoaded is true during a stage.
          this.screenState = this.mapLoaded ? (byte) 1 : 13;
        }

        if (this.isPressed(335544320)) {
          if (!this.scrollDone) {
            ++this.scrollOffset;
          } else {
            this.scrollOffset = 0;
            this.scrollDone = false;
          }
        }

        if (this.isPressed(1) && this.scrollOffset > 0) {
          --this.scrollOffset;
          this.scrollDone = false;
        }

        if (this.isPressed(2) && !this.scrollDone) {
          ++this.scrollOffset;
        }
        break;
      case 20:
      case 21:
        if (this.isPressed(335544320)) {
          this.screenState = 13;
          return;
        }
        break;
      case 22:
        // Choice 0 opens the exit splash with its timers zeroed and saves settings; choice 1
        // returns to the main menu.
        if (this.isPressed(704659472)) {
          if (this.aboutChoice == 0) {
            this.screenState = 15;
            this.introTimer = this.introPhase = 0;
            GameText.saveSettings();
          } else {
            this.screenState = 13;
          }
        }

        // Up or down toggle between the two choices.
        if (this.isPressed(1) || this.isPressed(2)) {
          this.aboutChoice = this.aboutChoice == 1 ? 0 : 1;
        }

        if (this.isPressed(335544320)) {
          this.screenState = 13;
          return;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Draws the current screen from state tick left; the play branch also writes back camera,
   * cameraMaxX and the active flags that the next tick reads.
   */
  public final void render(Graphics graphics) {
    switch (this.screenState) {
      case 0:
        this.clearScreen();
        this.drawText(
            GameText.texts[48], centerX, centerY,
            Graphics.HCENTER | Graphics.VCENTER
        );
        return;
      case 1:
        // The pause menu is drawn only while a stage is loaded. soundLabels is indexed by
        // GameText.music, which must stay 0 or 1.
        if (GameText.stage > 0) {
          this.clearScreen();
          String[] soundLabels = new String[]{
              GameText.texts[83], GameText.texts[84]
          };
          String[] items = new String[]{
              GameText.texts[54], soundLabels[GameText.music],
              GameText.texts[86], GameText.texts[55]
          };

          for (int i = 0; i < items.length; ++i) {
            this.drawText(
                items[i], centerX, 35 + i * 16,
                Graphics.HCENTER | Graphics.TOP
            );
            if (this.menuIndex == i) {
              // Transform 2 is the horizontal mirror of the arrow image.
              this.gfx.drawRegion(
                  this.getImage(42), 0, 0, 7, 9,
                  2, 20, 35 + i * 15, Graphics.TOP | Graphics.LEFT
              );
            }
          }
          return;
        }
        break;
      case 6:
      case 7:
      case 8:
      // Screens 6 to 9 all draw the play view; 7, 8 and 9 add their text or dialog over it.
      case 9: {
        this.translate(0, 0);
        if (this.viewport != null) {
          this.viewport = null;
        }

        // paint returns the viewport. The clamped camera position is written back so the next tick
        // follows from where the map was drawn, and [3] becomes the lower bound used by type 7.
        this.viewport = this.tileMap.paint(graphics, this.cameraX, this.cameraY);
        this.cameraX = this.viewport[0];
        this.cameraY = this.viewport[1];
        this.cameraMaxX = this.viewport[3];
        graphics.setClip(0, 0, canvasWidth, canvasHeight);

        // A drop is drawn and collectable only while its tile is not solid.
        for (int i = 0; i < this.dropCount; ++i) {
          byte dropTile = this.tileMap.getTile(
              this.dropX[i] / this.tileW, this.dropY[i] / this.tileH
          );
          if (!TileMap.hasBits(
              this.tileMap.tileFlags[dropTile], this.solidProp
          )) {
            this.dropActive[i] = true;
            graphics.drawImage(
                this.getImage(11), this.dropX[i] - this.cameraX,
                this.dropY[i] - this.cameraY, Graphics.HCENTER | Graphics.VCENTER
            );
          } else {
            this.dropActive[i] = false;
          }
        }

        // For pickups, active is true when off screen, which also keeps them out of the pickup
        // test in tick. Each pickup is clipped to one cell of width by height and shifted left by
        // frame pixels to show that part of its strip.
        for (int i = 0; i < this.pickupCount; ++i) {
          PathWalker pickup = this.pickups[i];
          if (pickup.posX >= this.cameraX - pickup.width && pickup.posX
              <= this.cameraX + canvasWidth + pickup.width && pickup.posY
              >= this.cameraY - pickup.height && pickup.posY
              <= this.cameraY + canvasHeight - pickup.height) {
            pickup.active = false;
            graphics.setClip(
                pickup.posX - this.cameraX, pickup.posY - this.cameraY, pickup.width,
                pickup.height
            );
            graphics.drawImage(
                this.getImage(pickup.spriteId),
                pickup.posX - this.cameraX - pickup.frame,
                pickup.posY - this.cameraY, Graphics.TOP | Graphics.LEFT
            );
          } else {
            pickup.active = true;
          }
        }

        // drawActors also sets each actor's active flag for the next tick.
        this.drawActors();
        // The boss is drawn from four images at bossX, bossY, shifted by bossDir. The health bar
        // is health * canvasWidth * 10 / 8000 wide. Example: on a 176-pixel canvas, 800 health
        // fills 176 pixels, and 400 fills half.
        if (this.bossId >= 0) {
          // Boss body and health bar
          int bossDrawX = this.bossX - this.cameraX - 20;
          int bossDrawY = this.bossY - this.cameraY + this.bossDir - 79;
          if (this.bossMode) {
            bossDrawY = this.bossY - this.cameraY + this.bossDir - 64;
          }

          int armFrame = 0;
          if (this.actors[this.bossId].frame > 0) {
            armFrame = 15;
          }

          this.gfx.setClip(0, 0, canvasWidth, canvasHeight);
          this.gfx.drawImage(
              this.getImage(this.spriteLeft),
              bossDrawX,
              bossDrawY, Graphics.TOP | Graphics.LEFT
          );
          this.gfx.drawRegion(
              this.getImage(this.spriteLeft), 0, 0, 27, 77, 2,
              bossDrawX + 27, bossDrawY, Graphics.TOP | Graphics.LEFT
          );
          this.gfx.drawImage(
              this.getImage(this.spriteRight), bossDrawX + 12,
              this.bossY - this.cameraY, Graphics.TOP | Graphics.LEFT
          );
          this.gfx.drawRegion(
              this.getImage(this.spriteMid), armFrame, 0, 15, 47, 2,
              bossDrawX - 6, bossDrawY + 45, Graphics.TOP | Graphics.LEFT
          );
          this.gfx.setClip(
              bossDrawX + 45, bossDrawY + 45, 15, 47
          );
          this.gfx.drawImage(
              this.getImage(this.spriteMid), bossDrawX + 45 - armFrame,
              bossDrawY + 45, Graphics.TOP | Graphics.LEFT
          );
          if (this.actors[this.bossId].pathBuffer[8] > 0) {
            int eyeFrame = 0;
            if (this.actors[this.bossId].pathBuffer[8] > 200
                && this.actors[this.bossId].pathBuffer[8] < 1000) {
              eyeFrame = 27;
            }

            this.gfx.setClip(
                bossDrawX + 15, bossDrawY + 53, 27, 38
            );
            this.gfx.drawImage(
                this.getImage(this.spriteTop),
                bossDrawX + 15 - eyeFrame, bossDrawY + 53,
                Graphics.TOP | Graphics.LEFT
            );
          }

          this.gfx.setClip(0, 0, canvasWidth, 3);
          this.gfx.setColor(65280);
          int hp = this.actors[this.bossId].health * (canvasWidth * 10) / 8000;
          this.gfx.fillRect(0, 0, hp, 3);
          this.gfx.setColor(0);
        }

        this.gfx.setClip(0, 0, canvasWidth, canvasHeight);
        // Scope and lock on
        if (this.visibleCount > 0) {
          // Markers over visible enemies. The highlighted one gets two corner images drawn
          // targetPulse pixels out, which shrink by 2 per frame from 10 after each change of
          // highlight. Marks for type 13 and 14 sit 5 pixels to the right.
          for (int i = 0; i < this.visibleCount; ++i) {
            PathWalker actor = this.actors[this.visibleIdx[i]];
            int markX = actor.posX - this.cameraX;
            int markY = actor.getTop() - this.cameraY;
            if (actor.type == 13 || actor.type == 14) {
              markX += 5;
            }

            if (this.visibleIdx[i] == this.selectedId) {
              this.gfx.drawImage(
                  this.getImage(6), markX - this.targetPulse - 10,
                  markY - this.targetPulse - 11, Graphics.TOP | Graphics.LEFT
              );
              this.gfx.drawRegion(
                  this.getImage(6), 0, 0, 13, 11,
                  3, markX + this.targetPulse - 7, markY + this.targetPulse - 5,
                  Graphics.TOP | Graphics.LEFT
              );
              if (this.targetPulse > 0) {
                this.targetPulse -= 2;
              }
            } else {
              this.gfx.drawImage(
                  this.getImage(10), markX - 4, markY - 14,
                  Graphics.TOP | Graphics.LEFT
              );
            }
          }
        }

        this.drawPlayer();
        // The lock marker is a 12-pixel cell of image 49 chosen by healFrame, 8 pixels up and left
        // of the target's top.
        if (this.targetId >= 0) {
          PathWalker target = this.actors[this.targetId];
          int lockX = target.posX - this.cameraX - 8;
          int lockY = target.getTop() - this.cameraY - 8;
          if (target.type == 13 || target.type == 14) {
            lockX += 5;
          }

          if (this.targetId >= 0) {
            this.gfx.setClip(lockX, lockY, 12, 12);
            graphics.drawImage(
                this.getImage(49), lockX - this.healFrame * 12, lockY,
                Graphics.TOP | Graphics.LEFT
            );
          }
        }

        // Explosions use 45-pixel cells of image 7; smoke uses 30 by 45 cells of image 23. Each is
        // clipped to one cell and shifted by frame times cell width.
        for (int i = 0; i < this.explosionTimer.length; ++i) {
          if (this.explosionFrame[i] < 4) {
            this.gfx.setClip(
                this.explosionX[i] - this.cameraX,
                this.explosionY[i] - this.cameraY, 45, 45
            );
            this.gfx.drawImage(
                this.getImage(7),
                this.explosionX[i] - this.cameraX
                    - this.explosionFrame[i] * 45,
                this.explosionY[i] - this.cameraY, Graphics.TOP
                    | Graphics.LEFT
            );
          }
        }

        if (this.smokeOn) {
          for (int i = 0; i < this.smokeTimer.length; ++i) {
            if (this.smokeFrame[i] < 4) {
              this.gfx.setClip(
                  this.smokeX[i] - this.cameraX,
                  this.smokeY[i] - this.cameraY, 30, 45
              );
              this.gfx.drawImage(
                  this.getImage(23),
                  this.smokeX[i] - this.cameraX
                      - this.smokeFrame[i] * 30,
                  this.smokeY[i] - this.cameraY, Graphics.TOP
                      | Graphics.LEFT
              );
            }
          }
        }

        // The effect uses 21 by 24 cells of image 48, drawn 14 left and 34 above fxX, fxY.
        if (this.fxTimer >= 0) {
          int fxDrawX = this.fxX - this.cameraX - 14;
          int fxDrawY = this.fxY - this.cameraY - 34;
          this.gfx.setClip(fxDrawX, fxDrawY, 21, 24);
          this.gfx.drawImage(
              this.getImage(48), fxDrawX - this.fxFrame * 21, fxDrawY,
              Graphics.TOP | Graphics.LEFT
          );
        }

        if (this.hitTimer >= 0) {
          // The impact uses the current weapon's cell from the frame tables; with no weapon (id 0
          // or less) nothing is drawn.
          byte weaponID = this.weaponType;
          if (this.modeFlag == 0) {
            weaponID = this.weaponSlot;
          }

          if (weaponID > 0) {
            int hitDrawX = this.hitX - this.cameraX - (this.frameWidths[weaponID] >> 1);
            int hitDrawY = this.hitY - this.cameraY - (this.frameHeights[weaponID] >> 1);
            this.gfx.setClip(
                hitDrawX, hitDrawY, this.frameWidths[weaponID],
                this.frameHeights[weaponID]
            );
            this.gfx.drawImage(
                this.getImage(this.frameImages[weaponID]),
                hitDrawX - this.hitFrame * this.frameWidths[weaponID], hitDrawY,
                Graphics.TOP | Graphics.LEFT
            );
          }
        }

        // Status bars on the bottom
        this.gfx.setClip(0, 0, canvasWidth, canvasHeight);
        this.gfx.fillRect(0, canvasHeight - 20, canvasWidth, 20);
        this.gfx.drawImage(
            this.getImage(36), 0, canvasHeight, Graphics.BOTTOM
                | Graphics.LEFT
        );
        this.gfx.drawImage(
            this.getImage(37), canvasWidth, canvasHeight,
            Graphics.BOTTOM | Graphics.RIGHT
        );
        // The bar colour switches to 16777215 while flashTimer is positive.
        this.gfx.setColor(this.flashTimer <= 0 ? 65280 : 16777215);
        // Riding, the bar width is ride health * (canvasWidth - 44) * 10 / 10000; on foot it is
        // health * (canvasWidth - 44) * 10 / 1000. Either way, 1000 ride health or 100 health fills
        // canvasWidth - 44. Example: on a 176-pixel canvas the full bar is 132 pixels, and 50
        // health gives 66.
        int barWidth = (this.modeFlag == 0
            ? this.rideHealth * ((canvasWidth - 44) * 10) / 10000
            : this.healthPool * ((canvasWidth - 44) * 10) / 1000);
        // The clip is barWidth wide from x 22, so the full-width fill shows only the bar's length.
        this.gfx.setClip(22, canvasHeight - 7, barWidth, 7);
        this.gfx.fillRect(0, canvasHeight - 5, canvasWidth, 6);
        // Icon area: image 41 while riding, 35 on foot.
        this.gfx.setClip(0, canvasHeight - 22, 34, 14);
        if (this.modeFlag == 0) {
          this.gfx.drawImage(
              this.getImage(41), 0, canvasHeight - 17,
              Graphics.TOP | Graphics.LEFT
          );
          if (this.weaponSlot != -1) {
            if (this.reloadTimer <= 0) {
              this.gfx.setClip(
                  canvasWidth - 26, canvasHeight - 17, 26, 11
              );
              // Ride weapons 6 to 8 are rows of image 41. Example: weaponSlot 7 moves the image up
              // 22 pixels to show the second row.
              this.gfx.drawImage(
                  this.getImage(41), canvasWidth - 26,
                  canvasHeight - 17 - (this.weaponSlot - 5) * 11,
                  Graphics.TOP | Graphics.LEFT
              );
              drawNumber(
                  "" + this.ammo, canvasWidth - 40,
                  canvasHeight - 15
              );
            } else {
              this.gfx.setClip(0, 0, canvasWidth, canvasHeight);
              this.gfx.drawImage(
                  this.getImage(38), canvasWidth, canvasHeight - 6,
                  Graphics.BOTTOM | Graphics.RIGHT
              );
            }
          }
        } else {
          this.gfx.drawImage(
              this.getImage(35), 0, canvasHeight - 17,
              Graphics.TOP | Graphics.LEFT
          );
          if (this.weaponType != -1) {
            if (this.reloadTimer <= 0) {
              this.gfx.setClip(
                  canvasWidth - 26, canvasHeight - 17, 26, 11
              );
              // On-foot weapons up to 5 are 11-pixel rows of image 35; 6 to 8 come from image 41
              // like the ride weapons.
              if (this.weaponType <= 5) {
                this.gfx.drawImage(
                    this.getImage(35), canvasWidth - 26,
                    canvasHeight - 17
                        - this.weaponType * 11,
                    Graphics.TOP | Graphics.LEFT
                );
              } else {
                this.gfx.drawImage(
                    this.getImage(41), canvasWidth - 26,
                    canvasHeight - 17
                        - (this.weaponType - 5) * 11,
                    Graphics.TOP | Graphics.LEFT
                );
              }
              drawNumber(
                  "" + this.magazine, canvasWidth - 40,
                  canvasHeight - 15
              );
            } else {
              this.gfx.setClip(0, 0, canvasWidth, canvasHeight);
              this.gfx.drawImage(
                  this.getImage(38), canvasWidth, canvasHeight - 6,
                  Graphics.BOTTOM | Graphics.RIGHT
              );
            }
          }
        }
        // Bombs
        drawNumber("" + this.bombs, 38, canvasHeight - 14);
        // Shows ride energy while riding, shield on foot.
        this.drawNumber(
            "" + (this.modeFlag == 0 ? this.rideEnergy : this.shieldPool), 60,
            canvasHeight - 15
        );
        // Display messages
        if (this.screenState == 7) {
          if (this.hasPortrait == 1) {
            this.gfx.setColor(0);
            this.gfx.setClip(0, 0, canvasWidth, canvasHeight);
            this.gfx.fillRect(0, 0, canvasWidth, canvasHeight);
          }

          // updateMessage parses the next segment when needed and draws the text box.
          this.updateMessage(this.currentMessage);
        }

        // Confirmation dialog
        if (this.screenState == 8 || this.screenState == 9) {
          this.gfx.setClip(0, 0, canvasWidth, canvasHeight);
          this.gfx.setColor(3355443);
          this.gfx.fillRect(0, this.textBoxY, canvasWidth, this.textBoxH);
          this.clipRect(0, this.textY, canvasWidth - 10, this.textBoxH);
          String yesLabel = GameText.texts[49];
          String noLabel = GameText.texts[50];
          // State 8 names the pickup with unitNames[type]; state 9 uses its own yes/no labels.
          if (this.screenState == 8) {
            this.drawText(
                GameText.texts[51] + " <o>" + this.unitNames[this.activeActor.type]
                    + "</o> " + GameText.texts[52], centerX, this.textY,
                Graphics.HCENTER | Graphics.TOP
            );
          } else if (this.screenState == 9) {
            this.drawText(
                GameText.texts[53], centerX, this.textY,
                Graphics.HCENTER | Graphics.TOP
            );
            yesLabel = GameText.texts[81];
            noLabel = GameText.texts[82];
          }

          // A ">" marks the focused choice.
          if (this.menuFocus == 0) {
            yesLabel = ">" + yesLabel;
          } else {
            noLabel = ">" + noLabel;
          }

          this.drawText(
              yesLabel, centerX >> 1, this.textY + 30,
              Graphics.HCENTER | Graphics.TOP
          );
          this.drawText(
              noLabel, centerX + (centerX >> 1), this.textY + 30,
              Graphics.HCENTER | Graphics.TOP
          );
          return;
        }
        break;
      }
      case 10:
        this.translate(0, 0);
        this.clipRect(0, 0, canvasWidth, canvasHeight);
        this.fillBackground(0);
        this.drawText(
            GameText.texts[43], centerX, centerY,
            Graphics.HCENTER | Graphics.VCENTER
        );
        break;
      case 12:
        this.translate(0, 0);
        this.clipRect(0, 0, canvasWidth, canvasHeight);
        this.fillBackground(0);
        this.drawImageAt(
            this.logoImage, centerX, centerY, (byte) 3
        );
        return;
      case 13:
        this.translate(0, 0);
        this.clipRect(0, 0, canvasWidth, canvasHeight);
        this.fillBackground(0);
        this.drawImageAt(this.getImage(39), centerX, 15, (byte) 17);
        this.gfx.setClip(0, 0, canvasWidth, canvasHeight);
        // Item 1 shows the label for the current GameText.music; the other items use
        // textTable[menuSelect].
        if (this.menuSelect == 1) {
          switch (GameText.music) {
            case 0:
              this.drawText(
                  "<o>" + GameText.texts[83], centerX, centerY + 20,
                  Graphics.HCENTER | Graphics.TOP
              );
              break;
            case 1:
              this.drawText(
                  "<o>" + GameText.texts[84], centerX, centerY + 20,
                  Graphics.HCENTER | Graphics.TOP
              );
              break;
            default:
              break;
          }
        } else {
          this.drawText(
              "<o>" + GameText.texts[textTable[this.menuSelect]],
              centerX, centerY + 20, Graphics.HCENTER | Graphics.TOP
          );
        }

        this.drawImageAt(
            this.getImage(42), 5, centerY + 19, (byte) 17
        );
        this.gfx.drawRegion(
            this.getImage(42), 0, 0, 7, 9, 2, canvasWidth - 5,
            centerY + 19, Graphics.HCENTER | Graphics.TOP
        );
        this.drawText(
            "Ok", 0, canvasHeight, Graphics.BOTTOM | Graphics.LEFT
        );
        this.drawText(
            GameText.texts[55], canvasWidth, canvasHeight,
            Graphics.BOTTOM | Graphics.RIGHT
        );
        return;
      case 14:
        this.translate(0, 0);
        this.clipRect(0, 0, canvasWidth, canvasHeight);
        this.fillBackground(0);
        // Labels: index 8 has its own title, indices 0 to 2 show their stage number, and later
        // indices show the index itself. Since stage 4 is skipped, stage 5 is labelled 4, keeping
        // the labels in sequence.
        if (this.menuSelect == 8) {
          this.drawText(
              "<o>SAND KING", centerX, centerY,
              Graphics.HCENTER | Graphics.VCENTER
          );
        } else if (this.menuSelect < 3) {
          this.drawText(
              "<o>" + GameText.texts[45] + (this.menuSelect + 1), centerX,
              centerY, Graphics.HCENTER | Graphics.VCENTER
          );
        } else {
          this.drawText(
              "<o>" + GameText.texts[45] + this.menuSelect, centerX,
              centerY, Graphics.HCENTER | Graphics.VCENTER
          );
        }

        // Arrows show only when more than one stage can be picked.
        if (GameText.stagesUnlocked > 1 || GameText.debugMode) {
          this.drawImageAt(
              this.getImage(42), 5, centerY - 5, (byte) 17
          );
          this.gfx.drawRegion(
              this.getImage(42), 0, 0, 7, 9, 2, canvasWidth, centerY,
              Graphics.VCENTER | Graphics.RIGHT
          );
        }

        this.drawText(
            "Ok", 0, canvasHeight, Graphics.BOTTOM | Graphics.LEFT
        );
        this.drawText(
            GameText.texts[66], canvasWidth, canvasHeight,
            Graphics.BOTTOM | Graphics.RIGHT
        );
        return;
      case 15:
        this.translate(0, 0);
        this.clipRect(0, 0, canvasWidth, canvasHeight);
        this.fillBackground(0);
        this.drawText(
            GameText.texts[74] + ": ", centerX, centerY - 60,
            Graphics.HCENTER | Graphics.TOP
        );
        this.drawImageAt(
            this.getImage(43), centerX, centerY, (byte) 3
        );
        this.drawText(
            "www.mobile-title.example", centerX, canvasHeight - 40,
            Graphics.HCENTER | Graphics.TOP
        );
        return;
      case 16:
        this.translate(0, 0);
        this.clipRect(0, 0, canvasWidth, canvasHeight);
        this.fillBackground(0);

        for (int i = 0; i < this.creditIds.length; ++i) {
          this.drawText(
              GameText.texts[this.creditIds[i]], centerX,
              40 + i * 15, Graphics.HCENTER | Graphics.TOP
          );
          if (this.menuSelect == i) {
            this.gfx.drawRegion(
                this.getImage(42), 0, 0, 7, 9, 2,
                centerX - 30, 40 + i * 15, Graphics.TOP | Graphics.LEFT
            );
          }
        }

        this.drawText(
            "Ok", 0, canvasHeight, Graphics.BOTTOM | Graphics.LEFT
        );
        this.drawText(
            GameText.texts[66], canvasWidth, canvasHeight,
            Graphics.BOTTOM | Graphics.RIGHT
        );
        return;
      case 17:
        this.translate(0, 0);
        this.clipRect(0, 0, canvasWidth, canvasHeight);
        this.fillBackground(0);

        for (int i = 0; i < this.languageNames.length; ++i) {
          this.drawText(
              this.languageNames[i], centerX, 30 + i * 15,
              Graphics.HCENTER | Graphics.TOP
          );
          if (this.menuSelect == i) {
            this.gfx.drawRegion(
                this.getImage(42), 0, 0, 7, 9, 2,
                centerX - 30, 30 + i * 15, Graphics.TOP | Graphics.LEFT
            );
          }
        }

        this.drawText(
            "Ok", 0, canvasHeight, Graphics.BOTTOM | Graphics.LEFT
        );
        return;
      case 18:
        this.translate(0, 0);
        this.clipRect(0, 0, canvasWidth, canvasHeight);
        this.fillBackground(0);
        this.clipRect(0, 20, canvasWidth, canvasHeight - 50);
        // The text scrolls up by one line per scrollOffset, inside the clip.
        this.translate(0, -(this.scrollOffset * this.getFontHeight()));
        this.menuCount = this.drawText(
            GameText.texts[88], centerX, centerY,
            Graphics.HCENTER | Graphics.VCENTER
        );
        this.translate(0, 0);
        // The right label uses texts[79] once scrolled with a count of 0, and texts[78] otherwise.
        if (this.menuCount == 0) {
          if (this.scrollOffset == 0) {
            this.drawText(
                "Ok", 0, canvasHeight, Graphics.BOTTOM | Graphics.LEFT
            );
            this.drawText(
                GameText.texts[78], canvasWidth, canvasHeight,
                Graphics.BOTTOM | Graphics.RIGHT
            );
            return;
          }
          this.drawText(
              "Ok", 0, canvasHeight, Graphics.BOTTOM | Graphics.LEFT
          );
          this.drawText(
              GameText.texts[79], canvasWidth, canvasHeight,
              Graphics.BOTTOM | Graphics.RIGHT
          );
          return;
        }
        this.drawText(
            "Ok", 0, canvasHeight, Graphics.BOTTOM | Graphics.LEFT
        );
        this.drawText(
            GameText.texts[78], canvasWidth, canvasHeight,
            Graphics.BOTTOM | Graphics.RIGHT
        );
        return;
      case 19: {
        this.translate(0, 0);
        this.clipRect(0, 0, canvasWidth, canvasHeight);
        this.fillBackground(0);
        this.menuCount = this.drawText(
            GameText.texts[87], centerX, centerY,
            Graphics.HCENTER | Graphics.VCENTER
        );
        // The second character holds the number of sections
        int sectionCount = Integer.parseInt(
            "" + GameText.texts[87].charAt(1)
        );
        int[] sectionLines = new int[sectionCount];
        int start = 2;
        int scrollY = 0;

        // The first pass draws each section into a 10-pixel clip only to get its line count.
        // Sections start at index 2 and each ends at a "#". Example: "?2first#second#" gives
        // sections "first" and "second".
        for (int i = 0; i < sectionCount; ++i) {
          this.translate(0, 0);
          this.clipRect(0, 0, canvasWidth, 10);
          int end = GameText.texts[87].indexOf("#", start);
          sectionLines[i] = this.drawText(
              GameText.texts[87].substring(start, end), centerX, 0,
              Graphics.HCENTER | Graphics.TOP
          );
          start = end + 1;
        }

        // The second pass clears the screen and stacks the sections with clips 10 pixels per line,
        // shifted up 10 per scrollOffset.
        this.translate(0, 0);
        this.clipRect(0, 0, canvasWidth, canvasHeight);
        this.fillBackground(0);
        start = 2;
        int totalLines = 0;

        for (int i = 0; i < sectionCount; ++i) {
          this.translate(0, -this.scrollOffset * 10);
          this.clipRect(0, scrollY, canvasWidth, 10 * sectionLines[i]);
          int end = GameText.texts[87].indexOf("#", start);
          this.drawText(
              GameText.texts[87].substring(start, end), centerX, scrollY,
              Graphics.HCENTER | Graphics.TOP
          );
          scrollY += 10 * sectionLines[i];
          start = end + 1;
          totalLines += sectionLines[i];
        }

        // Blanks a band of 20 plus the remainder of the screen height divided by 10 at the bottom
        // for the labels. Example: a 208-pixel canvas gives a 28-pixel band.
        int remainder = canvasHeight % 10;
        this.translate(0, canvasHeight - (20 + remainder));
        this.clipRect(0, 0, canvasWidth, 20 + remainder);
        this.fillBackground(0);
        this.translate(0, 0);
        this.clipRect(0, 0, canvasWidth, canvasHeight);
        // Once scrolled one line past the text, render sets scrollDone, and the scroll key then
        // returns to the top.
        if (this.scrollOffset == totalLines + 1) {
          this.drawText(
              "Ok", 0, canvasHeight, Graphics.BOTTOM | Graphics.LEFT
          );
          this.drawText(
              GameText.texts[79], canvasWidth, canvasHeight,
              Graphics.BOTTOM | Graphics.RIGHT
          );
          this.scrollDone = true;
          return;
        }
        this.drawText(
            "Ok", 0, canvasHeight, Graphics.BOTTOM | Graphics.LEFT
        );
        this.drawText(
            GameText.texts[78], canvasWidth, canvasHeight,
            Graphics.BOTTOM | Graphics.RIGHT
        );
        return;
      }
      case 20:
        this.translate(0, 0);
        this.clipRect(0, 0, canvasWidth, canvasHeight);
        this.fillBackground(0);
        this.drawText(
            "Lost Planet: Trag Zero", centerX, centerY - 30,
            Graphics.HCENTER | Graphics.TOP
        );
        // The version is read from the application's MIDlet-Version property.
        this.drawText(
            GameText.texts[75] + ": " + ((MIDlet) host.midlet).getAppProperty("MIDlet-Version"),
            centerX, centerY, Graphics.HCENTER | Graphics.TOP
        );
        this.drawText("(c) EXAMPLE GAMES 2007", centerX, canvasHeight - 50,
            Graphics.HCENTER | Graphics.TOP
        );
        this.drawText(
            GameText.texts[66], canvasWidth, canvasHeight,
            Graphics.BOTTOM | Graphics.RIGHT
        );
        return;
      case 21:
        this.translate(0, 0);
        this.clipRect(0, 0, canvasWidth, canvasHeight);
        this.fillBackground(0);
        this.drawText(
            GameText.texts[77], centerX, centerY - 20,
            Graphics.HCENTER | Graphics.TOP
        );
        this.drawText(
            GameText.texts[66], canvasWidth, canvasHeight,
            Graphics.BOTTOM | Graphics.RIGHT
        );
        return;
      case 22: {
        this.translate(0, 0);
        this.clipRect(0, 0, canvasWidth, canvasHeight);
        this.fillBackground(0);
        this.drawText(
            GameText.texts[80], centerX, centerY - 45,
            Graphics.HCENTER | Graphics.TOP
        );
        this.drawText(
            GameText.texts[81], centerX, centerY + 20,
            Graphics.HCENTER | Graphics.TOP
        );
        this.drawText(
            GameText.texts[82], centerX, centerY + 40,
            Graphics.HCENTER | Graphics.TOP
        );
        int cursorY = 0;
        // Cursor y offset: 20 for choice 0, 40 for choice 1, beside the two choice texts.
        switch (this.aboutChoice) {
          case 0:
            cursorY = 20;
            break;
          case 1:
            cursorY = 40;
            break;
          default:
            break;
        }

        this.gfx.drawRegion(
            this.getImage(42), 0, 0, 7, 9, 2, centerX - 30,
            centerY + cursorY, Graphics.TOP | Graphics.LEFT
        );
        return;
      }
      default:
        break;
    }
  }

  /**
   * Marks each actor active when it lies outside the camera rectangle widened by its size, and
   * draws the rest. Gone actors and those with spriteId below 0, such as the boss, are skipped.
   * Sprites are anchored bottom-centre at posX, posY.
   */
  private void drawActors() {
    for (int i = 0; i < this.actorCount; ++i) {
      PathWalker actor = this.actors[i];
      boolean offscreen;
      if (actor.posX >= this.cameraX - actor.width &&
          actor.posX <= this.cameraX + canvasWidth + actor.width &&
          actor.posY >= this.cameraY - actor.height &&
          actor.posY <= this.cameraY + canvasHeight + actor.height) {
        offscreen = false;
      } else {
        offscreen = true;
      }

      actor.active = offscreen;

      if (!actor.active && actor.state != 4 && actor.spriteId >= 0) {
        int actorX = actor.posX - this.cameraX - (actor.width >> 1);
        int actorY = actor.posY - this.cameraY - actor.height;
        switch (actor.type) {
          case 1:
            this.gfx.setClip(actorX, actorY, actor.width, actor.height);
            this.gfx.drawImage(
                this.getImage(actor.spriteId),
                actorX - actor.frame * actor.width, actorY, Graphics.TOP
                    | Graphics.LEFT
            );
            // type 1 also draws image 29 pathBuffer[11] pixels below its top while idle or
            // recovering.
            if (actor.pathBuffer[10] != 0 && actor.pathBuffer[10] != 1) {
              continue;
            }
            this.gfx.setClip(0, 0, canvasWidth, canvasHeight);
            this.gfx.drawImage(
                this.getImage(29), actorX,
                actorY + actor.pathBuffer[11],
                Graphics.TOP | Graphics.LEFT
            );
            break;
          case 13:
          case 14: {
            // Directions 1, 3 and 4 mirror the left-facing rows (transform 2); srcY picks the row,
            // type 14 uses rows 100 pixels lower, and flashX, flashY and flashFrame place the
            // attack flash per direction. Direction 2 falls to the defaults.
            int transform = 0;
            int srcY = 0;
            int flashX = 0;
            int flashY = 0;
            int flashFrame = 0;
            switch (actor.direction) {
              case 0:
                srcY = 80;
                flashX = 6;
                flashY = -7;
                flashFrame = 28;
                break;
              case 1:
                srcY = 60;
                transform = 2;
                flashX = 16;
                flashY = -7;
                flashFrame = 42;
                break;
              case 3:
                srcY = 40;
                transform = 2;
                flashX = 18;
                flashY = 1;
                flashFrame = 56;
                break;
              case 4:
                srcY = 20;
                transform = 2;
                flashX = 15;
                flashY = 7;
                flashFrame = 70;
                break;
              case 5:
                flashX = 6;
                flashY = 6;
                flashFrame = 84;
                break;
              case 6:
                srcY = 20;
                flashX = -6;
                flashY = 8;
                flashFrame = 98;
                break;
              case 7:
                srcY = 40;
                flashX = -11;
                flashY = 1;
                flashFrame = 0;
                break;
              case 8:
                srcY = 60;
                flashX = -7;
                flashY = -7;
                flashFrame = 14;
                break;
              default:
                break;
            }
            if (actor.type == 14) {
              srcY += 100;
            }

            this.gfx.setClip(actorX, actorY, actor.width, actor.height);

            // The dying sprite 25 is drawn from frame 0 as a plain strip.
            if (actor.spriteId == 25) {
              actor.frame = 0;
              this.gfx.drawImage(
                  this.getImage(actor.spriteId),
                  actorX - actor.frame * actor.width, actorY - 0,
                  Graphics.TOP | Graphics.LEFT
              );
            } else {
              this.gfx.drawRegion(
                  this.getImage(actor.spriteId), actor.frame * actor.width,
                  srcY, actor.width, actor.height, transform, actorX, actorY,
                  Graphics.TOP | Graphics.LEFT
              );
            }

            // Between 1 and 99 of cooldown, just after an attack, a 14 by 12 flash cell of image 4
            // is drawn.
            if (actor.pathBuffer[1] > 0 && actor.pathBuffer[1] < 100) {
              this.gfx.setClip(actorX + flashX, actorY + flashY, 14, 12);
              this.gfx.drawImage(
                  this.getImage(4), actorX - flashFrame + flashX,
                  actorY + flashY, Graphics.TOP | Graphics.LEFT
              );
            }
            continue;
          }
          default:
            this.gfx.setClip(actorX, actorY, actor.width, actor.height);
            this.gfx.drawImage(
                this.getImage(actor.spriteId),
                actorX - actor.frame * actor.width, actorY,
                Graphics.TOP | Graphics.LEFT
            );
        }
      }
    }
  }

  /**
   * Returns the value for GameText.difficulty 0, 1 or 2; any other value gives -1.
   */
  private static int pickByDifficulty(
      int easy, int normal, int hard) {
    switch (GameText.difficulty) {
      case 0:
        return easy;
      case 1:
        return normal;
      case 2:
        return hard;
      default:
        return -1;
    }
  }

  /**
   * Turns a row-major tile index into the pixel of the tile's top-left corner. Example: on a
   * 40-tile-wide map, index 85 is column 5, row 2, giving (60, 24).
   */
  private int spawnOnTile(int tile, byte type) {
    return this.spawnActor(
        tile % this.tileMap.getMapWidth(TileMap.tileMode)
            * this.tileW,
        tile / this.tileMap.getMapWidth(TileMap.tileMode) * this.tileH, type
    );
  }

  /**
   * Creates an actor of the given type at (posX, posY) and returns its slot, which spawners store
   * to track their children. Unknown types return 0 without spawning. Shared layout: pathBuffer[0]
   * drop value, [1] contact cooldown, [2] time per frame, [3] dying frame, [4] frame count.
   */
  private int spawnActor(int posX, int posY, byte type) {
    int freeSlot = -1;

    // Reuses the first slot whose actor has no health and is gone; otherwise the actor is
    // appended, growing the array by five when it is full.
    for (int i = 0; i < this.actorCount; ++i) {
      if (this.actors[i].health <= 0 && this.actors[i].state == 4) {
        freeSlot = i;
        break;
      }
    }

    if (freeSlot < 0 && this.actorCount >= this.actors.length) {
      PathWalker[] grown = new PathWalker[this.actorCount + 5];
      System.arraycopy(
          this.actors, 0, grown, 0, this.actors.length
      );
      this.actors = grown;
    }

    PathWalker actor = new PathWalker(type, posX, posY, 5);
    switch (type) {
      // Type 4 falls through after counting itself, sharing the type 0 setup.
      case 4:
        ++this.enemyCount;
      case 0:
        actor.health = pickByDifficulty(10, 15, 20);
        actor.spriteId = 26;
        actor.width = 17;
        actor.height = 17;
        actor.radius = 10;
        actor.actionTimer = randomRange(500, 2000);
        actor.pathBuffer = new int[5];
        actor.pathBuffer[0] = randomRange(20, 30);
        actor.pathBuffer[1] = 0;
        actor.pathBuffer[2] = 140;
        actor.pathBuffer[3] = 4;
        actor.pathBuffer[4] = 4;
        actor.burst = pickByDifficulty(1, 1, 2);
        break;
      case 1:
        actor.width = 47;
        actor.height = 59;
        // Type 1 moves right by a quarter of its width: 47 >> 1 >> 1 = 11.
        actor.posX += actor.width >> 1 >> 1;
        actor.spriteId = 28;
        actor.health = pickByDifficulty(100, 150, 200);
        actor.radius = 20;
        actor.pathBuffer = new int[12];
        actor.pathBuffer[0] = randomRange(40, 60);
        actor.pathBuffer[1] = 0;
        actor.pathBuffer[2] = 140;
        actor.pathBuffer[3] = 4;
        actor.pathBuffer[4] = 2;
        actor.pathBuffer[5] = actor.posX;
        actor.pathBuffer[6] = actor.posY;
        actor.pathBuffer[7] = 0;
        actor.pathBuffer[8] = 0;
        actor.pathBuffer[9] = 0;
        actor.pathBuffer[10] = 0;
        actor.pathBuffer[11] = 28;
        this.effects[this.effectCount] = actor;
        this.effectCount++;
        break;
      case 6:
        actor.health = pickByDifficulty(75, 120, 150);
        // On stage 9 the spawner starts in state 10, which keeps it out of the visible list and so
        // out of targeting.
        actor.state = GameText.stage == 9 ? 10 : 11;
        actor.width = 26;
        actor.height = 14;
        actor.spriteId = 27;
        actor.radius = 10;
        actor.pathBuffer = new int[9];
        actor.pathBuffer[0] = randomRange(30, 40);
        actor.pathBuffer[1] = 0;
        actor.pathBuffer[2] = 400;
        actor.pathBuffer[3] = 0;
        actor.pathBuffer[4] = 3;
        actor.pathBuffer[5] = -1;
        actor.pathBuffer[6] = -1;
        actor.pathBuffer[7] = -1;
        actor.pathBuffer[8] = -1;
        break;
      case 7:
        actor.posX += randomRange(-10, 10);
        actor.health = pickByDifficulty(25, 38, 50);
        actor.state = 11;
        actor.width = 13;
        actor.height = 29;
        actor.spriteId = 30;
        actor.radius = 6;
        actor.pathBuffer = new int[7];
        actor.pathBuffer[0] = randomRange(10, 20);
        actor.pathBuffer[1] = 0;
        actor.pathBuffer[2] = 300;
        actor.pathBuffer[3] = 4;
        actor.pathBuffer[4] = 2;
        actor.pathBuffer[5] = 4;
        actor.pathBuffer[6] = randomRange(0, 40);
        break;
      case 8:
        actor.health = pickByDifficulty(75, 120, 150);
        actor.state = 11;
        actor.width = 28;
        actor.height = 20;
        actor.spriteId = 31;
        actor.radius = 10;
        actor.pathBuffer = new int[9];
        actor.pathBuffer[0] = randomRange(20, 30);
        actor.pathBuffer[1] = 0;
        actor.pathBuffer[2] = 600;
        actor.pathBuffer[3] = 1;
        actor.pathBuffer[4] = 2;
        actor.pathBuffer[5] = -1;
        actor.pathBuffer[6] = -1;
        actor.pathBuffer[7] = -1;
        actor.pathBuffer[8] = -1;
        break;
      case 9:
        actor.posY -= 20;
        actor.health = pickByDifficulty(100, 150, 200);
        actor.width = 21;
        actor.height = 54;
        actor.spriteId = 14;
        actor.radius = 4;
        actor.pathBuffer = new int[5];
        actor.pathBuffer[0] = randomRange(40, 50);
        actor.pathBuffer[1] = 0;
        actor.pathBuffer[2] = 300;
        actor.pathBuffer[3] = 6;
        actor.pathBuffer[4] = 3;
        break;
      case 10:
        // Type 10 starts with a contact cooldown of 1, so it cannot hurt for about its first 1000,
        // and state 10 keeps it from being targeted.
        actor.health = 2;
        actor.width = 26;
        actor.height = 38;
        actor.spriteId = 15;
        actor.radius = 0;
        actor.actionTimer = 0;
        actor.pathBuffer = new int[5];
        actor.pathBuffer[0] = 0;
        actor.pathBuffer[1] = 1;
        actor.pathBuffer[2] = 140;
        actor.pathBuffer[3] = 4;
        actor.pathBuffer[4] = 4;
        actor.state = 10;
        break;
      case 11:
        actor.health = pickByDifficulty(150, 220, 300);
        actor.width = 30;
        actor.height = 50;
        actor.spriteId = 22;
        actor.radius = 4;
        actor.actionTimer = 0;
        actor.state = GameText.stage == 9 ? 10 : 11;
        actor.pathBuffer = new int[7];
        actor.pathBuffer[0] = 0;
        actor.pathBuffer[1] = 0;
        actor.pathBuffer[2] = 220;
        actor.pathBuffer[3] = 0;
        actor.pathBuffer[4] = 3;
        actor.pathBuffer[5] = -1;
        actor.pathBuffer[6] = -1;
        break;
      case 12:
        actor.posX += randomRange(-15, 15);
        actor.posY += randomRange(-15, 15);
        // Type 12 is tougher on stage 9. Example at difficulty 0: 50 health there, 25 elsewhere.
        actor.health = pickByDifficulty(
            GameText.stage == 9 ? 50 : 25,
            GameText.stage == 9 ? 70 : 30,
            GameText.stage == 9 ? 90 : 50
        );
        actor.spriteId = 12;
        actor.width = 10;
        actor.height = 17;
        actor.radius = 10;
        actor.actionTimer = randomRange(500, 2000);
        actor.pathBuffer = new int[5];
        actor.pathBuffer[0] = randomRange(30, 40);
        actor.pathBuffer[1] = 0;
        actor.pathBuffer[2] = 140;
        actor.pathBuffer[3] = 0;
        actor.pathBuffer[4] = 3;
        break;
      case 13:
      case 14:
        actor.health = actor.type == 13
            ? pickByDifficulty(40, 60, 80)
            : pickByDifficulty(20, 30, 40);
        actor.spriteId = 24;
        actor.width = 15;
        actor.height = 20;
        actor.radius = 12;
        actor.direction = 5;
        actor.pathBuffer = new int[7];
        actor.pathBuffer[0] = randomRange(30, 40);
        actor.pathBuffer[1] = 0;
        actor.pathBuffer[2] = 200;
        actor.pathBuffer[3] = 0;
        actor.pathBuffer[4] = 0;
        actor.pathBuffer[5] = actor.posX;
        actor.pathBuffer[6] = actor.posY;
        break;
      case 15:
        // Type 15 becomes a type 14 with the same setup.
        actor.type = 14;
        actor.health = pickByDifficulty(20, 30, 40);
        actor.spriteId = 24;
        actor.width = 15;
        actor.height = 20;
        actor.radius = 12;
        actor.direction = 5;
        actor.pathBuffer = new int[7];
        actor.pathBuffer[0] = randomRange(30, 40);
        actor.pathBuffer[1] = 0;
        actor.pathBuffer[2] = 200;
        actor.pathBuffer[3] = 0;
        actor.pathBuffer[4] = 0;
        actor.pathBuffer[5] = actor.posX;
        actor.pathBuffer[6] = actor.posY;
        break;
      case 16:
        actor.health = pickByDifficulty(800, 1000, 1200);
        // spriteId -1 keeps drawActors from drawing the boss, which render draws from its parts.
        // bossId takes actorCount, the slot an appended actor gets.
        actor.spriteId = -1;
        actor.width = 55;
        actor.height = 79;
        actor.radius = 10;
        actor.state = 11;
        actor.pathBuffer = new int[9];
        actor.pathBuffer[0] = 0;
        actor.pathBuffer[1] = 0;
        actor.pathBuffer[2] = 200;
        actor.pathBuffer[3] = 0;
        actor.pathBuffer[4] = 0;
        actor.pathBuffer[5] = 5000;
        actor.pathBuffer[6] = -1;
        actor.pathBuffer[7] = 0;
        actor.pathBuffer[8] = 0;
        this.bossId = this.actorCount;
        this.bossX = actor.posX;
        this.bossY = actor.posY;
        this.bossPhase = 0;
        break;
      case 17:
        // Each type 17 spawned while a boss exists raises the boss's pathBuffer[8]. That value
        // starts the eye overlay drawn in render.
        if (this.bossId >= 0) {
          ++this.actors[this.bossId].pathBuffer[8];
        }

        actor.health = pickByDifficulty(30, 45, 60);
        actor.spriteId = 19;
        actor.width = 12;
        actor.height = 24;
        actor.radius = 4;
        actor.state = 11;
        actor.pathBuffer = new int[5];
        actor.pathBuffer[0] = 0;
        actor.pathBuffer[1] = 0;
        actor.pathBuffer[2] = 200;
        actor.pathBuffer[3] = 0;
        actor.pathBuffer[4] = 3;
        break;
      case 18:
        break;
      default:
        return 0;
    }

    // Returns the slot used, which spawners keep to track their children.
    if (freeSlot < 0) {
      this.actors[this.actorCount] = actor;
      ++this.actorCount;
      return this.actorCount - 1;
    }

    this.actors[freeSlot] = actor;
    return freeSlot;
  }

  /**
   * Adds a pickup on a map cell, or off the map at (-500, -500) when tile is -1. Types 0 to 5, 12
   * and 14 to 16 are collectable boxes (state 0). Types 6 to 11 are scenery that cannot be taken
   * (state 3). Type 13 is the ride.
   */
  private void spawnPickup(int tile, byte type) {
    // Grows the pickup array by five when full.
    if (this.pickupCount >= this.pickups.length) {
      PathWalker[] grown = new PathWalker[this.pickupCount + 5];
      System.arraycopy(
          this.pickups, 0, grown, 0, this.pickups.length
      );
      this.pickups = grown;
    }

    PathWalker pickup;
    if (tile == -1) {
      pickup = new PathWalker(type, -500, -500, 5);
    } else {
      pickup = new PathWalker(
          type, tile % this.tileMap.getMapWidth(TileMap.tileMode)
          * this.tileW,
          tile / this.tileMap.getMapWidth(TileMap.tileMode) * this.tileH, 5
      );
    }

    // health stores the source tile index, -1 for pickups placed off the map.
    pickup.health = tile;
    this.pickups[this.pickupCount] = pickup;
    ++this.pickupCount;

    switch (type) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 12:
      case 14:
      case 15:
      case 16:
        pickup.state = 0;
        pickup.width = 11;
        pickup.height = 9;
        // Boxes sit 3 pixels higher than their tile and use the 11 by 9 box strip of image 9,
        // whose second cell shows when frame equals width.
        pickup.posY -= 3;
        pickup.spriteId = 9;
        if (type == 12) {
          // Each type 12 box lowers dialogueCount; transits need it back at 0.
          --this.dialogueCount;
          return;
        }
        break;
      case 6:
        pickup.spriteId = 8;
        pickup.width = 20;
        pickup.height = 26;
        pickup.posX -= 10;
        pickup.state = 3;
        return;
      case 7:
        pickup.spriteId = 8;
        pickup.width = 20;
        pickup.height = 26;
        pickup.posX -= 10;
        pickup.state = 3;
        return;
      case 8:
        pickup.spriteId = 8;
        pickup.state = 3;
        pickup.width = 15;
        pickup.posX -= 7;
        pickup.height = 24;
        return;
      case 9:
        pickup.spriteId = 8;
        pickup.width = 20;
        pickup.height = 26;
        pickup.posX -= 10;
        pickup.state = 3;
        return;
      case 10:
        pickup.spriteId = 8;
        pickup.width = 13;
        pickup.height = 24;
        pickup.posX -= 6;
        pickup.state = 3;
        return;
      case 11:
        pickup.spriteId = 8;
        pickup.width = 15;
        pickup.height = 24;
        pickup.posX -= 7;
        pickup.state = 3;
        return;
      // Placing the ride sets rideEnergy and ride health, halved on stage 9, and makes the ride the
      // selected pickup.
      case 13:
        pickup.spriteId = 46;
        pickup.width = 27;
        pickup.height = 31;
        pickup.posX -= 10;
        pickup.posY -= 12;
        this.rideEnergy = GameText.stage == 9 ? 750 : 1500;
        this.rideHealth = GameText.stage == 9 ? 500 : 1000;
        this.selectedPickup = this.pickupCount - 1;
        break;
      default:
        break;
    }
  }

  /**
   * Puts the player's feet at the top-left pixel of the tile.
   */
  private void setPlayerTile(int tileX, int tileY) {
    this.playerX = tileX * this.tileW;
    this.playerY = tileY * this.tileH;
  }

  /**
   * Chooses the player's source cell and mirror from playerDir and ride mode, sets muzzle offsets
   * for weaponLevel 0 and 1, and draws the body, the hit-flash overlays and, while locked, the
   * muzzle flashes. With health at 0 or less on foot, it draws image 2 and switches the screen to
   * the retry dialog 9.
   */
  private void drawPlayer() {
    this.gfx.setClip(0, 0, canvasWidth, canvasHeight);
    if (this.modeFlag == 0) {
      this.gfx.setClip(
          this.playerX - this.cameraX - 18, this.playerY - this.cameraY - 41,
          27, 31
      );
    } else {
      this.gfx.setClip(
          this.playerX - this.cameraX - 10,
          this.playerY - this.cameraY - this.playerFootH, this.playerHalfW,
          this.playerFootH
      );
    }

    int transform = 0;
    switch (this.playerDir) {
      case 0:
        if (this.modeFlag == 0) {
          this.spriteRow = 0;
          this.spriteCol = 126;
          if (this.weaponLevel == 0) {
            this.offsetX1 = -16;
            this.offsetY1 = 47;
            this.offsetX2 = -12;
            this.offsetX3 = 2;
            this.offsetY3 = 47;
            this.offsetX4 = -12;
            this.hitW = 6;
            this.hitH = 6;
          } else if (this.weaponLevel == 1) {
            this.offsetX1 = -15;
            this.offsetY1 = 50;
            this.offsetX2 = -21;
            this.offsetX3 = 1;
            this.offsetY3 = 50;
            this.offsetX4 = -21;
            this.hitW = 11;
            this.hitH = 9;
          }
          break;
        }

        this.spriteRow = 0;
        this.spriteCol = 78;
        if (this.weaponLevel == 0) {
          this.offsetX1 = -2;
          this.offsetY1 = this.playerFootH + 4;
          this.offsetX2 = -12;
          this.hitW = 6;
          this.hitH = 6;
        } else if (this.weaponLevel == 1) {
          this.offsetX1 = -3;
          this.offsetY1 = this.playerFootH + 6;
          this.offsetX2 = -21;
          this.hitW = 10;
          this.hitH = 9;
        }
        break;
      case 1:
        if (this.modeFlag == 0) {
          transform = 2;
          this.spriteRow = 0;
          this.spriteCol = 95;
          if (this.weaponLevel == 0) {
            this.offsetX1 = -4;
            this.offsetY1 = 46;
            this.offsetX2 = -18;
            this.offsetX3 = 8;
            this.offsetY3 = 42;
            this.offsetX4 = -18;
            this.hitW = 6;
            this.hitH = 6;
          } else if (this.weaponLevel == 1) {
            this.offsetX1 = -6;
            this.offsetY1 = 48;
            this.offsetX2 = -31;
            this.offsetX3 = 7;
            this.offsetY3 = 45;
            this.offsetX4 = -31;
            this.hitW = 10;
            this.hitH = 9;
          }
          break;
        }

        transform = 2;
        this.spriteRow = 0;
        this.spriteCol = 58;
        if (this.weaponLevel == 0) {
          this.offsetX1 = 3;
          this.offsetY1 = this.playerFootH + 6;
          this.offsetX2 = -18;
          this.hitW = 6;
          this.hitH = 6;
        } else if (this.weaponLevel == 1) {
          this.offsetX1 = 3;
          this.offsetY1 = this.playerFootH + 9;
          this.offsetX2 = -30;
          this.hitW = 10;
          this.hitH = 9;
        }
        break;
      case 2:
      default:
        break;
      case 3:
        if (this.modeFlag == 0) {
          this.spriteRow = 0;
          this.spriteCol = 63;
          transform = 2;
          if (this.weaponLevel == 0) {
            this.offsetX1 = 6;
            this.offsetY1 = 38;
            this.offsetX2 = -24;
            this.offsetX3 = 6;
            this.offsetY3 = 40;
            this.offsetX4 = -24;
            this.hitW = 6;
            this.hitH = 6;
          } else if (this.weaponLevel == 1) {
            this.offsetX1 = 4;
            this.offsetY1 = 38;
            this.offsetX2 = -42;
            this.offsetX3 = 4;
            this.offsetY3 = 40;
            this.offsetX4 = -42;
            this.hitW = 10;
            this.hitH = 9;
          }
          break;
        }

        this.spriteRow = 0;
        this.spriteCol = 38;
        transform = 2;
        if (this.weaponLevel == 0) {
          this.offsetX1 = 3;
          this.offsetY1 = this.playerFootH - 2;
          this.offsetX2 = -24;
          this.hitW = 6;
          this.hitH = 6;
        } else if (this.weaponLevel == 1) {
          this.offsetX1 = 3;
          this.offsetY1 = this.playerFootH - 1;
          this.offsetX2 = -41;
          this.hitW = 10;
          this.hitH = 9;
        }
        break;
      case 4:
        if (this.modeFlag == 0) {
          this.spriteRow = 0;
          this.spriteCol = 32;
          transform = 2;
          if (this.weaponLevel == 0) {
            this.offsetX1 = -6;
            this.offsetY1 = 35;
            this.offsetX2 = -30;
            this.offsetX3 = 5;
            this.offsetY3 = 35;
            this.offsetX4 = -30;
            this.hitW = 6;
            this.hitH = 6;
          } else if (this.weaponLevel == 1) {
            this.offsetX1 = -6;
            this.offsetY1 = 35;
            this.offsetX2 = -52;
            this.offsetX3 = 5;
            this.offsetY3 = 35;
            this.offsetX4 = -52;
            this.hitW = 10;
            this.hitH = 9;
          }
          break;
        }

        this.spriteRow = 0;
        this.spriteCol = 19;
        transform = 2;
        if (this.weaponLevel == 0) {
          this.offsetX1 = 3;
          this.offsetY1 = this.playerFootH - 10;
          this.offsetX2 = -30;
          this.hitW = 6;
          this.hitH = 6;
        } else if (this.weaponLevel == 1) {
          this.offsetX1 = 3;
          this.offsetY1 = this.playerFootH - 10;
          this.offsetX2 = -53;
          this.hitW = 10;
          this.hitH = 9;
        }
        break;
      case 5:
        if (this.modeFlag == 0) {
          this.spriteRow = 0;
          this.spriteCol = 0;
          if (this.weaponLevel == 0) {
            this.offsetX1 = -14;
            this.offsetY1 = 35;
            this.offsetX2 = -36;
            this.offsetX3 = -1;
            this.offsetY3 = 35;
            this.offsetX4 = -36;
            this.hitW = 6;
            this.hitH = 6;
          } else if (this.weaponLevel == 1) {
            this.offsetX1 = -16;
            this.offsetY1 = 35;
            this.offsetX2 = -63;
            this.offsetX3 = -2;
            this.offsetY3 = 35;
            this.offsetX4 = -63;
            this.hitW = 10;
            this.hitH = 9;
          }
          break;
        }

        this.spriteRow = 0;
        this.spriteCol = 0;
        if (this.weaponLevel == 0) {
          this.offsetX1 = -3;
          this.offsetY1 = this.playerFootH - 8;
          this.offsetX2 = -36;
          this.hitW = 6;
          this.hitH = 6;
        } else if (this.weaponLevel == 1) {
          this.offsetX1 = -3;
          this.offsetY1 = this.playerFootH - 8;
          this.offsetX2 = -62;
          this.hitW = 10;
          this.hitH = 9;
        }
        break;
      case 6:
        if (this.modeFlag == 0) {
          this.spriteRow = 0;
          this.spriteCol = 32;
          if (this.weaponLevel == 0) {
            this.offsetX1 = -13;
            this.offsetY1 = 35;
            this.offsetX2 = -42;
            this.offsetX3 = 0;
            this.offsetY3 = 35;
            this.offsetX4 = -42;
            this.hitW = 6;
            this.hitH = 6;
          } else if (this.weaponLevel == 1) {
            this.offsetX1 = -15;
            this.offsetY1 = 35;
            this.offsetX2 = -74;
            this.offsetX3 = -7;
            this.offsetY3 = 35;
            this.offsetX4 = -74;
            this.hitW = 10;
            this.hitH = 9;
          }
          break;
        }

        this.spriteRow = 0;
        this.spriteCol = 19;
        if (this.weaponLevel == 0) {
          this.offsetX1 = -12;
          this.offsetY1 = this.playerFootH - 7;
          this.offsetX2 = -42;
          this.hitW = 6;
          this.hitH = 6;
        } else if (this.weaponLevel == 1) {
          this.offsetX1 = -13;
          this.offsetY1 = this.playerFootH - 7;
          this.offsetX2 = -74;
          this.hitW = 10;
          this.hitH = 9;
        }
        break;
      case 7:
        if (this.modeFlag == 0) {
          this.spriteRow = 0;
          this.spriteCol = 63;
          if (this.weaponLevel == 0) {
            this.offsetX1 = -16;
            this.offsetY1 = 38;
            this.offsetX2 = 0;
            this.offsetX3 = -16;
            this.offsetY3 = 40;
            this.offsetX4 = 0;
            this.hitW = 6;
            this.hitH = 6;
          } else if (this.weaponLevel == 1) {
            this.offsetX1 = -18;
            this.offsetY1 = 38;
            this.offsetX2 = 0;
            this.offsetX3 = -18;
            this.offsetY3 = 40;
            this.offsetX4 = 0;
            this.hitW = 10;
            this.hitH = 9;
          }
          break;
        }

        this.spriteRow = 0;
        this.spriteCol = 38;
        if (this.weaponLevel == 0) {
          this.offsetX1 = -15;
          this.offsetY1 = this.playerFootH - 2;
          this.offsetX2 = 0;
          this.hitW = 6;
          this.hitH = 6;
        } else if (this.weaponLevel == 1) {
          this.offsetX1 = -19;
          this.offsetY1 = this.playerFootH - 2;
          this.offsetX2 = 0;
          this.hitW = 10;
          this.hitH = 9;
        }
        break;
      case 8:
        if (this.modeFlag == 0) {
          this.spriteRow = 0;
          this.spriteCol = 95;
          if (this.weaponLevel == 0) {
            this.offsetX1 = -12;
            this.offsetY1 = 42;
            this.offsetX2 = -6;
            this.offsetX3 = -2;
            this.offsetY3 = 47;
            this.offsetX4 = -6;
            this.hitW = 6;
            this.hitH = 6;
          } else if (this.weaponLevel == 1) {
            this.offsetX1 = -14;
            this.offsetY1 = 46;
            this.offsetX2 = -10;
            this.offsetX3 = -4;
            this.offsetY3 = 50;
            this.offsetX4 = -10;
            this.hitW = 10;
            this.hitH = 9;
          }
          break;
        }

        this.spriteRow = 0;
        this.spriteCol = 58;
        if (this.weaponLevel == 0) {
          this.offsetX1 = -13;
          this.offsetY1 = this.playerFootH + 6;
          this.offsetX2 = -6;
          this.hitW = 6;
          this.hitH = 6;
        } else if (this.weaponLevel == 1) {
          this.offsetX1 = -14;
          this.offsetY1 = this.playerFootH + 9;
          this.offsetX2 = 11;
          this.hitW = 10;
          this.hitH = 9;
        }
    }

    // Walk cycle: on foot animTimer 0 to 3 shows source x 0, 4 to 7 source x 14, and 8 wraps to 0;
    // riding uses 8 and 16 with a 27-pixel step.
    int firstStep;
    int secondStep;
    if (this.modeFlag == 0) {
      firstStep = 8;
      secondStep = 16;
    } else {
      firstStep = 4;
      secondStep = 8;
    }

    if (this.animTimer < firstStep) {
      this.spriteRow = 0;
    } else if (this.animTimer < secondStep) {
      if (this.modeFlag == 0) {
        this.spriteRow = 27;
      } else {
        this.spriteRow = 14;
      }
    } else {
      this.animTimer = 0;
    }

    // Riding draws a 27 by 31 cell of image 44; on foot a cell of image 0 one pixel narrower than
    // playerHalfW.
    if (this.modeFlag == 0) {
      this.gfx.drawRegion(
          this.getImage(44), this.spriteRow, this.spriteCol, 27, 31, transform,
          this.playerX - this.cameraX - 18,
          this.playerY - this.cameraY - 42, Graphics.TOP | Graphics.LEFT
      );
    } else if (this.healthPool <= 0) {
      this.gfx.setClip(
          this.playerX - this.cameraX - 12,
          this.playerY - this.cameraY - 16, 24, 16
      );
      this.gfx.drawImage(
          this.getImage(2), this.playerX - this.cameraX - 12,
          this.playerY - this.cameraY - 16, Graphics.TOP | Graphics.LEFT
      );
      this.screenState = 9;
    } else {
      this.gfx.drawRegion(
          this.getImage(0), this.spriteRow, this.spriteCol,
          this.playerHalfW - 1, this.playerFootH, transform,
          this.playerX - this.cameraX - 10,
          this.playerY - this.cameraY - this.playerFootH,
          Graphics.TOP | Graphics.LEFT
      );
    }

    // Overlays use 18-pixel cells of image 5 and 14 by 11 cells of image 1, picked by facingFrame
    // and facingFrame2.
    if (this.flashTimer > 1) {
      this.gfx.setClip(
          this.playerX - this.cameraX - 10,
          this.playerY - this.cameraY - this.playerFootH, 18, 18
      );
      this.gfx.drawImage(
          this.getImage(5),
          this.playerX - this.cameraX - 10 - this.facingFrame * 18,
          this.playerY - this.cameraY - this.playerFootH, Graphics.TOP
              | Graphics.LEFT
      );
      this.gfx.setClip(
          this.playerX - this.cameraX - 10,
          this.playerY - this.cameraY - this.playerFootH, 14, 11
      );
      this.gfx.drawImage(
          this.getImage(1),
          this.playerX - this.cameraX - 10 - this.facingFrame2 * 14,
          this.playerY - this.cameraY - this.playerFootH, Graphics.TOP
              | Graphics.LEFT
      );
    }

    // Muzzle flashes show while a target is locked and weaponLevel is 0 or 1, using image 3 or 4;
    // riding adds the second muzzle.
    if (this.targetId >= 0 && this.weaponLevel < 2) {
      this.gfx.setClip(
          this.playerX - this.cameraX + this.offsetX1,
          this.playerY - this.cameraY - this.offsetY1, this.hitW, this.hitH
      );
      this.gfx.drawImage(
          this.getImage(this.weaponLevel == 0 ? 3 : 4),
          this.playerX - this.cameraX + this.offsetX1 + this.offsetX2,
          this.playerY - this.cameraY - this.offsetY1, Graphics.TOP
              | Graphics.LEFT
      );
      if (this.modeFlag == 0) {
        this.gfx.setClip(
            this.playerX - this.cameraX + this.offsetX3,
            this.playerY - this.cameraY - this.offsetY3, this.hitW, this.hitH
        );
        this.gfx.drawImage(
            this.getImage(this.weaponLevel == 0 ? 3 : 4),
            this.playerX - this.cameraX + this.offsetX3 + this.offsetX4,
            this.playerY - this.cameraY - this.offsetY3, Graphics.TOP
                | Graphics.LEFT
        );
      }
    }

  }

  /**
   * Places the camera so the tile lands at the screen centre. Example: 14 tiles wide and tile 20
   * give startX 13 and cameraX 156. Only the right and bottom edges are clamped here; render's
   * paint returns the final viewport.
   */
  private void centerCamera(int tileX, int tileY) {
    // Offset map depending on tile and screen size
    int startX = tileX - (this.viewTilesW >> 1);
    int startY = tileY - (this.viewTilesH >> 1);
    this.cameraX = startX * this.tileW;
    this.cameraY = startY * this.tileH;
    if (this.tileMap != null) {
      if (this.cameraX + canvasWidth > this.tileMap.getMapWidth(TileMap.pixelMode)) {
        this.cameraX = this.tileMap.getMapWidth(TileMap.pixelMode) - canvasWidth;
      }

      if (this.cameraY + canvasHeight > this.tileMap.getMapHeight(TileMap.pixelMode)) {
        this.cameraY = this.tileMap.getMapHeight(TileMap.pixelMode) - canvasHeight;
      }
    }
  }

  /**
   * Resets translation and clip, then fills the background.
   */
  private void clearScreen() {
    this.translate(0, 0);
    this.clipRect(0, 0, canvasWidth, canvasHeight);
    this.fillBackground(0);
  }

  /**
   * Scripts are segments of the form "#TT body"; the tag runs from after "#" to the script's first
   * space, and the body starts four characters after "#". Each segment is parsed once, when
   * messageBody is null, then redrawn every frame. Example: "#L7 text #EG " shows "text " with tag
   * L7, and on the next step parses EG.
   */
  private void updateMessage(String script) {
    if (this.messageScript == null && script != null) {
      this.messageScript = script;
    }

    if (this.messageBody == null) {
      int headerIdx = this.messageScript.indexOf("#");
      this.messageTag = this.messageScript.substring(
          headerIdx + 1, this.messageScript.indexOf(" ")
      );
      this.messageBody =
          this.messageScript.substring(headerIdx + 4, this.messageScript.length());
      int nextIdx;
      // The next "#" starts the next segment; without one, the script becomes "-", which tick
      // treats as finished.
      if ((nextIdx = this.messageBody.indexOf("#")) >= 0) {
        this.messageScript = this.messageBody.substring(
            nextIdx, this.messageBody.length()
        );
        this.messageBody = this.messageBody.substring(0, nextIdx);
      } else {
        this.messageScript = "-";
        this.hasPortrait = 0;
      }

      boolean finished = false;
      // PS pans to tile "x,y" at speed 10. Example: body "12,5" targets (144, 60).
      if (this.messageTag.equals("PS")) {
        this.cameraTargetX = Integer.parseInt(
            this.messageBody.substring(0, this.messageBody.indexOf(","))
        ) * this.tileW;
        this.cameraTargetY =
            Integer
                .parseInt(this.messageBody.substring(this.messageBody.indexOf(",") + 1))
                * this.tileH;
        this.scrollSpeed = 10;
      } else if (this.messageTag.equals("PE")) {
        // PE pans back to the player.
        this.cameraTargetX = this.playerX;
        this.cameraTargetY = this.playerY;
      } else if (this.messageTag.equals("EG")) {
        // EG ends the stage: the retry dialog when health is gone, the end screen otherwise.
        this.screenState = (byte) (this.healthPool <= 0 ? 9 : 10);
      } else if (this.messageTag.equals("QM")) {
        // QM closes the message and moves the player 20 pixels down; the note is marked only when
        // no type 12 box is left.
        finished = true;
        this.playerY += 20;
        if (this.dialogueCount == 0) {
          this.mapNotes[this.selectedLine] =
              "-" + this.mapNotes[this.selectedLine];
        }
      } else if (this.messageTag.equals("KM")) {
        // KM marks the current note and the note whose index follows the body's first character,
        // then closes the message. Example: body "_3" also marks mapNotes[3].
        this.mapNotes[this.selectedLine] =
            "-" + this.mapNotes[this.selectedLine];
        int noteIdx = Integer.parseInt(this.messageBody.substring(1));
        this.mapNotes[noteIdx] = "-" + this.mapNotes[noteIdx];
        finished = true;
      } else if (this.messageTag.startsWith("B")) {
        // A tag starting with B loses that letter, and the body loses its first character.
        this.messageTag = this.messageTag.substring(1);
        this.messageBody =
            this.messageBody.substring(1, this.messageBody.length());
      } else if (this.messageTag.equals("NS")) {
        // NS moves to the next stage, stepping over stage 4. If the new stage is higher than
        // GameText.stagesUnlocked, it is stored there and saved. The game then returns to state 0
        // to load the stage.
        GameText.stage++;
        if (GameText.stage == 4) {
          ++GameText.stage;
        }

        if (GameText.stagesUnlocked < GameText.stage) {
          GameText.stagesUnlocked = GameText.stage;
          GameText.saveSettings();
        }

        this.mapLoaded = false;
        this.menuSelect = 0;
        GameText.screenState = 1;
        this.screenState = 0;
      }

      if (finished) {
        this.messageScript = null;
        this.scrollSpeed = 3;
        this.screenState = 6;
        this.currentMessage = null;
        this.messageBody = null;
        this.hasPortrait = 0;
      }
    }

    String speaker = "";
    boolean named = false;
    // The tag's second character from '1' to '7' picks a speaker prefix; only then is the text box
    // drawn with the body.
    if (this.messageTag.charAt(1) == '1') {
      named = true;
      speaker = "Ewan: ";
    } else if (this.messageTag.charAt(1) == '2') {
      named = true;
      speaker = "NEVAC: ";
    } else if (this.messageTag.charAt(1) == '3') {
      named = true;
      speaker = "Claimh: ";
    } else if (this.messageTag.charAt(1) == '4') {
      named = true;
      speaker = "Bandero: ";
    } else if (this.messageTag.charAt(1) == '5') {
      named = true;
      speaker = "Basil: ";
    } else if (this.messageTag.charAt(1) == '6') {
      named = true;
      speaker = "Joe: ";
    } else if (this.messageTag.charAt(1) == '7') {
      named = true;
      speaker = "Gale: ";
    }

    if (named) {
      this.gfx.setClip(0, 0, canvasWidth, canvasHeight);
      this.gfx.setColor(3355443);
      this.gfx.fillRect(0, this.textBoxY, canvasWidth, this.textBoxH);
      this.clipRect(2, this.textY, canvasWidth - 2, this.textBoxH);
      this.drawText(
          speaker + this.messageBody, 2, this.textY,
          Graphics.TOP | Graphics.LEFT
      );
    }

  }

  /**
   * Takes the first slot whose frame is 4 or more (no longer drawn) and places the explosion 30
   * pixels up and left of (x, y). The timer starts at -320, so the first frame holds for 420 before
   * tick advances it.
   */
  private void spawnExplosion(int x, int y) {
    for (int i = 0; i < this.explosionTimer.length; ++i) {
      if (this.explosionFrame[i] >= 4) {
        this.explosionTimer[i] = -320;
        this.explosionX[i] = x - 30;
        this.explosionY[i] = y - 30;
        this.explosionFrame[i] = 0;
        return;
      }
    }

  }

  /**
   * Like spawnExplosion, but the puff sits 20 pixels up and left and the timer starts at -30, so
   * its first frame holds for 130; it also turns on smoke drawing.
   */
  private void spawnSmoke(int x, int y) {
    this.smokeOn = true;

    for (int i = 0; i < this.smokeTimer.length; ++i) {
      if (this.smokeFrame[i] >= 4) {
        this.smokeTimer[i] = -30;
        this.smokeX[i] = x - 20;
        this.smokeY[i] = y - 20;
        this.smokeFrame[i] = 0;
        return;
      }
    }

  }

  /**
   * Clears bit 4 of dirtyFlags; setting it first with OR does not change the result.
   */
  public final void clearMoveFlag() {
    this.dirtyFlags = (this.dirtyFlags | 4) & ~4;
  }

  /**
   * True when the circles overlap; touching counts as outside. Example: radii 116 and 10 at
   * distance exactly 126 give false.
   */
  private static boolean isInCircle(
      int x1, int y1, int radius1, int x2, int y2, int radius2) {
    return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)
        < (radius1 + radius2) * (radius1 + radius2);
  }

  /**
   * Inclusive at both ends: the modulus is max - min + 1. Example: (-1, 1) gives one of -1, 0 or
   * 1.
   */
  private int randomRange(int min, int max) {
    return Math.abs(this.rng.nextInt()) % (max - (min - 1)) + min;
  }

  // Maps the vector between two points to one of the eight facing directions
  private static byte directionBetween(int x1, int y1, int x2, int y2) {
    // Codes: 0 up, 1 up-right, 3 right, 4 down-right, 5 down, 6 down-left, 7 left, 8 up-left, with
    // y growing downward; 2 is never returned. An axis wins when it exceeds the other by more than
    // half of it. Example: dx 10, dy -20 gives 0; dx 10, dy -12 gives 1.
    int dx = x2 - x1;
    int dy = y2 - y1;
    int absDx = Math.abs(dx);
    int absDy = Math.abs(dy);
    int halfDx = absDx >> 1;
    int halfDy = absDy >> 1;
    byte direction;
    if (dx >= 0 && dy < 0) {
      if (absDx < absDy && absDy - absDx > halfDx) {
        direction = 0;
      } else if (absDx > absDy && absDx - absDy > halfDy) {
        direction = 3;
      } else {
        direction = 1;
      }
    } else if (dx >= 0 && dy > 0) {
      if (absDx < absDy && absDy - absDx > halfDx) {
        direction = 5;
      } else if (absDx > absDy && absDx - absDy > halfDy) {
        direction = 3;
      } else {
        direction = 4;
      }
    } else if (dx < 0 && dy >= 0) {
      if (absDx < absDy && absDy - absDx > halfDx) {
        direction = 5;
      } else if (absDx > absDy && absDx - absDy > halfDy) {
        direction = 7;
      } else {
        direction = 6;
      }
    } else if (dx < 0 && dy < 0) {
      if (absDx < absDy && absDy - absDx > halfDx) {
        direction = 0;
      } else if (absDx > absDy && absDx - absDy > halfDy) {
        direction = 7;
      } else {
        direction = 8;
      }
    } else {
      direction = 5;
    }

    return direction;
  }

  /**
   * Draws digits from 4-pixel cells of image 33, advancing 5 pixels per character; a character
   * that is not a digit draws the previous digit again, or 0 at the start.
   */
  private void drawNumber(String text, int x, int y) {
    int digit = 0;

    for (int i = 0; i < text.length(); ++i) {
      char ch;
      if ((ch = text.charAt(i)) == '0') {
        digit = 0;
      } else if (ch == '1') {
        digit = 1;
      } else if (ch == '2') {
        digit = 2;
      } else if (ch == '3') {
        digit = 3;
      } else if (ch == '4') {
        digit = 4;
      } else if (ch == '5') {
        digit = 5;
      } else if (ch == '6') {
        digit = 6;
      } else if (ch == '7') {
        digit = 7;
      } else if (ch == '8') {
        digit = 8;
      } else if (ch == '9') {
        digit = 9;
      }

      this.gfx.setClip(x + i * 5, y, 4, 7);
      this.gfx.drawImage(
          this.getImage(33), x - digit * 4 + i * 5, y,
          Graphics.TOP | Graphics.LEFT
      );
    }

  }

  /**
   * Strict on all sides, so a point on the edge is outside.
   */
  private static boolean isInRect(
      int px, int py, int rx, int ry, int rw, int rh) {
    return px > rx && px < rx + rw && py > ry
        && py < ry + rh;
  }

  /**
   * Squared distance from the player's feet to the actor's posX, posY. Example: offsets 30 and 40
   * give 2500.
   */
  private int distanceSquaredTo(PathWalker other) {
    return (other.posX - this.playerX) * -1 * ((other.posX - this.playerX) * -1)
        + (other.posY - this.playerY) * -1
        * ((other.posY - this.playerY) * -1);
  }

  // A* search over the tile grid; stores the resulting waypoints on the actor
  private void findPath(int fromX, int fromY, int toX, int toY, int actorIndex) {
    this.actors[actorIndex].clearPath();
    int nextId = 0;
    int mapW = this.tileMap.getMapWidth(TileMap.tileMode);
    int mapH = this.tileMap.getMapHeight(TileMap.tileMode);
    int startX = fromX / this.tileW;
    int startY = fromY / this.tileH;
    int goalX = toX / this.tileW;
    int goalY = toY / this.tileH;
    int gridW = this.tileMap.getMapWidth(TileMap.tileMode);
    int gridH = this.tileMap.getMapHeight(TileMap.tileMode);
    // openHeap and closedGrid are new on every search; pathCost and the parent grids are reused
    // from earlier searches on the same map.
    this.openHeap = new int[gridW * gridH];
    this.closedGrid = new int[gridW + 1][gridH + 1];
    int openCount = 1;
    // Node id 0 is the start tile, placed at the heap root.
    this.openHeap[1] = 0;
    this.pathX[0] = startX;
    this.pathY[0] = startY;

    int result;
    // Each pass takes the node at openHeap[1], marks its tile closed and expands its eight
    // neighbours. In closedGrid, 10 means closed, -1 means already in the open list, and 0 means
    // not yet seen.
    while (true) {
      int cx = this.pathX[this.openHeap[1]];
      int cy = this.pathY[this.openHeap[1]];
      this.closedGrid[cx][cy] = 10;
      // Removes the root by shifting every later entry one place left.
      System.arraycopy(this.openHeap, 2, this.openHeap, 1, openCount - 1);
      --openCount;

      for (int nx = cx - 1; nx <= cx + 1; ++nx) {
        for (int ny = cy - 1; ny <= cy + 1; ++ny) {
          if (ny >= 0 && ny < mapH && nx >= 0 && nx < mapW
              && this.closedGrid[nx][ny] != 10
              && !TileMap.hasBits(
              this.tileMap.tileFlags[this.tileMap.getTile(nx, ny)],
              this.solidProp
          )) {
            if (this.closedGrid[nx][ny] != -1) {
              ++nextId;
              int slot = openCount + 1;
              this.openHeap[slot] = nextId;
              this.pathX[nextId] = nx;
              this.pathY[nextId] = ny;
              // Straight steps cost 10 and diagonals 14; the estimate is 10 times the Manhattan
              // distance to the goal. Example: a tile 3 across and 4 down from the goal gets 70.
              int step = Math.abs(nx - cx) == 1
                  && Math.abs(ny - cy) == 1 ? 14 : 10;
              this.pathCost[nx][ny] = this.pathCost[cx][cy] + step;
              this.pathH[this.openHeap[slot]] =
                  10 * (Math.abs(nx - goalX) + Math.abs(ny - goalY));
              this.pathF[this.openHeap[slot]] =
                  this.pathCost[nx][ny] + this.pathH[this.openHeap[slot]];
              this.parentX[nx][ny] = cx;
              this.parentY[nx][ny] = cy;

              // Sifts the new node up while its score is at most its parent's.
              for (; slot > 1
                  && this.pathF[this.openHeap[slot]]
                  <= this.pathF[this.openHeap[slot >> 1]]; slot >>= 1) {
                int swap = this.openHeap[slot >> 1];
                this.openHeap[slot >> 1] = this.openHeap[slot];
                this.openHeap[slot] = swap;
              }

              ++openCount;
              this.closedGrid[nx][ny] = -1;
            } else {
              // A cheaper route to a tile already in the open list updates its parent and cost,
              // then sifts its node up.
              int step = Math.abs(nx - cx) == 1
                  && Math.abs(ny - cy) == 1 ? 14 : 10;
              int cost;
              if ((cost = this.pathCost[cx][cy] + step)
                  < this.pathCost[nx][ny]) {
                this.parentX[nx][ny] = cx;
                this.parentY[nx][ny] = cy;
                this.pathCost[nx][ny] = cost;

                for (int j = 1; j <= openCount; ++j) {
                  if (this.pathX[this.openHeap[j]] == nx
                      && this.pathY[this.openHeap[j]] == ny) {
                    this.pathF[this.openHeap[j]] =
                        this.pathCost[nx][ny] + this.pathH[this.openHeap[j]];

                    int pos = j;
                    while (pos != 1 && this.pathF[this.openHeap[pos]]
                        < this.pathF[this.openHeap[pos >> 1]]) {
                      int swap = this.openHeap[pos >> 1];
                      this.openHeap[pos >> 1] = this.openHeap[pos];
                      this.openHeap[pos] = swap;
                      pos = pos >> 1;
                    }
                    break;
                  }
                }
              }
            }
          }
        }
      }

      // Result 2: the open list emptied without reaching the goal, and no path is set.
      if (openCount <= 0) {
        result = 2;
        break;
      }

      // Result 1: the goal entered the open list, which ends the search before the goal is
      // expanded.
      if (this.closedGrid[goalX][goalY] == -1) {
        result = 1;
        break;
      }
    }

    if (result == 1) {
      int px = goalX;
      int py = goalY;
      int steps = 0;

      // First walks back from the goal to count the steps, then fills pathPoints from the end, so
      // waypoints run from the first step to the goal and exclude the start tile. Each is a tile
      // centre. Example: tile (3, 2) gives (42, 30).
      do {
        int prevX = this.parentX[px][py];
        py = this.parentY[px][py];
        px = prevX;
        ++steps;
      } while (px != startX || py != startY);

      this.pathPoints = new int[steps << 1];
      int qx = goalX;
      int qy = goalY;
      int pos = steps * 2;
      int halfW = this.tileW >> 1;
      int halfH = this.tileH >> 1;
      int prevX;

      do {
        pos -= 2;
        this.pathPoints[pos] = qx * this.tileW + halfW;
        this.pathPoints[pos + 1] = qy * this.tileH + halfH;
        prevX = this.parentX[qx][qy];
        qy = this.parentY[qx][qy];
        qx = prevX;
      } while (prevX != startX || qy != startY);

      this.actors[actorIndex].setPath(this.pathPoints);
    }

  }

  /**
   * Calls resumeSound.
   */
  public final synchronized void pauseGame() {
    resumeSound();
  }

  /**
   * During play, opens the pause menu; in every screen it stops the music.
   */
  public final synchronized void openMenu() {
    if (this.screenState == 6) {
      this.screenState = 1;
    }

    this.stopSound();
  }

  /**
   * Plays musicNames[index] only when GameText.music is 1 and the index differs from the music
   * playing. stopSound resets the index, so the next call plays it again.
   */
  private void startMusic(
      int index, int offset, int loopCount) {
    if (GameText.music == 1 && currentMusic != index) {
      currentMusic = index;
      this.queueMusic(musicNames[index], loopCount, offset);
    }

  }

  /**
   * Resetting currentMusic makes the next startMusic queue its track again.
   */
  private void stopSound() {
    requestMusicStop();
    currentMusic = -1;
  }

  /**
   * Reads the 89 strings of GameText.language after skipping the five names and the blocks before
   * it. Example: language 2 skips 183 strings. On failure, the strings not yet read stay null.
   */
  private void loadText() {
    GameText.texts = new String[89];
    int skipCount = GameText.language * 89 + 5;

    try {
      DataInputStream stream = new DataInputStream(
          this.getClass().getResourceAsStream("all.txt")
      );

      for (int i = 0; i < skipCount; ++i) {
        stream.readUTF();
      }

      for (int i = 0; i < 89; ++i) {
        GameText.texts[i] = stream.readUTF();
      }

      stream.close();
    } catch (Throwable e) {
      System.out.println("loading text " + e);
    }

  }

  /**
   * Drops the references to every stage array so System.gc can reclaim them before the next stage
   * is built.
   */
  private void releaseArrays() {
    if (this.dropX != null) {
      this.dropX = null;
    }

    if (this.dropY != null) {
      this.dropY = null;
    }

    if (this.dropValue != null) {
      this.dropValue = null;
    }

    if (this.dropAge != null) {
      this.dropAge = null;
    }

    if (this.dropActive != null) {
      this.dropActive = null;
    }

    if (this.actors != null) {
      this.actors = null;
    }

    if (this.pickups != null) {
      this.pickups = null;
    }

    if (this.effects != null) {
      this.effects = null;
    }

    if (this.visibleTiles != null) {
      this.visibleTiles = null;
    }

    if (this.visibleIdx != null) {
      this.visibleIdx = null;
    }

    if (this.parentX != null) {
      this.parentX = (int[][]) null;
    }

    if (this.parentY != null) {
      this.parentY = (int[][]) null;
    }

    if (this.mapNotes != null) {
      this.mapNotes = null;
    }

    if (this.pathX != null) {
      this.pathX = null;
    }

    if (this.pathY != null) {
      this.pathY = null;
    }

    if (this.pathF != null) {
      this.pathF = null;
    }

    if (this.pathH != null) {
      this.pathH = null;
    }

    if (this.pathCost != null) {
      this.pathCost = (int[][]) null;
    }

    System.gc();
  }
}
