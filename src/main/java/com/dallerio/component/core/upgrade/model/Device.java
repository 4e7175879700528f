/*
 * Open map of device fields, sent as the pull's "device" parameter.
 */
package com.dallerio.component.core.upgrade.model;

import java.util.HashMap;

public class Device extends HashMap<String, Object> {

}
