/*
 * Declares an empty interface that types implement as a tag.
 */
package com.renratro.android.obfuscated

interface Marker
