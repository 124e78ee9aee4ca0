/*
 * Plain holder of a reward request: an int money amount, a comment, a desc, an int expire and a
 * PayType. toString prints all five fields for logging.
 */
package com.gensee.entity;

public class Reward {
    private int money;
    private String comment;
    private String desc;
    private int expire;
    /**
     * Defaults to ALIPAY, so a Reward built without setPayType still carries a pay type.
     */
    private PayType payType = PayType.ALIPAY;

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public PayType getPayType() {
        return payType;
    }

    public void setPayType(PayType payType) {
        this.payType = payType;
    }

    @Override
    public String toString() {
        return "Reward{money=" + money + ", comment=" + comment + ", desc=" + desc
                + ", expire=" + expire + ", payType=" + payType + "}";
    }

    /**
     * Each constant has a fixed int from getValue, ALIPAY 1 and WXPAY 2. Unlike ordinal(), this
     * number does not change if the constants are reordered.
     */
    public enum PayType {
        ALIPAY(1), WXPAY(2);

        private final int value;

        PayType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
