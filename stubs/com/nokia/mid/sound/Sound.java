package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's sound. The speaker is a device: here a
 * sound only tells on standard output what it would play, and keeps its
 * playing state from play until stop.
 */
public class Sound {

    public static final int FORMAT_TONE = 1;
    public static final int SOUND_PLAYING = 0;
    private static final int SOUND_STOPPED = 1;

    private byte[] data;
    private int frequency;
    private long duration;
    private int gain;
    private int state = SOUND_STOPPED;

    /**
     * The type is ignored and the data never parsed; Nokia's class builds the sound from them.
     */
    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public Sound(int frequency, long duration) {
        init(frequency, duration);
    }

    public void init(int frequency, long duration) {
        data = null;
        this.frequency = frequency;
        this.duration = duration;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public int getState() {
        return state;
    }

    public void play(int loop) {
        state = SOUND_PLAYING;
        if (data != null)
            System.out.println("Sound: " + data.length + "-byte tone sequence, gain " + gain + ", " + loop + "x");
        else
            System.out.println("Sound: " + frequency + " Hz for " + duration + " ms, gain " + gain + ", " + loop + "x");
    }

    public void stop() {
        state = SOUND_STOPPED;
    }

    public void release() {
        stop();
        data = null;
    }
}
