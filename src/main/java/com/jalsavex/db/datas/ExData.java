/*
 * Holds one key/value row with an optional database id, and leaves the id out of equality and
 * hashing.
 */
package com.jalsavex.db.datas;

import java.util.Objects;

/**
 * One stored value of a key (table EX_DATA). Equal when key and value are equal.
 */
public class ExData {
    private Long id;
    private String key;
    private String value;

    public ExData() {
    }

    public ExData(Long id, String key, String value) {
        this.id = id;
        this.key = key;
        this.value = value;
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Ignores id, so a row read from the table equals an unsaved instance with the same key and
     * value; Objects.equals makes two null keys or two null values match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExData)) return false;
        ExData other = (ExData) o;
        return Objects.equals(key, other.key) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects get equal hash codes.
        return Objects.hash(key, value);
    }

    @Override
    public String toString() {
        return String.format("ExData[id=%s key=%s value=%s]", id, key, value);
    }
}
