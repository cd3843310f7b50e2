// Stand-in for the game SDK (com.eyougame), a sign-in and billing service that is not served.
// Sign-in gives this device's local account: an id made on the first sign-in and kept in the
// stand-in's preferences. Payments are never made (billing is not served): they are logged unpaid.
// The SDK's own screens (customer service, Facebook gift) are not served and are only logged.
package com.eyougame.gp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.eyougame.gp.listener.OnActiveListener;
import com.eyougame.gp.listener.OnLoginListener;
import com.eyougame.gp.model.PayParam;
import com.eyougame.tool.LogUtil;

import java.util.Locale;
import java.util.UUID;

public class EyouSDK {
    private static final String PREFS = "eyou_sdk";
    private static final String KEY_UID = "uid";
    private static EyouSDK instance;

    public static void sdkInitialize(Activity activity) {
        LogUtil.d("sdkInitialize " + activity.getPackageName());
        getInstance();
    }

    public static synchronized EyouSDK getInstance() {
        if (instance == null) {
            instance = new EyouSDK();
        }
        return instance;
    }

    public void login(Activity activity, OnLoginListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        String uid = prefs.getString(KEY_UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_UID, uid).apply();
        }
        LogUtil.d("login " + uid);
        listener.onLoginSuccessful(uid);
    }

    public void setAutoLoginStauts(Activity activity, boolean auto) {
        LogUtil.d("setAutoLoginStauts " + auto);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }

    /** Whether prices are in New Taiwan dollars: the device is set to Taiwan. */
    public boolean isTWDCurrency(Activity activity) {
        Locale locale = activity.getResources().getConfiguration().locale;
        return "TW".equals(locale.getCountry());
    }

    public void openCustomerService(String serverId, String roleUid, String uid) {
        LogUtil.d("openCustomerService not served: " + serverId + "," + roleUid + "," + uid);
    }

    /** Opens the app's page in Google Play, or on the web where no store app is there. */
    public void goGooglePlay(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public void startForGift(Activity activity, String serverId, String roleUid, String uid) {
        LogUtil.d("startForGift not served: " + serverId + "," + roleUid + "," + uid);
    }

    public void eyouPay(Activity activity, PayParam param) {
        LogUtil.d("eyouPay unpaid: " + param.googleSku + " " + param.amount + " order " + param.cpOrderId
                + " role " + param.roleid + " uid " + param.sdkuid);
    }

    public void morePay(Activity activity, String serverId, String roleId, String uid, String ctext) {
        LogUtil.d("morePay unpaid: " + serverId + "," + roleId + "," + uid + "," + ctext);
    }

    /** The SDK's extra offers (Facebook, more payments, comments) are not served: all off. */
    public void initEyouServiceInfo(Activity activity, String serverId, String roleId, String uid, OnActiveListener listener) {
        listener.onSuccess(false, false, false, false);
    }
}
