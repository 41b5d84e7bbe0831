/*
 * Maps one key to a long time value and an optional row id, with plain getters and setters.
 */
package com.jalsavex.db.datas;

/**
 * The time a key's values last changed (table INFO).
 */
public class Info {
    private Long id;
    private String key;
    /**
     * This is a primitive, so an Info built with the no-argument constructor starts at 0 rather
     * than null.
     */
    private long timeStamp;

    public Info() {
    }

    public Info(Long id, String key, long timeStamp) {
        this.id = id;
        this.key = key;
        this.timeStamp = timeStamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
