/*
 * Plain holder of one entry of LoginResEntity's pingArray: an idcId, a code, a pingUrl, a
 * supported value and a description, all Strings stored without checks.
 */
package com.gensee.entity;

public class PingEntity {
    private String idcId;
    private String code;
    private String pingUrl;
    /**
     * Text rather than a boolean, so an unset value reads as null, not false.
     */
    private String supported;
    private String description;

    public String getIdcId() {
        return idcId;
    }

    public void setIdcId(String idcId) {
        this.idcId = idcId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPingUrl() {
        return pingUrl;
    }

    public void setPingUrl(String pingUrl) {
        this.pingUrl = pingUrl;
    }

    public String getSupported() {
        return supported;
    }

    public void setSupported(String supported) {
        this.supported = supported;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
