/*
 * Collects view ids for the editor preview, option list, camera screen and trim panel as named
 * constants, so other code can refer to these views by role instead of by resource name.
 */
package com.renratro.android.obfuscated;

public final class ViewIds
{
	public static final int buttonId = 2131363186;
	/**
	 * Id of the editor's preview (GlGround).
	 */
	public static final int groundId = R.id.imgly_gl_ground;
	/**
	 * Grouped with the editor preview id, apart from the camera and trim groups below.
	 */
	public static final int optionList = R.id.imgly_option_list;
	// Camera screen (CameraPreviewActivity)
	public static final int rootView = R.id.imgly_camera_root;
	public static final int cameraView = R.id.imgly_camera_view;
	public static final int shutterButton = R.id.imgly_camera_shutter_button;
	public static final int galleryButton = R.id.imgly_camera_gallery_button;
	public static final int switchCameraButton = R.id.imgly_camera_switch_button;
	/**
	 * The flash control is addressed through four separate ids: button, icon, label and toggle.
	 */
	public static final int flashButton = R.id.imgly_camera_flash_button;
	public static final int flashIcon = R.id.imgly_camera_flash_icon;
	public static final int flashLabel = R.id.imgly_camera_flash_label;
	public static final int flashToggle = R.id.imgly_camera_flash_toggle;
	public static final int filterList = R.id.imgly_camera_filter_list;
	public static final int expandableView = R.id.imgly_camera_expandable_view;
	public static final int showListButton = R.id.imgly_camera_show_list_button;
	public static final int seekSlider = R.id.imgly_camera_seek_slider;
	/**
	 * Views of the trim panel (VideoTrimToolPanel).
	 */
	public static final int timeLabelStart = R.id.imgly_trim_time_start;
	public static final int timeLabelEnd = R.id.imgly_trim_time_end;
	public static final int trimSlider = R.id.imgly_trim_slider;
	/**
	 * Closes the trim panel group, together with the start and end time labels and the slider.
	 */
	public static final int playToggle = R.id.imgly_trim_play_toggle;
}
