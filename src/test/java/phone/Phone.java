package phone;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Runs one MIDlet in MicroEmulator's headless mode, as its own class loader loads it, presses
 * keys through the emulator and reads the game's static fields.
 */
public final class Phone {
    private static String running;

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts the MIDlet class, or a fresh copy of it after an exit: a restart of the phone app. */
    public static void start(String midlet, String... args) throws Exception {
        if (running == null) {
            String[] all = new String[args.length + 1];
            System.arraycopy(args, 0, all, 0, args.length);
            all[args.length] = midlet;
            Headless.main(all);
            Field exit = Common.class.getDeclaredField("exitOnMIDletDestroy");
            exit.setAccessible(true);
            exit.set(MIDletBridge.getMicroEmulator(), Boolean.FALSE);
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        running = midlet;
        waitFor("the MIDlet starts", () -> running(midlet));
    }

    public static boolean running(String midlet) {
        return currentMIDlet() != null && midlet.equals(currentMIDlet().getClass().getName());
    }

    public static MIDlet currentMIDlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    /** Presses and releases each key, as the phone sends them. */
    public static void press(int... keys) throws Exception {
        for (int key : keys) {
            // Held across both calls: a key that exits the MIDlet takes its access away.
            DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
            display.keyPressed(key);
            display.keyReleased(key);
            Thread.sleep(30);
        }
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting until " + what);
            Thread.sleep(10);
        }
    }

    /** Empties the piles, then lays face-up cards (suit*16+rank) on the given columns. */
    public static void lay(byte[][][] columns, byte[][][] suits, byte[][] stock, int[][] cards) {
        for (byte[][] s : columns) for (byte[] c : s) { c[0] = 0; c[1] = 0; }
        for (byte[][] s : suits) for (byte[] c : s) { c[0] = 0; c[1] = 0; }
        for (byte[] c : stock) { c[0] = 0; c[1] = 0; }
        for (int col = 0; col < cards.length; col++)
            for (int row = 0; row < cards[col].length; row++) {
                columns[col][row][0] = 3;
                columns[col][row][1] = (byte) cards[col][row];
            }
    }

    /** Every suit home but the king of the last one, which lies on column 0. */
    public static void almostWon(byte[][][] columns, byte[][][] suits, byte[][] stock) {
        lay(columns, suits, stock, new int[][] {{48 + 13}});
        for (int s = 0; s < 4; s++)
            for (int r = 0; r < (s == 3 ? 12 : 13); r++) { suits[s][r][0] = 3; suits[s][r][1] = (byte) (s * 16 + r + 1); }
    }

    private static Field field(String cls, String name) throws Exception {
        Field f = currentMIDlet().getClass().getClassLoader().loadClass(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A static field of the running MIDlet's class. */
    public static Object get(String cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    public static int getInt(String cls, String name) throws Exception {
        return ((Number) get(cls, name)).intValue();
    }

    public static void set(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }
}
