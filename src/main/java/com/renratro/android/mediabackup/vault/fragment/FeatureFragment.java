/*
 * Declares an empty abstract Fragment subclass with no members.
 */
package com.renratro.android.mediabackup.vault.fragment;

import androidx.fragment.app.Fragment;

public abstract class FeatureFragment extends Fragment {}
