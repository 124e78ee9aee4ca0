/*
 * Plain holder for what a site login returns, filled field by field through its setters. It
 * extends LiveInfo, so the same object also carries the session's description, schedule and
 * speaker texts. No setter validates or converts anything, so the object reports exactly what was
 * stored. Unset objects and strings read as null, and unset numbers and flags read as 0 or false.
 */
package com.gensee.entity;

import java.util.List;

/**
 * Result of the site login: room address, identity, data centres and reward settings.
 */
public class LoginResEntity extends LiveInfo {
    private String albServer;
    private String albBakServer;
    private String ipowner;
    private String webcastId;
    private String servicetype;
    /**
     * userId is a long while siteId is an int; both read 0 until set.
     */
    private long userId;
    private int siteId;
    private String nickName;
    private String role;
    private String webUrl;
    /**
     * Stored as a String, not a boolean, so callers must compare its text, and an unset value
     * reads as null rather than false.
     */
    private String isNeedVisitALB;
    private String userData;
    private String uploadCtrlServerUrl;
    /**
     * Nested MainIdc object. It is null until setMainIdc runs, so readers must check it before
     * reaching into its fields.
     */
    private MainIdc mainIdc;
    /**
     * The list is stored and returned as the same reference. A change a caller makes to it
     * therefore shows in every later getPingArray call. It is null until set.
     */
    private List<PingEntity> pingArray;
    /**
     * Like isNeedVisitALB, a text value rather than a boolean, so its meaning depends on the
     * string a caller compares against.
     */
    private String choosePriorNetwork;
    private String payNotifyUrl;
    private String rewardConfig;
    /**
     * Unlike the text flags above, this is a real boolean, false until setAliPaySupport(true).
     */
    private boolean aliPaySupport;
    private String subject;

    public String getAlbServer() {
        return albServer;
    }

    public void setAlbServer(String albServer) {
        this.albServer = albServer;
    }

    public String getAlbBakServer() {
        return albBakServer;
    }

    public void setAlbBakServer(String albBakServer) {
        this.albBakServer = albBakServer;
    }

    public String getIpowner() {
        return ipowner;
    }

    public void setIpowner(String ipowner) {
        this.ipowner = ipowner;
    }

    public String getWebcastId() {
        return webcastId;
    }

    public void setWebcastId(String webcastId) {
        this.webcastId = webcastId;
    }

    public String getServicetype() {
        return servicetype;
    }

    public void setServicetype(String servicetype) {
        this.servicetype = servicetype;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getIsNeedVisitALB() {
        return isNeedVisitALB;
    }

    public void setIsNeedVisitALB(String isNeedVisitALB) {
        this.isNeedVisitALB = isNeedVisitALB;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public String getUploadCtrlServerUrl() {
        return uploadCtrlServerUrl;
    }

    public void setUploadCtrlServerUrl(String uploadCtrlServerUrl) {
        this.uploadCtrlServerUrl = uploadCtrlServerUrl;
    }

    public MainIdc getMainIdc() {
        return mainIdc;
    }

    public void setMainIdc(MainIdc mainIdc) {
        this.mainIdc = mainIdc;
    }

    public List<PingEntity> getPingArray() {
        return pingArray;
    }

    public void setPingArray(List<PingEntity> pingArray) {
        this.pingArray = pingArray;
    }

    public String getChoosePriorNetwork() {
        return choosePriorNetwork;
    }

    public void setChoosePriorNetwork(String choosePriorNetwork) {
        this.choosePriorNetwork = choosePriorNetwork;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getRewardConfig() {
        return rewardConfig;
    }

    public void setRewardConfig(String rewardConfig) {
        this.rewardConfig = rewardConfig;
    }

    public boolean isAliPaySupport() {
        return aliPaySupport;
    }

    public void setAliPaySupport(boolean aliPaySupport) {
        this.aliPaySupport = aliPaySupport;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
