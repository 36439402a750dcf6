/*
 * Walks the document once with a pull parser and turns every direct child of the root element into
 * one map entry. The element name picks the value's type in readValue, and readValue reads that
 * element to its end before the main loop moves on.
 */
package com.renratro.android.obfuscated;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads the preferences map that PreferencesXmlWriter writes: a map element holding string,
 * int, long, float, boolean and set entries, each with a name attribute.
 */
public final class PrefsXmlParser {

    public static HashMap<String, Object> parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        HashMap<String, Object> map = new HashMap<>();
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            // Depth 2 selects the direct children of the root, so the string elements nested
            // inside a set are never taken as entries of their own.
            if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                String tag = parser.getName();
                // Two entries with the same name leave only the later value, and an entry without
                // a name attribute is stored under a null key.
                String name = parser.getAttributeValue(null, "name");
                map.put(name, readValue(parser, tag));
            }
            event = parser.next();
        }
        return map;
    }

    private static Object readValue(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        switch (tag) {
            case "string":
                // nextText leaves the parser on the closing tag, so the next() in parse continues
                // after this entry.
                return parser.nextText();
            case "int":
                return Integer.valueOf(parser.getAttributeValue(null, "value"));
            case "long":
                return Long.valueOf(parser.getAttributeValue(null, "value"));
            case "float":
                return Float.valueOf(parser.getAttributeValue(null, "value"));
            // Boolean.valueOf gives true only for "true" in any letter case, and false for any
            // other value or a missing one.
            case "boolean":
                return Boolean.valueOf(parser.getAttributeValue(null, "value"));
            case "set":
                Set<String> set = new HashSet<>();
                // Reads events until the set's own end tag, adding the text of each string child,
                // so repeated members collapse into one.
                int event = parser.next();
                while (!(event == XmlPullParser.END_TAG && "set".equals(parser.getName()))) {
                    if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
                        set.add(parser.nextText());
                    }
                    event = parser.next();
                }
                return set;
            default:
                // An unknown element name aborts the whole parse, and no partial map is returned.
                throw new XmlPullParserException("Unknown preference type: " + tag);
        }
    }
}
