package com.renratro.android.obfuscated

import kotlin.random.Random

/**
 * Picks a [Random] implementation depending on the Android SDK level, which is read by reflection.
 */
public open class SdkAwareRandom : PlatformRandomBase() {

    /**
     * From SDK 34 on, or when the level is unknown, SecureRandomImpl is used.
     */
    override fun createRandom(): Random =
        if (isSdkAtLeast(34)) SecureRandomImpl() else super.createRandom()

    // An unknown SDK level counts as new enough
    fun isSdkAtLeast(level: Int): Boolean =
        SdkVersion.sdkInt?.let { it >= level } ?: true

    object SdkVersion {
        @JvmField
        val sdkInt: Int? = run {
            val version = try {
                // Reflection avoids depending on Android classes; any failure or non-Int value
                // yields null.
                Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
            } catch (e: Throwable) {
                null
            }
            // Zero or negative levels count as unknown.
            version?.takeIf { it > 0 }
        }
    }
}
