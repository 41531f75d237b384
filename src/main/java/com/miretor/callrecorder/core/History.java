/*
 * Plain holder for one recorded call as DataManager stores and reads it; every field is set
 * through a setter and none is checked.
 */
package com.miretor.callrecorder.core;

/**
 * One recorded call. The object id is the recording's file name inside the recordings folder, and
 * coming is 1 for incoming and 0 for outgoing calls.
 */
public class History {

    private String objectId;
    private String name;
    private String number;
    /**
     * DataManager sorts by this column descending, so lists come newest first.
     */
    private long date;
    /**
     * Boxed, so it stays null until set; DataManager queries it as the string "1" or "0".
     */
    private Integer coming;
    /**
     * Stored as 1 or 0; getHistoriesBySynced(false) finds the recordings not yet uploaded.
     */
    private boolean synced;
    /** List state only; it is not stored. */
    private boolean selected;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public Integer getComing() {
        return coming;
    }

    public void setComing(Integer coming) {
        this.coming = coming;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
