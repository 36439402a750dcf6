/*
 * Gathers the drawable resource ids of the lookup-table images in one holder that cannot be
 * instantiated, so filter code names a LUT through a Java field rather than through the R class.
 * Each field only copies one R.drawable id and has no logic. The first block holds the named
 * filters; the second holds the numbered ones together with the evening image.
 */
package com.renratro.android.obfuscated;

/**
 * Lookup-table images of the LUT filters (placeholder PNGs, see res/values/editor_filters_overlays.xml).
 */
public final class ImageAssets {
    /**
     * Field names follow no single style (upper case, prefixed, camel case). Renaming a field
     * means changing every reference to it, but the drawable itself is unaffected.
     */
    public static final int BLUES = R.drawable.imgly_lut_blues;
    public static final int LUT_KEEN = R.drawable.imgly_lut_keen;
    public static final int LUT_LOMO_100 = R.drawable.imgly_lut_lomo100;
    public static final int LUT_POLASX = R.drawable.imgly_lut_polasx;
    public static final int LUT_PRO400 = R.drawable.imgly_lut_pro400;
    public static final int TWILIGHT = R.drawable.imgly_lut_twilight;
    /**
     * These fields repeat the drawable's own name, so the Java name and the resource file name
     * stay in step.
     */
    public static final int imgly_lut_celsius = R.drawable.imgly_lut_celsius;
    public static final int imgly_lut_highcarb = R.drawable.imgly_lut_highcarb;
    public static final int imgly_lut_lomo = R.drawable.imgly_lut_lomo;
    public static final int imgly_lut_pale = R.drawable.imgly_lut_pale;
    public static final int imgly_lut_pola669 = R.drawable.imgly_lut_pola669;
    public static final int imgly_lut_quozi = R.drawable.imgly_lut_quozi;
    public static final int imgly_lut_x400 = R.drawable.imgly_lut_x400;
    /**
     * Camel-case names map to the lower-case resource names, for example lutCottonCandy to
     * imgly_lut_cottoncandy. A renamed resource file has to be changed on the right-hand side.
     */
    public static final int lutCottonCandy = R.drawable.imgly_lut_cottoncandy;
    public static final int lutEighties = R.drawable.imgly_lut_eighties;
    public static final int lutFront = R.drawable.imgly_lut_front;
    public static final int lutLucid = R.drawable.imgly_lut_lucid;

    // The numbered placeholder LUT filters (FirstLutFilter...SixtiethLutFilter, EveningLutFilter).
    public static final int imgly_lut_1 = R.drawable.imgly_lut_1;
    public static final int imgly_lut_2 = R.drawable.imgly_lut_2;
    public static final int imgly_lut_3 = R.drawable.imgly_lut_3;
    /**
     * The numbers skip 4 and 5 here, and further gaps follow, so these ids cannot be built by
     * counting. A new numbered filter needs a drawable named imgly_lut_ plus its number, and its
     * own field in this block.
     */
    public static final int imgly_lut_6 = R.drawable.imgly_lut_6;
    public static final int imgly_lut_7 = R.drawable.imgly_lut_7;
    public static final int imgly_lut_8 = R.drawable.imgly_lut_8;
    public static final int imgly_lut_10 = R.drawable.imgly_lut_10;
    public static final int imgly_lut_11 = R.drawable.imgly_lut_11;
    public static final int imgly_lut_12 = R.drawable.imgly_lut_12;
    public static final int imgly_lut_13 = R.drawable.imgly_lut_13;
    public static final int imgly_lut_15 = R.drawable.imgly_lut_15;
    public static final int imgly_lut_17 = R.drawable.imgly_lut_17;
    /**
     * The evening image sits among the numbered ids, between 17 and 19, but carries a name instead
     * of a number.
     */
    public static final int imgly_lut_evening = R.drawable.imgly_lut_evening;
    public static final int imgly_lut_19 = R.drawable.imgly_lut_19;
    public static final int imgly_lut_20 = R.drawable.imgly_lut_20;
    public static final int imgly_lut_21 = R.drawable.imgly_lut_21;
    public static final int imgly_lut_22 = R.drawable.imgly_lut_22;
    public static final int imgly_lut_24 = R.drawable.imgly_lut_24;
    public static final int imgly_lut_25 = R.drawable.imgly_lut_25;
    public static final int imgly_lut_27 = R.drawable.imgly_lut_27;
    public static final int imgly_lut_28 = R.drawable.imgly_lut_28;
    public static final int imgly_lut_29 = R.drawable.imgly_lut_29;
    public static final int imgly_lut_30 = R.drawable.imgly_lut_30;
    public static final int imgly_lut_33 = R.drawable.imgly_lut_33;
    public static final int imgly_lut_34 = R.drawable.imgly_lut_34;
    public static final int imgly_lut_38 = R.drawable.imgly_lut_38;
    public static final int imgly_lut_40 = R.drawable.imgly_lut_40;
    public static final int imgly_lut_41 = R.drawable.imgly_lut_41;
    public static final int imgly_lut_43 = R.drawable.imgly_lut_43;
    public static final int imgly_lut_44 = R.drawable.imgly_lut_44;
    public static final int imgly_lut_49 = R.drawable.imgly_lut_49;
    public static final int imgly_lut_50 = R.drawable.imgly_lut_50;
    public static final int imgly_lut_51 = R.drawable.imgly_lut_51;
    public static final int imgly_lut_52 = R.drawable.imgly_lut_52;
    public static final int imgly_lut_53 = R.drawable.imgly_lut_53;
    public static final int imgly_lut_54 = R.drawable.imgly_lut_54;
    public static final int imgly_lut_55 = R.drawable.imgly_lut_55;
    public static final int imgly_lut_56 = R.drawable.imgly_lut_56;
    public static final int imgly_lut_58 = R.drawable.imgly_lut_58;
    public static final int imgly_lut_60 = R.drawable.imgly_lut_60;

    /**
     * The private constructor keeps the class a holder of constants only.
     */
    private ImageAssets() {
    }
}
