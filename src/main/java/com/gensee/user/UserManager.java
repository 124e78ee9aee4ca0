package com.gensee.user;

import com.gensee.routine.UserInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The room roster, keyed by the in-room user id. Written from the room's executor and read from
 * UI threads, so every access is synchronized.
 */
public class UserManager {
    /**
     * Created eagerly, and the private constructor prevents any second instance.
     */
    private static final UserManager ins = new UserManager();

    /**
     * LinkedHashMap keeps join order; putting an id that is already present keeps its original
     * position.
     */
    private final Map<Long, UserInfo> users = new LinkedHashMap<Long, UserInfo>();
    private long selfId;
    private UserInfo self;
    private int userCount;

    public static UserManager getIns() {
        return ins;
    }

    private UserManager() {
    }

    /**
     * Adds or replaces the user; the user whose id is selfId becomes self.
     */
    public synchronized void userJoin(UserInfo user, long selfId) {
        if (user == null) {
            return;
        }
        // Every join overwrites selfId, so the selfId passed with the latest join decides who
        // counts as self.
        this.selfId = selfId;
        users.put(user.getId(), user);
        if (user.getId() == selfId) {
            self = user;
        }
    }

    /**
     * Replaces a known user with the updated info; an unknown user is ignored.
     */
    public synchronized void userUpdate(UserInfo user, int updateFlag) {
        // Updates never add users: an update that arrives before the join or after the leave is
        // dropped.
        if (user == null || !users.containsKey(user.getId())) {
            return;
        }
        users.put(user.getId(), user);
        if (user.getId() == selfId) {
            self = user;
        }
    }

    public synchronized void userLeave(long userId) {
        users.remove(userId);
        // Only self is cleared; selfId stays until clear() resets it.
        if (userId == selfId) {
            self = null;
        }
    }

    public synchronized UserInfo getUserByUserId(long userId) {
        return users.get(userId);
    }

    public synchronized UserInfo getMyUserInfo() {
        return self;
    }

    public synchronized boolean isHost() {
        return self != null && self.IsHost();
    }

    public synchronized boolean isPanlist() {
        return self != null && self.IsPanelist();
    }

    /**
     * The room's real user count ("user.real.count"), which may differ from the roster size.
     */
    public synchronized void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public synchronized void clear() {
        users.clear();
        self = null;
        selfId = 0;
        userCount = 0;
    }
}
