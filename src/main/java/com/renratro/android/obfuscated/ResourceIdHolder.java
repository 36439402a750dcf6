/*
 * Holds one public integer constant in a final class without methods.
 */
package com.renratro.android.obfuscated;

public final class ResourceIdHolder {
    public static final int id = 2130903056;
}
