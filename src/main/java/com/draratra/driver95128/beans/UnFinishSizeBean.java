/*
 * Holds one int count that reads 0 until set; the setter also accepts negatives.
 */
package com.draratra.driver95128.beans;

public class UnFinishSizeBean {
    private int unFinishSize;

    public int getUnFinishSize() {
        return unFinishSize;
    }

    public void setUnFinishSize(int unFinishSize) {
        this.unFinishSize = unFinishSize;
    }
}
