package com.draratra.driver95128.event;

/**
 * MQTT PAY message: a passenger paid. It is parsed into this class and posted on EventBus;
 * nothing reads its fields.
 */
public class PayMessage {
}
