/*
 * A mutable holder of a user's id, name and an int total, read and written only through its
 * getters and setters, which do no checks.
 */
package com.gensee.hongbao;

public class TipInfo {
    private long userId;
    private String userName;
    private int total;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
