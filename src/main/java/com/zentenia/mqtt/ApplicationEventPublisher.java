package com.zentenia.mqtt;

import com.zentenia.mqtt.event.ApplicationEvent;

public interface ApplicationEventPublisher {
    /**
     * Publish an application event; delegates to {@link #publishEvent(Object)}.
     * @param event the event to publish
     */
    default void publishEvent(ApplicationEvent event) {
        // Both overloads end here, so implementers only need to handle the Object form.
        publishEvent((Object) event);
    }

    /**
     * Publish an event.
     * @param event the event to publish
     */
    void publishEvent(Object event);
}
