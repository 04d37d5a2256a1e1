// Stand-in for the Siemens phone's com.siemens.mp.game.Vibrator: there is no vibrator here.
package com.siemens.mp.game;

public class Vibrator {
    public static void triggerVibrator(int ms) {
    }
}
