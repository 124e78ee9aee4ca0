/*
 * Plain holder of the main data centre entry of a login result, stored as LoginResEntity's
 * mainIdc. Every field, including pingRequired and pingThreshold, is kept as a String, so a
 * threshold must be parsed before it can be compared as a number.
 */
package com.gensee.entity;

public class MainIdc {
    private String id;
    private String code;
    private String diagnoseUploadUrl;
    private String pingRequired;
    /**
     * A String; parsing it fails on null or non-numeric text, so callers need to guard that.
     */
    private String pingThreshold;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDiagnoseUploadUrl() {
        return diagnoseUploadUrl;
    }

    public void setDiagnoseUploadUrl(String diagnoseUploadUrl) {
        this.diagnoseUploadUrl = diagnoseUploadUrl;
    }

    public String getPingRequired() {
        return pingRequired;
    }

    public void setPingRequired(String pingRequired) {
        this.pingRequired = pingRequired;
    }

    public String getPingThreshold() {
        return pingThreshold;
    }

    public void setPingThreshold(String pingThreshold) {
        this.pingThreshold = pingThreshold;
    }
}
