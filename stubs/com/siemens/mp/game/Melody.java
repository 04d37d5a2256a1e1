// Stand-in for the Siemens phone's com.siemens.mp.game.Melody: holds the composed notes; play
// returns at once and there is no speaker here.
package com.siemens.mp.game;

import java.util.Vector;

public class Melody {
    private final Vector notes;
    private final int bpm;

    Melody(Vector notes, int bpm) {
        this.notes = notes;
        this.bpm = bpm;
    }

    public void play() {
    }
}
