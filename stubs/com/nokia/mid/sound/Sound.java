/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves. The phone's speaker is a
 * device, so this plays nothing, and the tune bytes are never decoded.
 */
package com.nokia.mid.sound;

public class Sound {

    public Sound(byte[] data, int type) {
    }

    public void setGain(int gain) {
    }

    public void play(int loop) {
    }
}
