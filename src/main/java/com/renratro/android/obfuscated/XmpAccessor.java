package com.renratro.android.obfuscated;

import com.adobe.internal.xmp.XMPException;

/**
 * Interface for a class that can read XMP data.
 */
public interface XmpAccessor
{
    /**
     * Gets a property from the root XMP object.
     * @param name Property name or path to the property
     * @return Value of the property
     */
    String getProperty(String name);

    /**
     * Gets the path to a property in the root XMP object.
     * @param name Property name
     * @return Path to the property
     */
    String getPropertyPath(String name);

    /**
     * Gets a localized property from the root XMP object.
     * @param name Property name
     * @param specificLanguage Locale to retrieve
     * @return Value of the property
     */
    String getLocalizedText(String name, String specificLanguage) throws XMPException;

    /**
     * Gets a structure from the root XMP object.
     * @param name Property name or path to the structure
     * @return Structure from the XMP metadata
     */
    XmpStructure getStructure(String name);
}
