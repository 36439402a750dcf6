/*
 * Holds fixed int resource ids as compile-time constants, plus OPTION_LIST_VIEW taken from the
 * generated R.id class.
 */
package com.renratro.android.obfuscated;

public final class ResourceIds {

    public static final int resourceIdFirst = 2131558573;
    public static final int resourceIdSecond = 2131558574;
    public static final int resourceIdThird = 2131558575;
    public static final int resourceIdFourth = 2131558609;
    public static final int OPTION_LIST_VIEW = R.id.imgly_option_list;
}
