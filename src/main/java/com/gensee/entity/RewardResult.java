/*
 * Plain holder of a reward outcome: a msgType, a name and a long total. toString prints all three,
 * with unset fields shown as null and 0.
 */
package com.gensee.entity;

public class RewardResult {
    private String msgType;
    private String name;
    private long total;

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "RewardResult{msgType=" + msgType + ", name=" + name + ", total=" + total + "}";
    }
}
