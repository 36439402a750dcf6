package com.renratro.android.obfuscated;

public final class ViewIds
{
	/**
	 * This compile-time constant is inlined into callers, so changing it needs them recompiled.
	 */
	public static final int buttonId = 2131363186;
	/**
	 * Id of the editor's preview (GlGround).
	 */
	public static final int groundId = R.id.imgly_gl_ground;
	public static final int optionList = R.id.imgly_option_list;
	/**
	 * Views of the trim panel (VideoTrimToolPanel).
	 */
	public static final int timeLabelStart = R.id.imgly_trim_time_start;
	public static final int timeLabelEnd = R.id.imgly_trim_time_end;
	public static final int trimSlider = R.id.imgly_trim_slider;
	public static final int playToggle = R.id.imgly_trim_play_toggle;
}
