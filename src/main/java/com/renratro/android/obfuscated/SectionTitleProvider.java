package com.renratro.android.obfuscated;

/** An adapter that names the section of a position, for the fast-scroll bubble. */
public interface SectionTitleProvider {
    String getSectionName(int position);
}
