package com.gensee.routine;

/**
 * A user in the room. getId() is the in-room id (OnRoomJoin's myUserId, OnRoomUserLeave's id);
 * getUserId() is the account id. The role is a set of RT_ROLE_* bits.
 */
public class UserInfo {
    /**
     * Role flags are ORed together in role, so each must stay a distinct power of two.
     */
    public static final int RT_ROLE_HOST = 1;
    public static final int RT_ROLE_PRESENTOR = 2;
    public static final int RT_ROLE_PANELIST = 4;

    private long id;
    private long userId;
    private String name;
    private int role;
    private boolean chatMute;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * This is a bit test, so one user can hold several roles: role 3 is both host and presenter.
     */
    public boolean IsHost() {
        return (role & RT_ROLE_HOST) != 0;
    }

    /**
     * Lower-case alias of IsHost; both read the same role bit.
     */
    public boolean isHost() {
        return IsHost();
    }

    public boolean IsPresentor() {
        return (role & RT_ROLE_PRESENTOR) != 0;
    }

    public boolean IsPanelist() {
        return (role & RT_ROLE_PANELIST) != 0;
    }

    public boolean IsChatMute() {
        return chatMute;
    }

    public void setChatMute(boolean chatMute) {
        this.chatMute = chatMute;
    }
}
