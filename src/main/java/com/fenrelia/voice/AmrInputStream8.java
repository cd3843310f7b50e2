package com.fenrelia.voice;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads 8 kHz mono 16-bit PCM from a stream and gives it back as AMR-NB frames, encoded by
 * Android's own AMR-NB encoder (MediaCodec, "audio/3gpp"). Written after the "#!AMR\n" header, the
 * frames make an .amr file. VoiceXFUtils loads this class by name on Android 8 and later and calls
 * read(byte[], int, int) and close() by reflection.
 */
public class AmrInputStream8 {

    /** One AMR-NB frame takes 20 ms of sound: 160 samples of 2 bytes at 8 kHz. */
    private static final int FRAME_BYTES = 8000 * 20 / 1000 * 2;
    private static final long TIMEOUT_US = 10000;

    private final InputStream in;
    private final MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private final byte[] frame = new byte[FRAME_BYTES];
    private boolean inputDone;
    private boolean outputDone;

    // Encoded bytes taken from the codec and not yet handed out.
    private byte[] out = new byte[0];
    private int outPos;

    public AmrInputStream8(InputStream in) throws IOException {
        this.in = in;
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AMR_NB);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 8000);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 12200);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_NB);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
    }

    /**
     * Gives up to length encoded bytes, waiting for the encoder when it has none ready; -1 once
     * the PCM has ended and every frame has been given.
     */
    public int read(byte[] b, int offset, int length) throws IOException {
        while (outPos >= out.length) {
            if (outputDone) {
                return -1;
            }
            feed();
            drain();
        }
        int n = Math.min(length, out.length - outPos);
        System.arraycopy(out, outPos, b, offset, n);
        outPos += n;
        return n;
    }

    public void close() throws IOException {
        try {
            codec.stop();
            codec.release();
        } finally {
            in.close();
        }
    }

    /** Hands the encoder one frame of PCM per free input buffer; the last one carries end of stream. */
    private void feed() throws IOException {
        while (!inputDone) {
            int index = codec.dequeueInputBuffer(0);
            if (index < 0) {
                return;
            }
            int size = 0;
            while (size < FRAME_BYTES) {
                int r = in.read(frame, size, FRAME_BYTES - size);
                if (r < 0) {
                    inputDone = true;
                    break;
                }
                size += r;
            }
            ByteBuffer buffer = codec.getInputBuffer(index);
            buffer.clear();
            buffer.put(frame, 0, size);
            codec.queueInputBuffer(index, 0, size, 0, inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        }
    }

    /** Takes one encoded buffer from the encoder, if it has one ready. */
    private void drain() {
        int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
        if (index < 0) {
            return;
        }
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
            ByteBuffer buffer = codec.getOutputBuffer(index);
            buffer.position(info.offset);
            out = new byte[info.size];
            buffer.get(out);
            outPos = 0;
        }
        codec.releaseOutputBuffer(index, false);
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            outputDone = true;
        }
    }
}
