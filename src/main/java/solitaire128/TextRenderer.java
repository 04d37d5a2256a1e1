/*
 * Draws text glyph by glyph with one of a set of MappedFont objects, where characters 1..5 in a
 * string switch to fonts 0..4 partway through. drawText renders along a line. drawWrappedText
 * measures characters with the current font, cuts a line at its last space once the width is
 * reached, and passes each line to drawText. setFonts and selectFont must run before any drawing,
 * and a font chosen by a switch code stays selected after the call.
 */
package solitaire128;

import javax.microedition.lcdui.Graphics;

public class TextRenderer {
    public MappedFont[] fonts;
    public MappedFont currentFont;
    public int currentIndex = 0;

    public void setFonts(MappedFont[] fonts) {
        this.fonts = fonts;
    }

    public void selectFont(int fontIndex) {
        currentFont = fonts[fontIndex];
        currentIndex = fontIndex;
    }

    public int textWidth(String str) {
        return currentFont.stringWidth(str);
    }

    public int lineHeight() {
        return currentFont.getSize();
    }

    public void drawWrappedText(Graphics g, String text, int x, int y, int maxWidth) {
        int length = text.length();
        int accumulatedWidth = 0;
        int iterX = x;
        int iterY = y;
        String buffer = "";

        // Lines only move down, and every line starts at x.
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                drawText(g, buffer, iterX, iterY);
                iterY += currentFont.getSize();
                buffer = "";
                accumulatedWidth = 0;
            } else if (c < 1 || 5 < c) {
                buffer += c;
                int charIndex = currentFont.mapChar(c);
                int charWidth = currentFont.regionWidth(charIndex);
                accumulatedWidth += charWidth + currentFont.spacing;
                // Suppose the buffer "ab cd" goes over the width. The space at index 2 splits it,
                // "ab" is drawn, and "cd" carries over with its width measured again. A buffer
                // with no space after index 0 is drawn whole and starts again empty, and Math.min
                // keeps that start in range.
                if (accumulatedWidth >= maxWidth) {
                    int lastSpace;
                    for (lastSpace = buffer.length() - 1; lastSpace > 0; lastSpace--) {
                        if (buffer.charAt(lastSpace) == ' ') {
                            break;
                        }
                    }
                    if (lastSpace <= 0) {
                        lastSpace = buffer.length();
                    }

                    String drawString = buffer.substring(0, lastSpace);
                    drawText(g, drawString, iterX, iterY);
                    int restStart = Math.min(lastSpace + 1, buffer.length());
                    buffer = buffer.substring(restStart);
                    accumulatedWidth = currentFont.stringWidth(buffer);
                    iterY += currentFont.getSize();
                }
            } else {
                // characters 1..5 are font switch codes and take no width
                buffer += c;
            }
        }

        // Draws the last line, which may be partial.
        drawText(g, buffer, iterX, iterY);
    }

    public void drawText(Graphics g, String text, int x, int y) {
        int iterX = x;
        int iterY = y;

        for (int i = 0; i < text.length(); i++) {
            try {
                char c = text.charAt(i);
                if (c == '\n') {
                    iterY += currentFont.getSize();
                    iterX = x;
                } else if (c < 1 || 5 < c) {
                    int charIndex = currentFont.mapChar(text.charAt(i));
                    currentFont.drawRegion(g, charIndex, iterX, iterY);
                    iterX += currentFont.regionWidth(charIndex) + currentFont.spacing;
                } else {
                    // Code 1 selects fonts[0] and code 5 selects fonts[4].
                    selectFont(c - 1);
                }
            } catch (Exception e) {
                System.out.println("Quai thiet" + (int) text.charAt(i));
            }
        }
    }
}
