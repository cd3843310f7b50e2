/*
 * Runs the com.iflytek.cloud SpeechRecognizer for Chinese dictation while it saves the microphone
 * audio to a wav file, then hands the stop to VoiceUtils.stopped, either directly or after
 * converting the wav to AMR on a worker thread. Calls must come in this order: initRecognizer,
 * then StartXFVoiceWithPath, then StopXFVoice. The recognizer's callbacks end the cycle: the last
 * result or an error calls systemWav2Amr. All state lives in static fields shared by these paths:
 * the file paths, the text collected so far and the stop type.
 */
package com.fenrelia.voice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.fenrelia.KYPlatform;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 科大讯飞语音输入
 */
public class VoiceXFUtils {

    /**
     * Keyed by each result's sn. A LinkedHashMap keeps insertion order, so the text is joined in
     * arrival order, and a repeated sn replaces its old text without changing its position.
     */
    private static HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

    /**
     * Null until initRecognizer has run.
     */
    private static SpeechRecognizer mIat;              //语音识别对象
    private static String mEngineType = "cloud";

    /**
     * Written at the start of every converted file, before the encoded frames read from the
     * reflected stream.
     */
    private static final byte[] header = new byte[] {
            '#', '!', 'A', 'M', 'R', '\n'
    };

    private static int ret = 0; // 函数调用返回值
    /**
     * Set by findClassMethod. If the class is not found they stay null, and the conversion then
     * fails inside its try block and is only logged.
     */
    private static Class<?> cls;
    private static Method readMethod, closeMethod;

    /**
     * Derived in StartXFVoiceWithPath from xfPathAmr by swapping the extension.
     */
    private static String xfPath = "";      //wav文件路径
    private static String xfPathAmr = "";   //amr文件路径
    private static String xfString = "";    //语音转文本

    //停止类型，为"1"时不转码，直接回调
    private static String stopType = "1";

