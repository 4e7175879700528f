/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.draratra.driver95128.beans;

public class ServiceTypeChangeBean {
}
