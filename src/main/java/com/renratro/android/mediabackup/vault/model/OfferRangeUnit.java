/*
 * Maps single-letter offer range units to unit words, e.g. M to month, through getText.
 */
package com.renratro.android.mediabackup.vault.model;

public enum OfferRangeUnit {
    Y("year"),
    M("month"),
    W("week"),
    D("day");

    private String mText;

    OfferRangeUnit(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
