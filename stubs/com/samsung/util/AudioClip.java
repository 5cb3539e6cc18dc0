package com.samsung.util;

/**
 * Stand-in for the Samsung phones' AudioClip device API, which the emulator lacks. It plays
 * nothing: it keeps the clip's data and remembers which clip was last started and not stopped.
 */
public class AudioClip {

    public static AudioClip playing;

    public final byte[] data;
    public int loops;
    public int volume;

    public AudioClip(int type, byte[] data, int offset, int length) {
        this.data = new byte[length];
        System.arraycopy(data, offset, this.data, 0, length);
    }

    public void play(int loops, int volume) {
        this.loops = loops;
        this.volume = volume;
        playing = this;
    }

    public void stop() {
        if (playing == this) {
            playing = null;
        }
    }
}
