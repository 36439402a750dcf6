/*
 * Holds one AnimatableRoot and four AnimatableFloatValue references, set once in the constructor
 * and returned unchanged by the matching getters. Nothing is checked or copied, so a null passed
 * in comes back as null.
 */
package com.renratro.android.obfuscated;

public class IndicatorAnimators
{
	public final AnimatableRoot root;
	public final AnimatableFloatValue first;
	public final AnimatableFloatValue second;
	public final AnimatableFloatValue third;
	public final AnimatableFloatValue fourth;

	public IndicatorAnimators(AnimatableRoot root, AnimatableFloatValue first,
							  AnimatableFloatValue second, AnimatableFloatValue third,
							  AnimatableFloatValue fourth)
	{
		this.root = root;
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
	}

	public AnimatableRoot getRoot()
	{
		return root;
	}

	public AnimatableFloatValue getSecond()
	{
		return second;
	}

	public AnimatableFloatValue getThird()
	{
		return third;
	}

	public AnimatableFloatValue getFirst()
	{
		return first;
	}

	public AnimatableFloatValue getFourth()
	{
		return fourth;
	}
}
