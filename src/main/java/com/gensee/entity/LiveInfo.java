/*
 * Plain holder of three independent introduction texts. LoginResEntity extends it, so a login
 * result carries these texts as well.
 */
package com.gensee.entity;

/**
 * Introduction of a live session: description, schedule and speaker.
 */
public class LiveInfo {
    /**
     * Each text is null until its setter runs; the setters do not check for empty input.
     */
    private String description;
    private String scheduleInfo;
    private String speakerInfo;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getScheduleInfo() {
        return scheduleInfo;
    }

    public void setScheduleInfo(String scheduleInfo) {
        this.scheduleInfo = scheduleInfo;
    }

    public String getSpeakerInfo() {
        return speakerInfo;
    }

    public void setSpeakerInfo(String speakerInfo) {
        this.speakerInfo = speakerInfo;
    }
}
