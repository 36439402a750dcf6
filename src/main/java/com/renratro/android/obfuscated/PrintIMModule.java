/*
 * Names the PrintIM module and maps tag 0 to its version label. The descriptions map is static, so
 * every instance shares it.
 */
package com.renratro.android.obfuscated;

import java.util.HashMap;

public class PrintIMModule extends PrintModule
{

    // === public methods (alphabetically by method name) =========================

    @Override
    public String getName()
    {
        return ID;
    }

    @Override
    public HashMap<Integer,String> getTagNameMap()
    {
        return descriptions;
    }

    public static final HashMap<Integer,String> descriptions =
            new HashMap<Integer,String>();

    {
        // Runs on every construction, so each instance gets its own PrintIMHandler bound to
        // itself.
        this.setDescriptor(new PrintIMHandler(this));
    }
    
    static
    {
        descriptions.put(0, "PrintIM Version");
    }

    // === private static final constant(s) =======================================

    private static final String ID = "PrintIM";
}
