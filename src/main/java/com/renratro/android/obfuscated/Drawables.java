package com.renratro.android.obfuscated;

/**
 * Drawables of the focus tool's preview UI: the thumbs of the inner and outer focus radius.
 */
public final class Drawables {
    public static final int INNER_THUMB = R.drawable.imgly_i_n_n_e_r_t_h_u_m_b;
    public static final int OUTER_THUMB = R.drawable.imgly_o_u_t_e_r_t_h_u_m_b;

    private Drawables() {
    }
}
