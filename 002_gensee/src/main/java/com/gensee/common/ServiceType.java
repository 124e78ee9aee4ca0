package com.gensee.common;

/**
 * 服务类型：直播 0，培训 1
 */
public enum ServiceType {
    WEBCAST(0), TRAINING(1);

    private final int value;

    ServiceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