    private static InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // A non-zero code is only logged. Nothing retries or blocks later calls.
            Log.d(KYPlatform.TAG, "SpeechRecognizer init() code = " + code);
            if (code != 0) {
                Log.d(KYPlatform.TAG, "初始化失败，错误码：" + code);
            }
        }
    };

    private static RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            Log.d(KYPlatform.TAG, "当前正在说话，音量大小：" + volume);
        }

        @Override
        public void onBeginOfSpeech() {
            Log.d(KYPlatform.TAG, "开始说话");
            // Only the text is reset here; the per-sn map is cleared when a session starts.
            xfString = "";
        }

        @Override
        public void onError(SpeechError error) {
            KYPlatform.print("#voice onError");
            Log.d(KYPlatform.TAG, error.getPlainDescription(true));

            // An error also goes through the stop path, using whatever text was collected before
            // it.
            systemWav2Amr(xfPath, xfPathAmr, xfString);
        }

        @Override
        public void onEndOfSpeech() {
            Log.d(KYPlatform.TAG, "结束说话");
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            KYPlatform.print("#voice onResult");
            collectResult(results);
            // Partial results only update xfString. Only the final one starts the stop and
            // conversion step.
            if (isLast) {
                systemWav2Amr(xfPath, xfPathAmr, xfString);
            }
        }
    };

    private LexiconListener mLexiconListener = new LexiconListener() {
        @Override
        public void onLexiconUpdated(String lexiconId, SpeechError error) {
        }
    };

    /**
     * This must run before StartXFVoiceWithPath or StopXFVoice. Both use mIat, and the conversion
     * uses the reflected class and methods found here.
     */
    public static void initRecognizer(Context context, String speechAPPID) {
        // The utility must exist with the app id before createRecognizer is called.
        SpeechUtility.createUtility(context, "appid=" + speechAPPID);
        mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
        // Looks up the AMR encoder by reflection so that the later conversions can call it.
        findClassMethod();
    }

    //跟读开启录音的时候导入文件路径（amr）
    public static void StartXFVoiceWithPath(final String path){
        KYPlatform.print("#StartXFVoiceWithPath:" + path);

        xfPathAmr = path;

        mIatResults.clear();    //清除上次的识别结果
        // Assumes a three-letter extension. For example, "/x/rec.amr" becomes "/x/rec.wav". A path
        // shorter than three characters throws StringIndexOutOfBoundsException.
        xfPath = path.substring(0, path.length() - 3) + "wav";
        Log.d(KYPlatform.TAG, "录音文件路径为：" + xfPath);
        // The parameters are set before startListening so that this session records to the new wav
        // path.
        setParam(xfPath);

        ret = mIat.startListening(mRecognizerListener);    //函数调用返回值
        if (ret != 0) {
            Log.d(KYPlatform.TAG, "听写失败,错误码：" + ret);
        } else {
            Log.d(KYPlatform.TAG, "听写中");
        }
    }

    //跟读停止录音的时候导入结束状态字段
    public static Boolean StopXFVoice(String type){
        KYPlatform.print("#StopXFVoice:" + type);

        // Set before stopListening because the final result or error callback reads stopType
        // inside systemWav2Amr.
        stopType = type;
        mIat.stopListening();
        return true;
    }

    private static void collectResult(RecognizerResult results) {
        // The same raw JSON string is parsed twice: once for the text and once for sn.
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // optString gives "" when sn is missing. If parsing fails, sn stays null, which
            // HashMap accepts as a key.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);

        // The full text is rebuilt from every stored segment on each result.
        StringBuffer resultBuffer = new StringBuffer();

        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        xfString = resultBuffer.toString();
    }

    /**
     * 参数设置, 提供包括引擎类型、结果类型、音频格式、录制音频保存路径等
     */
    private static void setParam(String path) {
        // 清空参数
        mIat.setParameter("params", null);
        // 设置听写引擎
        mIat.setParameter("engine_type", mEngineType);
        // 设置返回结果格式(json)
        mIat.setParameter("result_type", "json");

        // Recognition and the saved wav use 8000 Hz audio.
        mIat.setParameter("sample_rate", "8000");

        // 设置语言(中文)
        mIat.setParameter("language", "zh_cn");

        mIat.setParameter("vad_enable", "1");

        // These values are milliseconds: a full minute of silence before or after speech. Ending
        // the session is in practice left to StopXFVoice.
        mIat.setParameter("vad_bos", "60000");
        mIat.setParameter("vad_eos", "60000");

        // Saves the session audio as wav at the path that systemWav2Amr later reads.
        mIat.setParameter("audio_format", "wav");
        mIat.setParameter("asr_audio_path", path);

        Log.d(KYPlatform.TAG, "###xunfeipath" + path);
    }

    //SYSTEM录音转码为amr格式
    public static void systemWav2Amr(final String wavPath, final String amrPath, final String amrString){
        // With "1", nothing is converted or written here. The callback fires right away with the
        // AMR path, and the wavPath and amrPath arguments go unused.
        if (stopType.equals("1")) {
            VoiceUtils.stopped(xfPathAmr, stopType);
            return;
        }

        // File I/O and encoding run on a new thread, so the recognizer callback returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (FileInputStream in = new FileInputStream(wavPath);
                     FileOutputStream out = new FileOutputStream(amrPath)) {
                    out.write(header);
                    // Wraps the wav input in the encoder class. Its read then yields encoded AMR
                    // bytes.
                    Object amr = cls.getConstructor(InputStream.class).newInstance(in);
                    byte[] buf = new byte[1024];
                    Thread.sleep(200);
                    // Copies up to 1024 bytes per call and stops once read returns 0 or a negative
                    // value.
                    for (int r = (int) readMethod.invoke(amr, buf, 0, buf.length); r > 0; r = (int) readMethod.invoke(amr, buf, 0, buf.length)) {
                        out.write(buf, 0, r);
                    }

                    // The encoder is closed first. The try-with-resources then closes both files.
                    closeMethod.invoke(amr);
                } catch (Exception e) {
                    KYPlatform.print("###systemWav2Amr, Exception");
                    e.printStackTrace();
                }
                // Sent once both files are closed, whether the conversion succeeded or not.
                VoiceUtils.stopped(xfPathAmr, stopType);
            }
        }).start();
    }


    //SYSTEM录音转码为amr格式
    public static void uploadWav2Amr(final String wavPath, final String amrPath, final Runnable done){

        // This is the same conversion without the stopType check. Instead of the 10085 callback,
        // done runs on the worker thread once the output is closed, or once an exception ends it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (FileInputStream in = new FileInputStream(wavPath);
                     FileOutputStream out = new FileOutputStream(amrPath)) {
                    out.write(header);
                    Object amr = cls.getConstructor(InputStream.class).newInstance(in);
                    byte[] buf = new byte[1024];
                    // Same copy loop, but with no wait before the first read.
                    for (int r = (int) readMethod.invoke(amr, buf, 0, buf.length); r > 0; r = (int) readMethod.invoke(amr, buf, 0, buf.length)) {
                        out.write(buf, 0, r);
                    }

                    closeMethod.invoke(amr);
                } catch (Exception e) {
                    KYPlatform.print("###systemWav2Amr, Exception");
                    e.printStackTrace();
                }
                done.run();
            }
        }).start();
    }

    public static void findClassMethod() {
        try {
            // Below API 26 the platform android.media.AmrInputStream is loaded. From API 26 on,
            // the app's own AmrInputStream8 is loaded.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                KYPlatform.print("android.media.AmrInputStream");
                cls = Class.forName("android.media.AmrInputStream");
            } else {
                KYPlatform.print("com.fenrelia.thds.AmrInputStream8");
                cls = Class.forName("com.fenrelia.voice.AmrInputStream8");
            }

            Method[] methods = cls.getMethods();

            for (Method method : methods) {
                // Takes the first public read with three parameters, the read(byte[], int, int)
                // form used by the copy loops.
                if ("read".equals(method.getName()) && method.getParameterTypes().length == 3) {
                    readMethod = method;
                    break;
                }
            }

            for (Method method : methods) {
                // Takes the first public method named close.
                if ("close".equals(method.getName())) {
                    closeMethod = method;
                    break;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static SharedPreferences getSharedPreferences(String name, int mode) {
        return null;
    }
}
