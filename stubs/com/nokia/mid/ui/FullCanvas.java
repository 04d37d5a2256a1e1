// Stand-in for the Nokia phone's com.nokia.mid.ui.FullCanvas: a Canvas in MIDP 2 full-screen
// mode. The emulator's soft keys reach keyPressed as -6 (left) and -7 (right).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
