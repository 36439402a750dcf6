// GL renderer stand-in: no GL under Robolectric; calls do nothing / return neutral values.
// It stands for a blur shader program of the focus tool (RoxFocusOperation); its calls are the
// Gaussian blur stand-in's.
package com.renratro.android.obfuscated;

public class GlProgramLinearBlur extends GlProgramGaussianBlur {
}
