package com.renratro.android.mediabackup.vault;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;

/**
 * The phone's AVC (H.264) video encoder, which MediaCodec hands out on a device and Robolectric lacks:
 * registered with Robolectric's ShadowMediaCodec, it encodes each planar YUV 4:2:0 frame (Y, then U, then V)
 * queued to it into an H.264 access unit (Annex B) with JCodec's encoder, each a key frame (an all-intra
 * stream; JCodec's search for predicted frames takes seconds per second of 720p video); an empty buffer (the
 * end of the stream) gives an empty one. Robolectric's MediaMuxer writes the samples to the file.
 */
final class HostAvcEncoder implements ShadowMediaCodec.CodecConfig.Codec {

    /** The largest frame it takes: 1080p. */
    private static final int MAX_FRAME_BYTES = 1920 * 1088 * 3 / 2;

    private H264Encoder encoder;
    private int width;
    private int height;

    static void install() {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(MAX_FRAME_BYTES, MAX_FRAME_BYTES / 2, new HostAvcEncoder()));
    }

    @Override
    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        width = format.getInteger(MediaFormat.KEY_WIDTH);
        height = format.getInteger(MediaFormat.KEY_HEIGHT);
        encoder = H264Encoder.createH264Encoder();
    }

    @Override
    public void process(ByteBuffer in, ByteBuffer out) {
        if (!in.hasRemaining()) return;
        Picture picture = Picture.create(width, height, ColorSpace.YUV420J);
        for (int plane = 0; plane < 3; plane++) {
            byte[] samples = picture.getPlaneData(plane);
            for (int i = 0; i < samples.length; i++) samples[i] = (byte) ((in.get() & 0xff) - 128);
        }
        out.put(encoder.encodeIDRFrame(picture, ByteBuffer.allocate(out.remaining())));
    }
}
