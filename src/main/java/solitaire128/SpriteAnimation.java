/*
 * Plays sprite animations from a binary description read off a stream. Byte rectangles cut regions
 * out of one image, frames place regions at signed offsets, and sequences pair frame indices with
 * durations. drawFrame builds a frame from drawRegion calls, while setAnimation, drawAndAdvance
 * and isAnimationEnd share frameIndex and frameTimer as playback state. setAnimation must run
 * first so the timer holds the first frame's duration.
 */
package solitaire128;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteAnimation {
    public int frameIndex;
    public byte[][] sequences;
    public int animIndex;
    public int[][] frameOffsets;
    public byte[] regionRects;
    public Image image;
    public boolean looping;
    public int frameTimer;

    public SpriteAnimation() {
    }

    // reads a signed 16-bit little-endian value
    public int readShort(InputStream is) {
        int value = 0;
        try {
            // The first byte fills bits 16..23 and the second fills bits 24..31, so the arithmetic
            // shift keeps the sign: bytes 0xFE, 0xFF give 0xFFFE0000, which becomes -2.
            value |= is.read() << 16;
            value |= is.read() << 24;
        } catch (Exception e) {
        }
        return value >> 16;
    }

    /**
     * Shares the image and description arrays by reference, but playback state starts at zero, so
     * each copy can play its own sequence from one loaded sheet.
     */
    public SpriteAnimation(SpriteAnimation other) {
        this.image = other.image;
        this.frameOffsets = other.frameOffsets;
        this.regionRects = other.regionRects;
        this.sequences = other.sequences;
    }

    public SpriteAnimation(Image image, InputStream is) {
        this.image = image;
        try {
            // The layout is a region count with four bytes per region (x, y, width, height), then
            // frames as entry lists of a region index and two 16-bit offsets, then sequences as
            // counted (frame, duration) byte pairs.
            regionRects = new byte[is.read() * 4];
            is.read(regionRects);
            frameOffsets = new int[is.read()][];

            for (int i = 0; i < frameOffsets.length; i++) {
                frameOffsets[i] = new int[is.read() * 3];
                for (int j = 0; j < frameOffsets[i].length / 3; j++) {
                    frameOffsets[i][j * 3] = is.read();
                    frameOffsets[i][j * 3 + 1] = readShort(is);
                    frameOffsets[i][j * 3 + 2] = readShort(is);
                }
            }

            sequences = new byte[is.read()][];
            for (int i = 0; i < sequences.length; i++) {
                sequences[i] = new byte[is.read() * 2];
                is.read(sequences[i]);
            }
        } catch (Exception e) {
            System.out.println("Cho nay ne:" + e.getMessage());
        }
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setAnimation(int index) {
        this.animIndex = index;
        frameIndex = 0;
        frameTimer = sequences[index][1];
    }

    public void setLooping(boolean loop) {
        this.looping = loop;
    }

    public void drawRegion(Graphics g, int regionIndex, int x, int y) {
        // The bytes are stored signed, so adding 256 maps them back to 0..255; a stored -56 means
        // 200.
        int x0 = regionRects[regionIndex * 4] < 0 ? regionRects[regionIndex * 4] + 256 : (int) regionRects[regionIndex * 4];
        int y0 = regionRects[regionIndex * 4 + 1] < 0 ? regionRects[regionIndex * 4 + 1] + 256 : (int) regionRects[regionIndex * 4 + 1];
        int width = regionRects[regionIndex * 4 + 2] < 0 ? regionRects[regionIndex * 4 + 2] + 256 : (int) regionRects[regionIndex * 4 + 2];
        int height = regionRects[regionIndex * 4 + 3] < 0 ? regionRects[regionIndex * 4 + 3] + 256 : (int) regionRects[regionIndex * 4 + 3];
        
        // The clip limits drawing to the region's size at the target, and the whole image is
        // shifted so the region's corner lands on (x, y). The clip stays set after the call.
        g.setClip(x, y, width, height);
        g.drawImage(image, x - x0, y - y0, Graphics.LEFT | Graphics.TOP);
    }

    public int regionWidth(int regionIndex) {
        return regionRects[regionIndex * 4 + 2] < 0 ? regionRects[regionIndex * 4 + 2] + 256 : (int) regionRects[regionIndex * 4 + 2];
    }

    public int regionHeight(int regionIndex) {
        return regionRects[regionIndex * 4 + 3] < 0 ? regionRects[regionIndex * 4 + 3] + 256 : (int) regionRects[regionIndex * 4 + 3];
    }

    public void drawFrame(Graphics g, int frameIndex, int x, int y) {
        int entryCount = frameOffsets[frameIndex].length / 3;
        for (int i = 0; i < entryCount; i++) {
            int regionIndex = frameOffsets[frameIndex][i * 3];
            drawRegion(g, regionIndex, x + frameOffsets[frameIndex][i * 3 + 1], y + frameOffsets[frameIndex][i * 3 + 2]);
        }
    }

    public boolean isAnimationEnd() {
        return frameIndex == sequences[animIndex].length / 2 - 1 && frameTimer <= 0;
    }

    public void drawAndAdvance(Graphics g, int x, int y) {
        // Even bytes of a sequence are frame indices and odd bytes are durations.
        drawFrame(g, sequences[animIndex][frameIndex * 2], x, y);

        // A duration of n shows the frame for n calls: with 2, the timer goes to 1 and then to 0,
        // and the frame changes on the second call. A finished non-looping sequence rests at -1.
        if (frameTimer >= 0) {
            frameTimer = frameTimer - 1;
        }

        // Advancing loads the next frame's duration; after the last frame a looping animation
        // starts again and any other stays on its last frame.
        if (frameTimer <= 0 && frameIndex < sequences[animIndex].length / 2 - 1) {
            frameIndex = frameIndex + 1;
            frameTimer = sequences[animIndex][frameIndex * 2 + 1];
        } else if (frameTimer <= 0 && looping) {
            frameIndex = 0;
            frameTimer = sequences[animIndex][1];
        }
    }
}
