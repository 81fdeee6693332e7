package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's device control. The vibra motor is a
 * device: here it only tells on standard output what it would do.
 */
public class DeviceControl {

    public static void startVibra(int frequency, long duration) {
        System.out.println("Vibra: " + frequency + "% for " + duration + " ms");
    }
}
