/*
 * Holds one boxed flag with no initializer, so getChangeHeadImag returns null until
 * setChangeHeadImag is called.
 */
package com.draratra.driver95128.beans;

public class ChangeHeadImageBean {

    private Boolean changeHeadImag;

    public Boolean getChangeHeadImag() {
        return changeHeadImag;
    }

    public void setChangeHeadImag(Boolean changeHeadImag) {
        this.changeHeadImag = changeHeadImag;
    }
}
