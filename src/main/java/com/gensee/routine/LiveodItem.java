package com.gensee.routine;

/**
 * An on-demand (LOD) resource reported through IRTEvent.ILodEvent.
 */
public class LiveodItem {
    /**
     * Null until setId is called; this is the only state the item keeps.
     */
    private String id;//资源ID

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
