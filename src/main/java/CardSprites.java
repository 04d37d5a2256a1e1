/*
 * Keeps the bitmaps for a card deck. load reads a resource bundle of separately encoded sprites
 * and a sprite sheet of 16x20 cells, drawing a progress bar on the canvas while it works. Regular
 * cards are not decoded up front: drawSprite asks cacheSprite to copy the needed cell from the
 * sheet into one of 16 reusable off-screen images, overwriting slots round-robin. The images array
 * is state shared by these methods, so load must run before drawSprite or cacheSprite, and unload
 * nulls it so that isLoaded turns false.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CardSprites
{

    /**
     * Sprite per card number, in 73 slots; sheet-backed entries stay null until cacheSprite points
     * them at a cache image, and go back to null when that slot is reused.
     */
    private Image   [] images        = null;
    /**
     * Sixteen 16x20 off-screen images reused for sheet cells; cacheGraphics holds the Graphics of
     * the image at the same index.
     */
    private Image   [] cache         = null;
    private Graphics[] cacheGraphics = null;
    /**
     * Card number held by each cache slot, or -1 when empty; card numbers index a 73-slot array,
     * so they fit in a byte.
     */
    private byte    [] cacheKeys     = null;
    /**
     * Next slot to overwrite, cycling through 0..15; the slot just before it holds the most
     * recently used sprite.
     */
    private byte        nextSlot     = 0;

    /**
     * Stays -1 until load sets the cell size, and goes back to -1 after unload.
     */
    private byte        cellWidth    = -1, cellHeight = -1;

    /**
     * Sprite sheet in 16x20 cells, eight per row: card n sits at column n & 7 and row n >> 3.
     */
    private Image       sheet        = null;

    public static final void report( Exception ex, String msg ) {
    }

    public static final void report( Exception ex ) {
        report(ex, null);
    }

    /**
     * Loads the card sprites.
     * @param path resource path of the sprite bundle.
     * @param canvas canvas used to show the loading progress, or null.
     */
    public final void load( String path, SolitaireCanvas canvas )
    {
        // setup the buffer for dynamic images

        cache         = new Image   [16];
        cacheGraphics = new Graphics[16];
        cacheKeys     = new byte    [16];
        nextSlot      = 0;

        // Each slot gets its own mutable image and Graphics up front, so caching later only
        // redraws into them.
        for (int i = 0; i < cache.length; i++)
        {
            cache[i]         = Image.createImage(16, 20);
            cacheGraphics[i] = cache[i].getGraphics();
            cacheKeys[i]     = -1;
        }

        sheet = null;

        try {
            // If the sheet fails to load, sheet stays null and the error is swallowed.
            sheet = Image.createImage("/cardset4.png");
        } catch (IOException ex) {}

        images = new Image  [73];

        int len    = images.length - 1; // slot 72 is filled after loading
        int i, p, head, tail, x = 0, y = 0;
        int w      = 0, h  = 0, adv = 0;
        byte [] data = null, buffer = null;

        try
        {
            DataInputStream d = new DataInputStream(getClass().getResourceAsStream(path));
            // Skips the bundle's leading byte.
            d.readByte();

            if (canvas != null)
            {
                // setup display for staged loading.

                w      = len + 2 - 52 << 1; w -= 2;
                // Bar width is (72 + 2 - 52) << 1 = 44, minus 2 gives 42, because shift binds
                // looser than the additions; x = (128 - 42 >> 1) - 2 = 41.
                x      = (128 - w >> 1) - 2;
                y      = 98;
                h      = 11;
                adv    = 2;

                SolitaireCanvas.screenGraphics_.setColor(0);
                SolitaireCanvas.screenGraphics_.drawRect(x, y, w, h);
                canvas.repaint(x, y, w+1, h+1);
                canvas.serviceRepaints();

                // Moves inside the outline so the columns drawn for each sprite leave the border
                // intact.
                y += 2; h-=3; x += 2;
            }

            // Shared work buffer; its size from the stream must cover header + largest body +
            // trailer, or readFully/arraycopy throws and the outer catch ends the load.
            data = new byte[d.readInt()];

            // Every sprite body is stored without the header and trailer they share, so those are
            // read once and spliced around each body.
            head = d.readInt();
            if (head > 0) d.readFully(data, 0, head); // Common header
            buffer  = null;
            tail    = d.readInt();  // Common trailer length
            if (tail > 0)
            {
                buffer = new byte[tail];
                d.readFully(buffer, 0, tail);
            }

            // Only the indexes that reach the read below consume a length-prefixed body, so the
            // bundle must list the sprites in this index order with the skipped ones absent.
            for (i = 0; i < len; i++)
            {
                // slot 45 and the regular cards are drawn from the sheet on demand
                if (i == 45 || (i < 64 && (i & 0xf) < 13)) continue;

                // Slot 13 is copied once from the sheet cell at column 13 & 7 = 5 and row 13 >> 3
                // = 1, which is offset (-80, -20), and reads nothing from the stream.
                if (i == 13) {
                    images[i] = Image.createImage(16, 20);
                    images[i].getGraphics().drawImage(sheet, -((i & 7) << 4), -((i >> 3) * 20), Graphics.TOP|Graphics.LEFT);
                } else {
                    // Load data
                    p = d.readInt();
                    // The body lands right after the header and the trailer follows it, giving one
                    // encoded image of head + p + tail bytes.
                    d.readFully(data, head, p);

                    if (tail > 0)
                        System.arraycopy(buffer, 0, data, head + p, tail);

                    try {
                        // A body that fails to decode leaves its slot null without stopping the
                        // loop, because its bytes are already consumed.
                        images[i] = Image.createImage(data, 0, head + p + tail);
                    } catch (Exception ex) { }
                }
                // Render animation...
                if (canvas!= null) {
                    SolitaireCanvas.screenGraphics_.setColor(0);
                    // Two one-pixel columns for each processed sprite, matching adv = 2.
                    SolitaireCanvas.screenGraphics_.drawLine(x,y,x,y+h);
                    SolitaireCanvas.screenGraphics_.drawLine(x+1,y,x+1,y+h);
                    canvas.repaint(x, y, adv, h);
                    x += adv;
                    canvas.serviceRepaints(); // Do render
                }
            }
            d.close();
        }
        catch (Exception ex) {
            // A stream error ends the load with the cell size still -1 and the later slots
            // unfilled.
            report(ex);
            return;
        }

        // How long is the cardheight?
        if (images[0] != null) {
            // Cell size comes from sprite 0 when it is present, otherwise from the sheet's 16x20
            // cell.
            cellWidth  = (byte)images[0].getWidth();
            cellHeight = (byte)images[0].getHeight();
        }
        else {
            cellWidth  = 16;
            cellHeight = 20;
        }

        // Slot 72 shares the image of slot 16
        images[72] = images[16];
    }

    /**
     * Makes sure the sprite for a card is available, drawing it from the sheet into a cache slot if needed.
     */
    public final void cacheSprite( int cardnr ) {
        // On a miss, the cell is drawn into slot nextSlot, overwriting the sprite that slot held,
        // so the old owner's images entry is cleared to force a redraw next time.
        if ( images[ cardnr ] == null )  // Invalid? Cache value
        {
            // Draw over.
            cacheGraphics[nextSlot].drawImage(sheet, -((cardnr & 7) << 4), -((cardnr >> 3) * 20), Graphics.TOP|Graphics.LEFT);

            // Setup cache, remove data.
            images[cardnr] = cache[nextSlot];

            // Clear old cachedata
            if (cacheKeys[nextSlot] >= 0)
                images[(int)cacheKeys[nextSlot]] = null;

            // Remember which sprite we're in.
            cacheKeys[nextSlot] = (byte)cardnr;

            // Rollover to next slot.
            nextSlot++;
            if (nextSlot > 15) nextSlot = 0; // Rollover
        }
        else if (cardnr < 64 && (cardnr & 15) < 13) {
            // Update cache.
            int currSlot = nextSlot - 1;
            // currSlot is the slot filled last; for example, nextSlot 0 gives 15, and round-robin
            // overwriting reaches it only after the other 15 slots.
            if (currSlot < 0) currSlot = 15; // Underflow

            // On a hit, the card's slot is swapped with currSlot so it becomes the last one
            // overwritten; images entries keep pointing at the same Image objects, so only the
            // three slot arrays move, all together.
            if (cacheKeys[currSlot] != cardnr)
            {
                for (int i = 0; i < 16; i++)
                {
                    if (cacheKeys[i] == cardnr) {
                        // Move this sprite into the most recently used slot
                        Image temp = cache[i];
                        cache[i] = cache[currSlot];
                        cache[currSlot] = temp;

                        Graphics temp2 = cacheGraphics[i];
                        cacheGraphics[i] = cacheGraphics[currSlot];
                        cacheGraphics[currSlot] = temp2;

                        byte temp3 = cacheKeys[i];
                        cacheKeys[i] = cacheKeys[currSlot];
                        cacheKeys[currSlot] = temp3;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Requires load first, since cacheSprite indexes images and the cache arrays directly.
     */
    public final void drawSprite( Graphics g, int cardnr, int x, int y )
    {
        // Card 45 has no sprite of its own and shows slot 13's image.
        if (cardnr == 45) cardnr = 13;

        cacheSprite( cardnr );

        // Card 16 is drawn through slot 72, which is refreshed after caching because cacheSprite
        // may have pointed images[16] at another cache image or cleared it.
        if (cardnr == 16) {
            cardnr = 72;
            images[72] = images[16];
        }

        if (images != null && cardnr >=0 && cardnr < images.length && images[cardnr] != null) {
            g.drawImage( images[cardnr], x, y, Graphics.LEFT|Graphics.TOP );
        }
    }

    /**
     * Releases all loaded sprites.
     */
    public final void unload( boolean forceGCCollect, SolitaireCanvas canvas )
    {
        if (images!=null)
        {

            int x = 0, y = 0, w = 0, h = 0;

            if (canvas !=null)
            {
                x = (128 - ((images.length >> 1) + 4) >> 1) - 2;
                y = 98;
                h = 11;

                String title = "Unloading data.";
                String msg  = "Please wait...";

                // Fills the 128x128 area with white (0xffffff) before the message is drawn.
                SolitaireCanvas.screenGraphics_.setColor(0xff | 0xff << 8 | 0xff << 16);
                SolitaireCanvas.screenGraphics_.fillRect(0, 0, 128, 128);

                SolitaireCanvas.screenGraphics_.setColor(0);
                SolitaireCanvas.screenGraphics_.setFont(Font.getDefaultFont());
                SolitaireCanvas.screenGraphics_.drawString(title, 64, 62, Graphics.HCENTER|Graphics.BOTTOM);
                SolitaireCanvas.screenGraphics_.drawString(msg, 64, 66, Graphics.HCENTER|Graphics.TOP);

                // Render to screen, then off we go.
                canvas.repaint();
                // serviceRepaints makes the message show before the flush and the optional gc
                // below run.
                canvas.serviceRepaints();

                y += 2; h-=3; x += 2;
            }

            for (int i = 0; i < 73; i++)
            {
                // Flush all data

                if (images[i] != null)
                    images[i] = null;
            }
            images = null;  // so isLoaded reports the unload

            // The cell size returns to -1, as before any load.
            cellWidth  = -1;
            cellHeight = -1;

            // Force to call garbage collector
            if (forceGCCollect) System.gc();
        }
    }

    public final boolean isLoaded(){
        return (images != null);
    }

    /**
     * Both getters return -1 while no sprites are loaded.
     */
    public final int getCellWidth()
    {   return cellWidth; }

    public final int getCellHeight()
    {   return cellHeight; }

}
