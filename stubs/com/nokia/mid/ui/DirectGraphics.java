// Stand-in for the Nokia phone's com.nokia.mid.ui.DirectGraphics: the one drawing call the
// game makes.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
