// Stand-in for the Siemens phone's com.siemens.mp.game.Sound: there is no speaker here.
package com.siemens.mp.game;

public class Sound {
    public static void playTone(int freq, int ms) {
    }
}
