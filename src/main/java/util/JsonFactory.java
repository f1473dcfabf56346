package util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public final class JsonFactory {
    /**
     * Returns the rectangle as {"left", "top", "right", "bottom"}.
     */
    public static JSONObject create(int left, int top, int right, int bottom) {
        JSONObject rectangle = new JSONObject();
        put(rectangle, "left", left);
        put(rectangle, "top", top);
        put(rectangle, "right", right);
        put(rectangle, "bottom", bottom);
        return rectangle;
    }

    public static void addProperties(JSONObject target, Map<String, ?> properties) {
        for (Map.Entry<String, ?> property : properties.entrySet()) {
            put(target, property.getKey(), property.getValue());
        }
    }

    // JSONObject.put refuses only a null name or a number that isn't finite.
    private static void put(JSONObject target, String name, Object value) {
        try {
            target.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
