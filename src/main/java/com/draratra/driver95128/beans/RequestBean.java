/*
 * Base for request objects that turn their own settable fields into a name-to-value map by
 * reflection. Subclasses implement getMap, and SavePositionRequestBean does so by passing itself
 * to getMapParameter.
 */
package com.draratra.driver95128.beans;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class RequestBean {

    /**
     * 收集带有对应 setter 的已声明字段的值
     */
    protected Map<String, Object> getMapParameter(Object object) {
        Map<String, Object> map = new HashMap<>();
        Class<?> cls = object.getClass();
        // Only fields declared on the runtime class itself are read, so fields inherited from a
        // superclass never reach the map.
        Field[] fields = cls.getDeclaredFields();
        for (Field field : fields) {
            String name = field.getName();
            Method[] methods = cls.getMethods();
            for (Method method : methods) {
                // The match ignores case and parameters: field positionList gives
                // "setpositionlist", which equals setPositionList lowercased.
                if (("set" + name).toLowerCase().equals(method.getName().toLowerCase())) {
                    field.setAccessible(true);
                    try {
                        // Null values are stored too; if the read throws, this field is left out
                        // and the break still ends the search.
                        map.put(name, field.get(object));
                    } catch (Exception ex) {
                        //此处不应该出现异常
                    }
                    break;
                }
            }
        }
        return map;
    }

    /**
     * 获取请求Map
     */
    public abstract Map<String, Object> getMap();
}
