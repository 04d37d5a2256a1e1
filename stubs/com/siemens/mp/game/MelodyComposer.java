// Stand-in for the Siemens phone's com.siemens.mp.game.MelodyComposer: composes notes into a
// Melody, which keeps its notes after a later resetMelody.
package com.siemens.mp.game;

import java.util.Vector;

public class MelodyComposer {
    private Vector notes = new Vector();
    private int bpm;

    public void resetMelody() {
        notes = new Vector();
    }

    public void setBPM(int bpm) {
        this.bpm = bpm;
    }

    public void appendNote(int note, int length) {
        notes.addElement(new int[] {note, length});
    }

    public Melody getMelody() {
        return new Melody(notes, bpm);
    }
}
