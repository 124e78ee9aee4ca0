/*
 * A role is a set of bits. isHost tests bit 1, so role 3 is a host and role 2 is not.
 */
package com.gensee.common;

/**
 * 角色位
 */
public class RoleType {

    public static final int ROLE_HOST = 1;

    public static boolean isHost(int role) {
        return (role & ROLE_HOST) == ROLE_HOST;
    }
}
