/*
 * Holds a mutable pair of strings, a key and its value; both can be replaced after construction,
 * and neither is checked for null.
 */
package com.evvotix.yoyo.module.search;

public class KeyValuePair {
    private String key;
    private String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

}
