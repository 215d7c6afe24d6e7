/*
 * Connects the platform's application lifecycle to a single Display2 canvas. startApp obtains the
 * canvas, makes it current and calls onStart, while pauseApp and destroyApp forward to onPause and
 * onDestroy. exit runs destroyApp before notifyDestroyed, and startApp calls exit when starting
 * throws.
 */
package com.sellevan.microedition.game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Display2;

public class MIDlet extends javax.microedition.midlet.MIDlet {
    /**
     * Set on the first startApp and kept, so later restarts reuse the same canvas.
     */
    private Display2 canvas = null;



    public MIDlet() {
        final String version = getAppProperty("MIDlet-Version");
        final String releaseType = getAppProperty("Release");





    }



    public void startApp() throws MIDletStateChangeException {
        try {
            Displayable current = Display.getDisplay(this).getCurrent();
            if (canvas == null)
            {
                // A Display2 that is already current is adopted rather than creating a second one.
                if (current != null && current instanceof Display2)
                {
                    canvas = (Display2) current;
                }
                else
                {
                    canvas = new Display2(this);
                }
            }
            Display.getDisplay(this).setCurrent(canvas);
            canvas.onStart();
        }
        catch(Exception e) {
            System.out.println("unable to start the game: " + e);
            System.out.println(e);
            exit();
        }
    }
    
    public void pauseApp() {
        canvas.onPause();
    }
    
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (canvas != null) {
            canvas.onDestroy();
        }
    }

    public final void exit() {
        System.out.println("exiting");
        try {
            // A MIDletStateChangeException here is only logged, so notifyDestroyed still runs.
            destroyApp(false);
        }
        catch(MIDletStateChangeException e) {
            System.out.println("destroyApp has sent MIDletStateChangeException");
        }
        notifyDestroyed();
    }
}
