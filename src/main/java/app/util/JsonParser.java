package app.util;

import com.google.gson.JsonElement;

/**
 * Parses JSON text with Gson.
 */
public final class JsonParser {
    private JsonParser() {
    }

    public static JsonElement forString(String text) {
        return com.google.gson.JsonParser.parseString(text);
    }
}
