// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), a cloud service that can't be had.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer {

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer();
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(RecognizerListener listener) {
        return 0;
    }

    public void stopListening() {
    }
}
