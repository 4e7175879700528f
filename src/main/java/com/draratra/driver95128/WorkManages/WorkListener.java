/*
 * Work-state callbacks; InitDriverManager calls startWorkListener(hasBallast, true) when working,
 * otherwise endWorkListener.
 */
package com.draratra.driver95128.WorkManages;

/**
 * 接单听单时用到的回调接口
 */

public interface WorkListener {
    void startWorkListener(Boolean isHaveBallast, boolean flag);

    void endWorkListener();

    void initEmptyCareListener();//初始化空车

    void initCarryingListener();//初始化重车
}
