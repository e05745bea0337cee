/*
 * Stand-in for the handset maker's full-screen canvas, which is part of the phone and not of this
 * game: a Canvas that takes the whole screen. The soft keys then reach keyPressed as -6 (left) and
 * -7 (right), the centre key as -5, as MicroEmulator sends them.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike the handset's FullCanvas, addCommand and setCommandListener here don't throw
 * IllegalStateException.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
