// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), a cloud service that can't be had.
// It records from the microphone as the SDK does and saves the WAV the app asks for; with no cloud
// to recognise the speech, every session ends with a result that holds no words.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

public class SpeechRecognizer {
    private static final int WAV_HEADER = 44;

    private final HashMap<String, String> params = new HashMap<String, String>();
    private RecognizerListener listener;
    private Thread recorder;
    private volatile boolean listening;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        listener.onInit(0);
        return recognizer;
    }

    /** Sets one parameter; "params" with null clears them all, a null value clears one. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    /**
     * Starts recording at "sample_rate" (16000 unless set), saving a WAV at "asr_audio_path" when
     * "audio_format" is "wav". Returns 0, or 20006 (the SDK's recording error) when the
     * microphone can't be opened.
     */
    public int startListening(RecognizerListener recognizerListener) {
        endRecording();
        final int rate = params.containsKey("sample_rate") ? Integer.parseInt(params.get("sample_rate")) : 16000;
        final String path = "wav".equals(params.get("audio_format")) ? params.get("asr_audio_path") : null;
        int min = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, min * 2);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return 20006;
        }
        listener = recognizerListener;
        listening = true;
        recorder = new Thread(new Runnable() {
            @Override
            public void run() {
                RandomAccessFile wav = null;
                try {
                    if (path != null) {
                        wav = new RandomAccessFile(path, "rw");
                        wav.setLength(0);
                        wav.write(new byte[WAV_HEADER]);
                    }
                    record.startRecording();
                    byte[] buf = new byte[rate / 25 * 2];
                    while (listening) {
                        int n = record.read(buf, 0, buf.length);
                        if (n > 0 && wav != null) {
                            wav.write(buf, 0, n);
                        }
                    }
                    record.stop();
                    if (wav != null) {
                        wav.seek(0);
                        wav.write(wavHeader(rate, (int) wav.length() - WAV_HEADER));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    record.release();
                    if (wav != null) {
                        try {
                            wav.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        recorder.start();
        listener.onBeginOfSpeech();
        return 0;
    }

    /** Ends the session: the WAV is complete, then onEndOfSpeech and the last, wordless result. */
    public void stopListening() {
        if (!endRecording()) {
            return;
        }
        listener.onEndOfSpeech();
        listener.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[]}"), true);
    }

    private boolean endRecording() {
        if (recorder == null) {
            return false;
        }
        listening = false;
        try {
            recorder.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recorder = null;
        return true;
    }

    private static byte[] wavHeader(int rate, int dataSize) {
        ByteBuffer header = ByteBuffer.allocate(WAV_HEADER).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataSize);
        return header.array();
    }
}
