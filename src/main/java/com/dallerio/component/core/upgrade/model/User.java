/*
 * Open map of user fields, sent as the pull's "user" parameter.
 */
package com.dallerio.component.core.upgrade.model;

import java.util.HashMap;

public class User extends HashMap<String, Object> {

}
