/*
 * Gathers the drawable resource ids of four frame styles, eight images each: a top, bottom, left
 * and right edge and the four corners top-left, top-right, bottom-left and bottom-right. Each
 * constant is read from R.drawable when the class is initialised, so other code can refer to a
 * frame's pieces by style and position instead of by resource name. The class holds no state and
 * cannot be instantiated.
 */
package com.renratro.android.obfuscated;

/**
 * The part images of the four frames FrameAssetRegistrar defines (placeholders: one plain image
 * per frame, see editor_brush_frames.xml).
 */
public final class FrameDrawables {
    /**
     * The dia frame, listed as the top row (edge, then its two corners), then the left and right
     * edges, then the bottom row; the other three sets keep the same order.
     */
    public static final int diaTop = R.drawable.imgly_frame_dia_top;
    public static final int diaTopLeft = R.drawable.imgly_frame_dia_top_left;
    public static final int diaTopRight = R.drawable.imgly_frame_dia_top_right;
    public static final int diaLeft = R.drawable.imgly_frame_dia_left;
    public static final int diaRight = R.drawable.imgly_frame_dia_right;
    public static final int diaBottom = R.drawable.imgly_frame_dia_bottom;
    public static final int diaBottomLeft = R.drawable.imgly_frame_dia_bottom_left;
    public static final int diaBottomRight = R.drawable.imgly_frame_dia_bottom_right;

    /**
     * The art decor frame, with the same eight positions as above.
     */
    public static final int artDecorTop = R.drawable.imgly_frame_art_decor_top;
    public static final int artDecorTopLeft = R.drawable.imgly_frame_art_decor_top_left;
    public static final int artDecorTopRight = R.drawable.imgly_frame_art_decor_top_right;
    public static final int artDecorLeft = R.drawable.imgly_frame_art_decor_left;
    public static final int artDecorRight = R.drawable.imgly_frame_art_decor_right;
    public static final int artDecorBottom = R.drawable.imgly_frame_art_decor_bottom;
    public static final int artDecorBottomLeft = R.drawable.imgly_frame_art_decor_bottom_left;
    public static final int artDecorBottomRight = R.drawable.imgly_frame_art_decor_bottom_right;

    /**
     * The black passepartout frame; each position has its own drawable, so replacing one piece
     * changes only that position.
     */
    public static final int blackPassepartoutTop = R.drawable.imgly_frame_black_passepartout_top;
    public static final int blackPassepartoutTopLeft = R.drawable.imgly_frame_black_passepartout_top_left;
    public static final int blackPassepartoutTopRight = R.drawable.imgly_frame_black_passepartout_top_right;
    public static final int blackPassepartoutLeft = R.drawable.imgly_frame_black_passepartout_left;
    public static final int blackPassepartoutRight = R.drawable.imgly_frame_black_passepartout_right;
    public static final int blackPassepartoutBottom = R.drawable.imgly_frame_black_passepartout_bottom;
    public static final int blackPassepartoutBottomLeft = R.drawable.imgly_frame_black_passepartout_bottom_left;
    public static final int blackPassepartoutBottomRight = R.drawable.imgly_frame_black_passepartout_bottom_right;

    /**
     * The wood passepartout frame, the last of the four sets.
     */
    public static final int woodPassepartoutTop = R.drawable.imgly_frame_wood_passepartout_top;
    public static final int woodPassepartoutTopLeft = R.drawable.imgly_frame_wood_passepartout_top_left;
    public static final int woodPassepartoutTopRight = R.drawable.imgly_frame_wood_passepartout_top_right;
    public static final int woodPassepartoutLeft = R.drawable.imgly_frame_wood_passepartout_left;
    public static final int woodPassepartoutRight = R.drawable.imgly_frame_wood_passepartout_right;
    public static final int woodPassepartoutBottom = R.drawable.imgly_frame_wood_passepartout_bottom;
    public static final int woodPassepartoutBottomLeft = R.drawable.imgly_frame_wood_passepartout_bottom_left;
    public static final int woodPassepartoutBottomRight = R.drawable.imgly_frame_wood_passepartout_bottom_right;

    /**
     * Private, so the class only holds constants.
     */
    private FrameDrawables() {
    }
}
