package com.renratro.android.obfuscated

/**
 * The camera screen's name for the listener that keeps a fading view's visibility in step.
 */
typealias FadeAnimatorListener = ViewFadeListener
