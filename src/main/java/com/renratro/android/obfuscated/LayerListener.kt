/*
 * An interface extending BaseListener that declares no members of its own.
 */
package com.renratro.android.obfuscated

interface LayerListener: BaseListener {
}
