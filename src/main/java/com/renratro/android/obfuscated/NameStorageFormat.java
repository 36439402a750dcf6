package com.renratro.android.obfuscated;

/** Form in which a person's name is stored: runs of white space become one space. */
public final class NameStorageFormat {
    private NameStorageFormat() {
    }

    public static String toStored(String name) {
        return name == null ? null : name.trim().replaceAll("\\s+", " ");
    }
}
