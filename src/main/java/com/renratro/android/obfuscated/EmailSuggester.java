package com.renratro.android.obfuscated;

import java.util.HashMap;
import java.util.Map;

/**
 * Suggests a corrected address when the top-level domain looks mistyped (e.g. ".con" for
 * ".com"). An address that looks right comes back unchanged.
 */
public final class EmailSuggester {

    public static final Map<String, String> TLD_FIXES = new HashMap<>();

    static {
        TLD_FIXES.put("con", "com");
        TLD_FIXES.put("cmo", "com");
        TLD_FIXES.put("ocm", "com");
        TLD_FIXES.put("comm", "com");
        TLD_FIXES.put("cm", "com");
        TLD_FIXES.put("nte", "net");
        TLD_FIXES.put("ne", "net");
        TLD_FIXES.put("ent", "net");
        TLD_FIXES.put("ogr", "org");
        TLD_FIXES.put("rog", "org");
    }

    public static String getSuggestion(String email) {
        if (email == null) {
            return null;
        }
        int at = email.lastIndexOf('@');
        int dot = email.lastIndexOf('.');
        if (at < 0 || dot < at) {
            return email;
        }
        String fix = TLD_FIXES.get(email.substring(dot + 1).toLowerCase());
        return fix == null ? email : email.substring(0, dot + 1) + fix;
    }
}
