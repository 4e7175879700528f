/*
 * Empty class: no fields or methods, so instances hold no state.
 */
package com.draratra.driver95128.beans;

public class WeexBackActionBean {
}
