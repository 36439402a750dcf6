package com.renratro.android.obfuscated;

/**
 * No members are declared here; the type is final and stateless.
 */
public final class ExclusionHelpers {
}
