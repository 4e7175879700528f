/*
 * Pairs an event name with a map of string properties. The one-argument constructor uses
 * EVENT_DEFAULT as the name, and the static factory uses EVENT_SYS_CONFIGS.
 */
package com.draratra.driver95128.event;

import java.util.Map;

public class PropertiesEvent {
    /**
     * These static fields are not final; the constructor and the factory read them at call time
     * and use whatever value they hold then.
     */
    public static String EVENT_DEFAULT = "default";
    public static String EVENT_SYS_CONFIGS = "SysConfigs";

    private String event;
    private Map<String, String> properties;

    public PropertiesEvent(String event, Map<String, String> properties) {
        this.event = event;
        this.properties = properties;
    }

    public PropertiesEvent(Map<String, String> properties) {
        this(EVENT_DEFAULT, properties);
    }

    /**
     * Returns the same map reference that the constructor received.
     */
    public Map<String,String> getProperties() {
        return properties;
    }

    public String getEvent() {
        return event;
    }

    public static PropertiesEvent newSysConfigsPropertiesEvent(Map<String, String> properties) {
        return new PropertiesEvent(EVENT_SYS_CONFIGS, properties);
    }
}
