/*
 * Request holding a single list of positions. getMap yields a one-entry map keyed positionList,
 * because that is its only declared field with a setter.
 */
package com.draratra.driver95128.beans;

import java.util.List;
import java.util.Map;

public class SavePositionRequestBean extends RequestBean {

    private List<SavePositionBean> positionList;

    public List<SavePositionBean> getPositionList() {
        return positionList;
    }

    public void setPositionList(List<SavePositionBean> positionList) {
        this.positionList = positionList;
    }

    @Override
    public Map<String, Object> getMap() {
        return getMapParameter(this);
    }
}
