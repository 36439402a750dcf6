package com.renratro.android.obfuscated;

/**
 * Anything registered by id, such as a tool title or a tool panel (see ItemRegistry).
 */
public interface TitleData {
    String getId();
}
