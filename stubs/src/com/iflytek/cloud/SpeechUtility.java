// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), a cloud service that can't be had.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private SpeechUtility() {
    }

    /** The SDK would sign in to its cloud with params ("appid=..."); there is none to sign in to. */
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
