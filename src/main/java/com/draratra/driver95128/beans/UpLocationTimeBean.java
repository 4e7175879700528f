/*
 * Holds two int values, collectionTime and upLocationTime, both 0 until set. It implements
 * Serializable without a serialVersionUID, so changing its fields breaks reading copies serialized
 * earlier.
 */
package com.draratra.driver95128.beans;

import java.io.Serializable;

public class UpLocationTimeBean implements Serializable {
    private int collectionTime;
    private int upLocationTime;

    public int getCollectionTime() {
        return collectionTime;
    }

    public void setCollectionTime(int collectionTime) {
        this.collectionTime = collectionTime;
    }

    public int getUpLocationTime() {
        return upLocationTime;
    }

    public void setUpLocationTime(int upLocationTime) {
        this.upLocationTime = upLocationTime;
    }
}
