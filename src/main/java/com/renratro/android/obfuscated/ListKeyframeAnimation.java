/*
 * A keyframe animation whose keyframe and output types are the same; it passes its keyframes
 * unchanged to the base.
 */
package com.renratro.android.obfuscated;

import java.util.List;

public abstract class ListKeyframeAnimation<T> extends BaseKeyframeAnimation<T, T> {
	public ListKeyframeAnimation(List<? extends Keyframe<T>> keyframes) {
		super(keyframes);
	}
}
