// Stand-in for the game SDK (com.eyougame), a sign-in and billing service that is not served.
// The SDK's splash picture is not served either, so nothing is shown.
package com.eyougame.gp.ui;

import android.app.Activity;

import com.eyougame.tool.LogUtil;

public class SplashView {
    public static void show(Activity activity) {
        LogUtil.d("SplashView.show");
    }
}
