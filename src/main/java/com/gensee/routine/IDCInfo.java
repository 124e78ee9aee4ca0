package com.gensee.routine;

/**
 * One server line (IDC) the room can be reached through.
 */
public class IDCInfo {
    /**
     * Both fields are set only by the constructor. No setter exists.
     */
    private String id;
    private String name;

    public IDCInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
