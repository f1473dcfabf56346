package util;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DefaultProperties {
    /**
     * The properties of a view in its default state: shown and opaque.
     */
    public static Map<String, Object> get() {
        Map<String, Object> properties = new LinkedHashMap<String, Object>();
        properties.put("visibility", "VISIBLE");
        properties.put("alpha", 1.0);
        return properties;
    }
}
