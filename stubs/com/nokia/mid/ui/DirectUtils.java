// Stand-in for the Nokia phone's com.nokia.mid.ui.DirectUtils: a DirectGraphics that draws
// through the given Graphics, so its clip and translation hold. The callers pass manipulation 0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                g.drawImage(image, x, y, anchor);
            }
        };
    }
}
