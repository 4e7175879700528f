package com.zentenia.mqtt.event;

import java.util.EventObject;

/**
 * Base of the events a channel adapter hands to its
 * {@link com.zentenia.mqtt.ApplicationEventPublisher}; the source is the adapter.
 */
public abstract class ApplicationEvent extends EventObject {

    /**
     * EventObject throws IllegalArgumentException for a null source.
     */
    public ApplicationEvent(Object source) {
        super(source);
    }
}
