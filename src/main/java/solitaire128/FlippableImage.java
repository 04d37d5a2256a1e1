/*
 * Wraps one image plus an optional mirrored copy loaded from a "-flip" file name, and draws one
 * frame, a sub-rectangle of the image, at a screen position by clipping to it. The public flipped
 * flag selects the mirrored copy when it was loaded; otherwise the normal image is drawn. After
 * drawing, drawFrame asks cGameMIDlet.screen to repaint just that area.
 */
package solitaire128;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class FlippableImage {

    public boolean flipped = false;
    private Image image = null;
    private Image flippedImage = null;

    public FlippableImage(){}

    public FlippableImage(MIDlet midlet){}

    /**
     * -1 signals that no image is loaded.
     */
    public final int getHeight(){
        return (image == null ? -1 : image.getHeight());
    }

    /**
     * Loads an image and, if requested, its "-flip" variant.
     * @param imgName
     * @param support_flip
     */
    public final void loadImage(String imgName, boolean support_flip){
        try {
            // A failed load leaves the field as it was.
            image = Image.createImage(imgName);
        }
        catch (IOException ex){}
        if (support_flip){
            // create a flipped-image name
            String flippedName = "";
            try {
                // Inserts "-flip" before the first dot, so "a.b.png" becomes "a-flip.b.png".
                int i = imgName.indexOf(".");
                flippedName = imgName.substring(0, i) + "-flip" + imgName.substring(i);

                flippedImage = Image.createImage(flippedName);
            }
            catch (IOException ex){}
        }
    }


    /**
     * load up a simple image ... do not support the flip feature
     * @param imgName
     */
    public final void loadSimpleImage(String imgName){
        loadImage(imgName, false);
    }



    /**
     * clip the graphics area so that you only render the current frame
     */
    public final void drawFrame(Graphics g, int left, int top, int width, int height, int x, int y){

        if (image == null) return;

        // The current clip is saved so it can be restored after drawing.
        int sx = g.getClipX();
        int sy = g.getClipY();
        int h = g.getClipHeight();
        int w = g.getClipWidth();
        g.setClip(x, y, width, height);

        if (flipped && flippedImage != null) {
            // In the mirrored image the frame starts at imageWidth - left - width; an image 100
            // wide with left 10 and frame width 20 gives 70.
            g.drawImage(flippedImage,
                x - (flippedImage.getWidth() - left - width),
                y - top,
                Graphics.TOP|Graphics.LEFT);
        }
        else {
            g.drawImage(image,
                x - left,
                y - top,
                Graphics.TOP|Graphics.LEFT);
        }

        g.setClip(sx, sy, w, h);
        cGameMIDlet.screen.repaint(x, y, width, height);
    }


    public final boolean hasImage(){
        return (image != null);
    }
}
