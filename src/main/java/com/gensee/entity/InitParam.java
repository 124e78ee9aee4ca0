package com.gensee.entity;

import com.gensee.common.ServiceType;
import com.gensee.utils.StringUtil;

import java.io.Serializable;

/**
 * What a host app sets to join a live room or a recording: the site (domain is host[:port],
 * the site is http://domain/...), the room number, the login and the join password.
 */
public class InitParam implements Serializable {
    /**
     * Kept fixed, so instances serialized before a compatible field change still deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String domain;
    private String number;
    private String loginAccount;
    private String loginPwd;
    private String nickName;
    private String joinPwd;
    private String k;
    /**
     * Defaults to WEBCAST; setting null makes isValid return false.
     */
    private ServiceType serviceType = ServiceType.WEBCAST;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getJoinPwd() {
        return joinPwd;
    }

    public void setJoinPwd(String joinPwd) {
        this.joinPwd = joinPwd;
    }

    public String getK() {
        return k;
    }

    public void setK(String k) {
        this.k = k;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    /** A site, a room number and a service type are needed. */
    public boolean isValid() {
        // Logins, nick name, passwords and k are optional here; only these three fields are
        // checked.
        return !StringUtil.isEmpty(domain) && !StringUtil.isEmpty(number) && serviceType != null;
    }

    @Override
    public String toString() {
        // loginPwd, joinPwd and k are left out of this text; new fields of that kind should stay
        // out too.
        return "InitParam{domain=" + domain + ", number=" + number + ", loginAccount=" + loginAccount
                + ", nickName=" + nickName + ", serviceType=" + serviceType + "}";
    }
}
