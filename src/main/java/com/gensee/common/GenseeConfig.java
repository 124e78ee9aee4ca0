/*
 * Process-wide switches kept as public static flags, plus an eagerly created singleton that holds
 * the login result. clean drops only the login result and leaves the flags as they are.
 */
package com.gensee.common;

import com.gensee.entity.LoginResEntity;

/**
 * 进程内的全局配置
 */
public class GenseeConfig {

    public static boolean isTV = false;

    public static boolean isNeedChatMsg = false;

    public static boolean isPVHardDecode = false;

    private static final GenseeConfig ins = new GenseeConfig();

    private LoginResEntity loginResEntity;

    private GenseeConfig() {
    }

    public static GenseeConfig getIns() {
        return ins;
    }

    public LoginResEntity getLoginResEntity() {
        return loginResEntity;
    }

    public void setLoginResEntity(LoginResEntity loginResEntity) {
        this.loginResEntity = loginResEntity;
    }

    public void clean() {
        loginResEntity = null;
    }
}
