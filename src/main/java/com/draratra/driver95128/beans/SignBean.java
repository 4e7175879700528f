package com.draratra.driver95128.beans;

/**
 * One request parameter (name and value as text) in the list the request signature is built from.
 */
public class SignBean {
    private String name;
    /**
     * Held as text, so the signature covers the exact characters of the value.
     */
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
