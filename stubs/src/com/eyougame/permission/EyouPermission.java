// Stand-in for the game SDK (com.eyougame), a sign-in and billing service that is not served.
// Its permission screen is Android's own: the dangerous permissions the app's manifest declares are
// checked, and those not granted are asked for.
package com.eyougame.permission;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import com.eyougame.gp.listener.OnPermissionListener;
import com.eyougame.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class EyouPermission {
    private static final int REQUEST_CODE = 0x6579;

    /** Answers onSuccess when all are granted; otherwise asks Android for the rest and answers onFail. */
    public static void init(Activity activity, OnPermissionListener listener) {
        List<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PackageManager pm = activity.getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
                if (info.requestedPermissions != null) {
                    for (String name : info.requestedPermissions) {
                        if (isDangerous(pm, name) && activity.checkSelfPermission(name) != PackageManager.PERMISSION_GRANTED) {
                            missing.add(name);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.d("EyouPermission: " + e);
            }
        }
        if (missing.isEmpty()) {
            listener.onSuccess();
        } else {
            LogUtil.d("EyouPermission asks for " + missing);
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
            listener.onFail();
        }
    }

    private static boolean isDangerous(PackageManager pm, String name) {
        try {
            PermissionInfo info = pm.getPermissionInfo(name, 0);
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
