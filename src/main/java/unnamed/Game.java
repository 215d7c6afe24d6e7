/*
 * Keeps global game settings and progress in static fields and builds the current view from
 * screenState. Only stagesUnlocked, music, language and difficulty persist, as one record of four
 * ints in the RMS store "LP2". The constructor loads them, and saveSettings rewrites them in the
 * same order. onResume and onPause call the superclass first, then adjust the layout-dirty flag of
 * the current menu or game screen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

public class Game extends GameCore {
    /**
     * createScreen reads this: 0 builds the menu, 1 the "World" game screen, and any other value
     * yields null.
     */
    public static byte screenState = 0;

    public static Hashtable imageCache = null;

    /* the current global progress */
    public static int stagesUnlocked = 0;

    public static int score = 0;

    public static boolean debugMode = false;

    public static int music;
    /* difficulty settings */
    public static int difficulty = 1;

    public static boolean soundOn = false;

    public static int language = 0;

    public Game() {
        super();
        // Runs on every construction and overwrites the static fields with the stored values or
        // the defaults.
        loadSettings();
    }

    public static String[] texts = null;

    public final View createScreen() {
        // The old view is released and collection is requested before the next view is allocated,
        // so both need not be held at once.
        screen = null;
        System.gc();
        switch(screenState) {
            case 0: {
                return new MenuCanvas();
            }
            case 1:
            {
                return new GameScreen("World");
            }
        }
        return null;
    }

    public final void onError(final int error) {
        System.out.println("error in game.java: error code:" + error);
    }

    /* saves the settings to RMS */
    public static void saveSettings() {
        RecordStore rs = null;
        try {
            try {
                // Deleting the whole store leaves the new record as the only one, with ID 1, which
                // is what loadSettings reads. The store exists because loadSettings opens it with
                // creation enabled. Any failure abandons the save silently.
                RecordStore.deleteRecordStore("LP2");
                rs = RecordStore.openRecordStore("LP2", true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(baos);
                // The write order must match the read order in loadSettings.
                out.writeInt(stagesUnlocked);
                out.writeInt(music);
                out.writeInt(language);
                out.writeInt(difficulty);
                byte[] b = baos.toByteArray();
                rs.addRecord(b, 0, b.length);

            }
            finally {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            }
        }
        catch (Exception e) {
        }
    }

    private static void loadSettings() {
        RecordStore rs = null;
        try {
            try {
                rs = RecordStore.openRecordStore("LP2", true);
                // An empty store, as on first run, gives the defaults music 1, language 0,
                // stagesUnlocked 1, difficulty 1. These are not stored until saveSettings runs.
                if (rs.getNumRecords() == 0) {
                    music = 1;
                    language = 0;
                    stagesUnlocked = 1;
                    difficulty = 1;
                    System.out.println("no RS, defaults used");
                }
                else {
                    byte[] b = rs.getRecord(1);
                    final DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
                    stagesUnlocked = in.readInt();
                    music = in.readInt();
                    language = in.readInt();
                    difficulty = in.readInt();
                    System.out.println("stagesUnlcokec= " + stagesUnlocked);
                    in.close();
                }
            }
            catch (Exception e) {
                // If the record is too short, fields read before the failure keep their new values
                // and the rest keep their previous ones.
                System.out.println("loadScoresAndSettings inner: " + e);
            }
            finally {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            }
        }
        catch (Exception e) {
            System.out.println("loadScoresAndSettings: " + e);
        }
    }

    public final void onResume() {
        super.onResume();
        if (screen instanceof MenuCanvas) {
            MenuCanvas mc = (MenuCanvas)screen;
            mc.setLayoutDirty();
        }
    }

    public final void onPause() {
        super.onPause();
        if (screen instanceof GameScreen) {
            GameScreen gs = (GameScreen)screen;
            gs.clearLayoutDirty();
        }
    }
}
