// Stand-in for the Nokia phone's com.nokia.mid.ui.DeviceControl: there is no vibrator here.
package com.nokia.mid.ui;

public class DeviceControl {
    public static void startVibra(int freq, long duration) {
    }

    public static void stopVibra() {
    }
}
