package com.draratra.driver95128.beans;

/**
 * One position in the list of a position upload (SavePositionRequestBean). Nothing builds or
 * reads one: positions go out over MQTT instead.
 */
public class SavePositionBean {
}
