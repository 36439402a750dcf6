/*
 * Turns each map entry into one element under a root map element, picking the element name from
 * the value's type so that PrefsXmlParser can rebuild the same Java type from it.
 */
package com.renratro.android.obfuscated;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;

/**
 * Writes a preferences map as XML for PrefsXmlParser. The stream is flushed, not closed.
 */
public final class PreferencesXmlWriter {

    public static void writeMap(Map<?, ?> map, OutputStream out) throws XmlPullParserException, IOException {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(out, "UTF-8");
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "map");
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // String.valueOf is used because the map's keys are untyped, so a null key is written
            // as the name "null".
            String name = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            if (value instanceof String) {
                serializer.startTag(null, "string").attribute(null, "name", name);
                serializer.text((String) value).endTag(null, "string");
            } else if (value instanceof Set) {
                // A set's members are written with String.valueOf, so any member type goes in but
                // PrefsXmlParser reads every member back as a String.
                serializer.startTag(null, "set").attribute(null, "name", name);
                for (Object item : (Set<?>) value) {
                    serializer.startTag(null, "string").text(String.valueOf(item)).endTag(null, "string");
                }
                serializer.endTag(null, "set");
            } else if (value != null) {
                // For example, an Integer 5 under "count" is written as an int element with name
                // "count" and value "5".
                String tag = value instanceof Integer ? "int" : value instanceof Long ? "long"
                        : value instanceof Float ? "float" : value instanceof Boolean ? "boolean" : null;
                if (tag == null) {
                    // Any other value type, such as a Double, ends the whole write with this
                    // exception.
                    throw new XmlPullParserException("Unsupported preference value: " + value.getClass());
                }
                serializer.startTag(null, tag).attribute(null, "name", name)
                        .attribute(null, "value", String.valueOf(value)).endTag(null, tag);
            }
        }
        serializer.endTag(null, "map");
        serializer.endDocument();
        out.flush();
    }
}
