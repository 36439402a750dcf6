/*
 * Gson adapter that writes a Date as a JSON string through UtcDateFormat and reads one back the
 * same way. Both directions use a single formatter that belongs to this adapter instance.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.lib.common.util.UtcDateFormat;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class DateJsonAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
    public final UtcDateFormat formatter = new UtcDateFormat();

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The element is read as a string, so the JSON value must be a primitive that the
        // formatter can parse.
        String s = json.getAsString();
        return formatter.parse(s);
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        String s = formatter.format(src);
        return new JsonPrimitive(s);
    }
}
