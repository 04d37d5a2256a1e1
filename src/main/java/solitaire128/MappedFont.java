/*
 * Maps character codes to glyph region indices of a sprite animation through range triples, and
 * measures strings by summing those regions' widths plus a fixed spacing.
 */
package solitaire128;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class MappedFont extends SpriteAnimation {
    public int spacing = -1;
    public int size = 11;
    // Triples of (first char, last char, offset subtracted to get the glyph index)
    public int[] charMap;

    /**
     * The copy shares the source's charMap array instead of duplicating it.
     */
    public MappedFont(MappedFont mappedFont) {
        super(mappedFont);
        this.size = mappedFont.size;
        this.charMap = mappedFont.charMap;
        this.spacing = mappedFont.spacing;
    }

    public MappedFont(Image src, InputStream animStream, int[] map) {
        super(src, animStream);
        this.charMap = map;
    }

    public int getSize() {
        return this.size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * The first triple whose inclusive range holds the code wins, and codes outside every range
     * come back unchanged; a triple (65, 90, 65) maps 'C' (67) to index 2.
     */
    public int mapChar(int chr) {
        int rval = chr;
        int j = 0;
        while (true) {
            if (j >= this.charMap.length / 3) {
                break;
            }
            if (this.charMap[j * 3] > rval || rval > this.charMap[(j * 3) + 1]) {
                j++;
            } else {
                rval -= this.charMap[(j * 3) + 2];
                break;
            }
        }
        return rval;
    }

    /**
     * Control characters below space are skipped, and spacing is added after every counted glyph,
     * including the last.
     */
    public int stringWidth(String str) {
        int pen = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) >= ' ') {
                pen += regionWidth(mapChar(str.charAt(i))) + this.spacing;
            }
        }
        return pen;
    }
}
