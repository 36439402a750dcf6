package com.renratro.android.obfuscated;

/** Form in which a stored person's name is shown: each word starts with a capital letter. */
public final class NameDisplayFormat {
    private NameDisplayFormat() {
    }

    public static String toDisplay(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(name.length());
        boolean wordStart = true;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            builder.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return builder.toString();
    }
}
