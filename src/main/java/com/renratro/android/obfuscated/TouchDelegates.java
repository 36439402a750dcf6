/*
 * Builds an AccessibilityNodeInfo.TouchDelegateInfo from a raw map of regions to delegate views.
 */
package com.renratro.android.obfuscated;

import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Map;

public final class TouchDelegates {
    public static AccessibilityNodeInfo.TouchDelegateInfo createTouchDelegateInfo(Map targetMap) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(targetMap);
    }
}
