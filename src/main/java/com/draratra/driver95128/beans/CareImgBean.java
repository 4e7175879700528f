/*
 * Serializable data holder pairing an adCode string with a list of careImg entries, each of which
 * carries an image string and an integer takeId; both outer fields stay null until their setters
 * run.
 */
package com.draratra.driver95128.beans;

import java.io.Serializable;
import java.util.List;

public class CareImgBean implements Serializable {

    private String adCode;
    private List<careImg> careImgList;

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public List<careImg> getCareImgList() {
        return careImgList;
    }

    public void setCareImgList(List<careImg> careImgList) {
        this.careImgList = careImgList;
    }

    /**
     * Static and Serializable, so a CareImgBean with a filled list can go through Java
     * serialization as long as the list itself is serializable.
     */
    public static class careImg implements Serializable{

        private String careImg;
        private int takeId;

        public int getTakeId() {
            return takeId;
        }

        public void setTakeId(int takeId) {
            this.takeId = takeId;
        }

        public String getCareImg() {
            return careImg;
        }

        public void setCareImg(String careImg) {
            this.careImg = careImg;
        }
    }
}
