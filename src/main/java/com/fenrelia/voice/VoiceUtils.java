package com.fenrelia.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import com.fenrelia.IHttpHandler;
import com.fenrelia.KYPlatform;
import com.fenrelia.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

/**
 * The game's own voice messages: recording from the microphone to a WAV, its .amr twin for upload,
 * playback, and the upload and download of voice files.
 *
 * Unity hears how a transfer ended through its own codes:
 * 10086 upload {"uploadCode": "1" done / "-1" failed, "remotePath", "value": the server's answer or
 * the failure's text}; 10087 download {"downloadCode": "1" done / "-1" failed, "remotePath",
 * "localPath", "value": "" or the failure's text}.
 */
public class VoiceUtils {
    private static final int CODE_UPLOAD = 10086;
    private static final int CODE_DOWNLOAD = 10087;

    // 8 kHz mono 16-bit: what the AMR-NB conversion reads.
    private static final int SAMPLE_RATE = 8000;
    private static final int WAV_HEADER = 44;

    private static Thread recorder;
    private static volatile boolean recording;
    private static String recordPath = "";

    private static MediaPlayer player;
    private static float volume = 1.0f;

    /**
     * Records from the microphone to a WAV at path until stopVoice. A recording still running is
     * ended first.
     */
    public static void startVoice(final String path) {
        endRecording();
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, min * 2);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(KYPlatform.TAG, "startVoice, the microphone can't be opened.");
            record.release();
            return;
        }
        recordPath = path;
        recording = true;
        recorder = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RandomAccessFile wav = new RandomAccessFile(path, "rw");
                    try {
                        wav.setLength(0);
                        wav.write(new byte[WAV_HEADER]);
                        record.startRecording();
                        // 40 ms a read, so stopVoice does not wait long for the last one.
                        byte[] buf = new byte[640];
                        while (recording) {
                            int n = record.read(buf, 0, buf.length);
                            if (n > 0) {
                                wav.write(buf, 0, n);
                            }
                        }
                        record.stop();
                        wav.seek(0);
                        wav.write(wavHeader((int) wav.length() - WAV_HEADER));
                    } finally {
                        wav.close();
                    }
                } catch (IOException e) {
                    Log.e(KYPlatform.TAG, "startVoice, the recording can't be written: " + e);
                } finally {
                    record.release();
                }
            }
        });
        recorder.start();
    }

    /**
     * Ends the recording. Unless type is "1", its .amr twin (the path with "amr" for its last
     * three characters, as VoiceXFUtils makes it) is written for uploadFile. Then Unity gets
     * 10085 with the recording's file name and type: at once for "1", else once the .amr is
     * written or its conversion has failed.
     */
    public static void stopVoice(final String type) {
        if (!endRecording()) {
            Log.e(KYPlatform.TAG, "stopVoice, no recording.");
            return;
        }
        final String path = recordPath;
        if ("1".equals(type)) {
            stopped(path, type);
        } else {
            VoiceXFUtils.uploadWav2Amr(path, path.substring(0, path.length() - 3) + "amr", new Runnable() {
                @Override
                public void run() {
                    stopped(path, type);
                }
            });
        }
    }

    public static void playVoice(String path) {
        playVoiceStop();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.setVolume(volume, volume);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playVoiceStop();
                }
            });
            player.start();
        } catch (Exception e) {
            Log.e(KYPlatform.TAG, "playVoice, can't play " + path + ": " + e);
            playVoiceStop();
        }
    }

    public static void playVoiceStop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** value is the playback volume from 0 to 1; it holds for the voice playing and the next ones. */
    public static void setVoiceVolume(String value) {
        try {
            volume = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            Log.e(KYPlatform.TAG, "setVoiceVolume, not a number: " + value);
            return;
        }
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public static void delFile(String path) {
        if (!new File(path).delete()) {
            Log.e(KYPlatform.TAG, "delFile, can't delete " + path);
        }
    }

    /** Posts the files and fields to remotepath; Unity gets 10086. */
    public static void upload(final String remotepath, Map<String, File> files, Map<String, String> params) {
        Utils.postAsyn(remotepath, params, files, new IHttpHandler() {
            @Override
            public void onComplete(int code, Object data) {
                JSONObject json = new JSONObject();
                try {
                    json.put("code", CODE_UPLOAD);
                    json.put("uploadCode", code == 0 ? "1" : "-1");
                    json.put("remotePath", remotepath);
                    json.put("value", String.valueOf(data));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                KYPlatform.callbackjson(json.toString());
            }
        });
    }

    /** Fetches remotepath into filepath; Unity gets 10087. */
    public static void download(final String remotepath, final String filepath) {
        Utils.downloadAsyn(remotepath, filepath, new IHttpHandler() {
            @Override
            public void onComplete(int code, Object data) {
                JSONObject json = new JSONObject();
                try {
                    json.put("code", CODE_DOWNLOAD);
                    if (code == 0) {
                        Map paths = (Map) data;
                        json.put("downloadCode", "1");
                        json.put("remotePath", paths.get("remotePath"));
                        json.put("localPath", paths.get("localPath"));
                        json.put("value", "");
                    } else {
                        json.put("downloadCode", "-1");
                        json.put("remotePath", remotepath);
                        json.put("localPath", filepath);
                        json.put("value", String.valueOf(data));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                KYPlatform.callbackjson(json.toString());
            }
        });
    }

    /** Ends the recording thread and waits until the WAV is complete; false when none ran. */
    private static boolean endRecording() {
        if (recorder == null) {
            return false;
        }
        recording = false;
        try {
            recorder.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recorder = null;
        return true;
    }

    /** Sends Unity 10085 with path's file name and type; VoiceXFUtils ends its sessions here too. */
    static void stopped(String path, String type) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", 10085);
            String[] parts = path.split("/");
            json.put("filename", parts[parts.length - 1]);
            json.put("value", "");
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        KYPlatform.callbackjson(json.toString());
    }

    /** The 44-byte header of a PCM WAV holding dataSize bytes of 8 kHz mono 16-bit sound. */
    private static byte[] wavHeader(int dataSize) {
        ByteBuffer header = ByteBuffer.allocate(WAV_HEADER).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataSize);
        return header.array();
    }
}
