/*
 * A keyframe animation over one KeyframeData value, passed directly to the base class.
 */
package com.renratro.android.obfuscated;

public class SingleKeyframeAnimation extends AbstractKeyframeAnimation<KeyframeData> {
	public SingleKeyframeAnimation(KeyframeData thumbnailToDraw) {
		super(thumbnailToDraw);
	}
}
