/*
 * Selectable video rates; Player.switchRate sends each constant's ordinal to the room.
 */
package com.gensee.player;

/**
 * 视频码率
 */
public enum VideoRate {
    RATE_NORMAL, RATE_LOW
}
