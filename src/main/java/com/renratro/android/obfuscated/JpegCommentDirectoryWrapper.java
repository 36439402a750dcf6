/*
 * Passes a JpegCommentDirectory to the AbstractKeyframeAnimation constructor and adds no
 * behaviour.
 */
package com.renratro.android.obfuscated;

public class JpegCommentDirectoryWrapper extends AbstractKeyframeAnimation<JpegCommentDirectory>
{
    public JpegCommentDirectoryWrapper(final JpegCommentDirectory value) {
        super(value);
    }
}
