// Stand-in for the Nokia phone's com.nokia.mid.sound.Sound: nothing is played here, but the
// state follows play and stop, and play returns at once.
package com.nokia.mid.sound;

public class Sound {
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;
    public static final int SOUND_UNINITIALIZED = 3;
    public static final int FORMAT_TONE = 1;

    private int state = SOUND_STOPPED;

    public Sound(byte[] data, int type) {
    }

    public Sound(int freq, long duration) {
    }

    public void play(int loop) {
        state = SOUND_PLAYING;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }

    public int getState() {
        return state;
    }

    public void setGain(int gain) {
    }
}
