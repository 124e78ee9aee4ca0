/*
 * Maps the IRTEvent state bytes to enum constants and back.
 */
package com.gensee.routine;

/**
 * Publish / record state; the values are the IRTEvent.STATE_* bytes.
 */
public enum State {
    S_NONE(IRTEvent.STATE_NONE),
    S_RUNNING(IRTEvent.STATE_RUNNING),
    S_STOPPED(IRTEvent.STATE_STOP),
    S_PAUSED(IRTEvent.STATE_PAUSE);

    private final byte value;

    State(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Searches the four constants in order; a byte that matches none falls back to S_NONE, never
     * to null or an exception.
     */
    public static State valueOf(byte value) {
        for (State s : values()) {
            if (s.value == value) {
                return s;
            }
        }
        return S_NONE;
    }
}
