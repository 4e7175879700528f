/*
 * Groups a device, a parent component and a user, with no accessors.
 */
package com.dallerio.component.core.upgrade.model;

public class Pull {

    private Device device;
    private ApkComponent parent;// 宿主插件
    private User user;

}
