package com.draratra.driver95128.event;

/**
 * MQTT BROADCAST_ORDER_DIE message: an order being broadcast is no longer available. The message
 * is parsed into this class; nothing reads its fields.
 */
public class OrderDieEvent {
}
