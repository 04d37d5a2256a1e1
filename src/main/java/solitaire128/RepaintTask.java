/*
 * Timer job that repaints the game screen on each run unless the game is paused.
 */
package solitaire128;

import java.util.TimerTask;

public class RepaintTask extends TimerTask {
    public void run() {
        if (!GameCanvas.paused) {
            cGameMIDlet.screen.repaint();
        }
    }
}
