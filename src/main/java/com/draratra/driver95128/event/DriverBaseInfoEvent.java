/*
 * An empty type with no fields or methods, so its instances carry nothing but their type.
 */
package com.draratra.driver95128.event;

public class DriverBaseInfoEvent {
}
