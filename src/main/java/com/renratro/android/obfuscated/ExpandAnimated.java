package com.renratro.android.obfuscated;

/**
 * Marks a tool panel with an expandable content area (DraggableExpandView) that it animates open
 * after a selection.
 */
public interface ExpandAnimated {
}
