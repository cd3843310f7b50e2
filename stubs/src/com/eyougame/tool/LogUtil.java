// Stand-in for the game SDK (com.eyougame), a sign-in and billing service that is not served.
package com.eyougame.tool;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "EyouSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
