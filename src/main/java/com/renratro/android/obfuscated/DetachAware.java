package com.renratro.android.obfuscated;

/**
 * Marks a tool panel that holds fragments of its own (the sticker tool's custom sticker pages and
 * metadata dialog) and takes them away when it is detached.
 */
public interface DetachAware {
}
