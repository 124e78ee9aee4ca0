package com.gensee.common;

/**
 * 服务类型：直播 0，培训 1
 */
public enum ServiceType {
    /**
     * Keep this order, so the ordinals stay 0 and 1 as the class comment lists them.
     */
    WEBCAST, TRAINING
}
