package com.raltarel.util;

import java.awt.Frame;
import java.awt.Window;

/**
 * Code to ensure an applet or application to stay "always on top"
 *
 *
 */
public class AlwaysOnTop {

    /**
     * Load JNI library
     */
    static {
        // Runs once when the class is first used. UnsatisfiedLinkError is thrown if AOTJNI cannot
        // be found on java.library.path.
        System.loadLibrary("AOTJNI");
    }

    /**
     * Set the AlwaysOnTop setting of a frame.
     * @param frame frame to set
     * @param state state to set. True = truly always on top, false = restore to
     * normal window levels.
     */
    public static void setOnTop(Frame frame, boolean state) {
        // Change title to something unique
        String oldTitle = frame.getTitle();
        // The native call finds the window by title, so a temporary title from the hash code sets
        // this frame apart. The old title is restored afterwards.
        String newTitle = "AOT" + frame.hashCode();
        frame.setTitle(newTitle);

        // Set alwaysontop
        setOnTop(newTitle, state);

        // Restore title
        frame.setTitle(oldTitle);
    }

    /**
     * As above, but accepts a Window. This window's parent frame is affected.
     * @param window
     * @param state
     */
    public static void setOnTop(Window window, boolean state) {
        // A Window whose parent is not a Frame fails the cast. A null parent reaches getTitle and
        // throws NullPointerException.
        if(window instanceof Frame)
            setOnTop((Frame)window, state);
        else {
            // Get the parent frame
            Frame f = (Frame)window.getParent();
            setOnTop(f, state);
        }
    }

    /**
     * Identify a window by its title and change its "alwaysontop"-state.
     * Native method implemented in the AOTJNI library.
     *
     * @param windowTitle
     * @param state
     */
    public static native void setOnTop(String windowTitle, boolean state);

}
