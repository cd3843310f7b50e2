/*
 * Walks a list of runtime permissions one at a time for a host activity. It shows a tip dialog for
 * each missing permission and calls a success callback once every entry has been found granted.
 * The activity, callback, current index and open dialog are static fields, so every call and
 * callback shares them. Confirming a tip starts the system request, and the host activity must
 * forward onRequestPermissionsResult and onActivityResult here. A denial whose rationale flag is
 * false leads to a prompt that opens the app's settings screen or quits; returning from settings
 * restarts the walk at index 0.
 */
package com.fenrelia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/*
* 应用启动权限判断类
* **/
public class PermissionUtil {
    private static final String TAG = "PermissionUtil";

    private static Boolean _isChecking = false;


    private static RequestPermissionSuccess mRequestPermissionSuccess;

    public interface RequestPermissionSuccess {
        /*应用授权回调*/
        void onSuccess();
    }

    /**
     * Default list. showPermissionDialog reads tipsForPermission at the same index, so the tips
     * array needs an entry for every index of this list.
     */
    @SuppressLint("InlinedApi")
    private static String[] needPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private static String  tipsTitle = "提醒";
    private static String  tipsTitles1 = "許可權要求：";
    private static String  tipsTitles2 = "為了更好的遊戲體驗，請您開啟以下許可權：";
    private static String   tipsBtnName = "確認";
    /**
     * The two entries line up by index with the two default permissions.
     */
    private static String []  tipsForPermission = new String[]{
            "啟動讀寫文件權限： 遊戲內容更新，需要該權限來啟動讀取更新資源。",
            "啟動讀寫文件權限： 遊戲內容更新，需要該權限來啟動讀取更新資源。"
    };

    public static void setTipsForPermission(String[] tips) {
        tipsForPermission = tips;
    }

    /**
     * Call before checkPer; currentPermissionIndex is not reset here.
     */
    public static void setNeedPermissions(String[] permissions) {
        needPermissions = permissions;
    }

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static int REQUEST_CODE_PERMISSION = 8090;
    /**
     * Request code for the settings screen; the host must pass it to onActivityResult to restart
     * the walk.
     */
    public static final int MY_PERMISSIONS_EXTERNAL = 160;
    private static Activity _activity;
    /**
     * The tip dialog last shown, dismissed before a new one replaces it.
     */
    private static PermissionDialog dialog;

    /**
     * Position in needPermissions of the permission checked next. It is reset to 0 after the
     * settings screen or the settings prompt, and when the walk completes.
     */
    public static int currentPermissionIndex = 0;

    /*
     * 檢查權限接口 唯一入口
     * activity 玩游戏最底层的activity
     * success  函数回调方法
     * */
    public static void checkPer(Activity activity, RequestPermissionSuccess success) {
        // Kept in static fields because later callbacks receive no activity or callback and reuse
        // these.
        _activity = activity;
        mRequestPermissionSuccess = success;

        // Checks one permission at a time: a missing one shows its tip dialog, a granted one moves
        // on. The index must be below needPermissions.length; it is back at 0 after onSuccess.
        String permission = needPermissions[currentPermissionIndex];
        if (!checkPermission(_activity, permission)) {  // 驗證是否授權
            showPermissionDialog(new String[]{permission});
        } else {
            // A granted permission advances without any UI, so an all-granted list reaches
            // onSuccess in this same call, recursing through nextPermission once per permission.
            nextPermission();
        }
    }

    /*完成系统授权回调*/
    public static void onActivityResult(int requestCode) {
        // Results from the settings screen are handled only on API 23 and up; on older versions
        // the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == MY_PERMISSIONS_EXTERNAL) {
                /*重新执行授权检查*/
                currentPermissionIndex = 0;
                checkPer(_activity, mRequestPermissionSuccess);
            }
        }
    }

    /**
     * 第一步 遍历是否授权了所有授权？
     */
    private static void checkPermissions(String[] permissions, Activity activity) {
        if (_isChecking) return;
        _activity = activity;
        // Only permissions that are still denied are requested.
        Set<String> mPermissionList = filterPermission(permissions);
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            startRequestPermissions(mPermissionList);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void startRequestPermissions(Set<String> mPermissionList) {
        // The host activity has to pass its permission result to onRequestPermissionsResult, which
        // matches it by REQUEST_CODE_PERMISSION.
        _activity.requestPermissions(mPermissionList.toArray(new String[0]), REQUEST_CODE_PERMISSION);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static Set<String> filterPermission(String[] permissions) {
        // A HashSet drops duplicate names and does not keep the array's order.
        Set<String> mPermissionList = new HashSet<>();
        for (String permission : permissions) {
            if (!checkPermission(_activity, permission)) {
                mPermissionList.add(permission);
            }
        }
        return mPermissionList;
    }


    @TargetApi(Build.VERSION_CODES.M)
    public static Boolean checkPermission(Activity activity, String permission) {
        // Returns a boxed Boolean that is true only for PERMISSION_GRANTED.
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // With null or empty results nothing is reported, and the walk stays where it was.
            if (grantResults != null && grantResults.length > 0) {
                boolean shouldShowConfigPanel = false;
                Set<String> mPermissionList = new HashSet<>();
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        String permission = permissions[i];
                        // After a denial, the rationale flag is false when the user chose not to
                        // be asked again. One such denial makes shouldShowConfigPanel true for the
                        // whole result.
                        shouldShowConfigPanel |= !_activity.shouldShowRequestPermissionRationale(permission);
                        mPermissionList.add(permission);
                    }
                }
                // An all-granted result gives an empty array and false, which makes onCallBack
                // move to the next permission.
                onCallBack(mPermissionList.toArray(new String[mPermissionList.size()]), shouldShowConfigPanel);
            }
        }
    }

    private static void showPermissionDialog(final String[] permissions) {
        // The tip is chosen by the current index, not by the permissions passed in, so it matches
        // needPermissions[currentPermissionIndex].
        final String tips =tipsForPermission[ currentPermissionIndex];
        if (dialog != null) {
            dialog.dismiss();
        }

        _activity.runOnUiThread(new Runnable() {
            public void run() {
                // Dismissed again on the UI thread just before the field is replaced by the new
                // dialog.
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = new PermissionDialog(_activity);
                dialog.setListener(new PermissionDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        // Confirming asks the system for any of these permissions still missing;
                        // the answer returns through onRequestPermissionsResult.
                        checkPermissions(permissions, _activity);
                        dialog.dismiss();
                    }
                });
                dialog.setContent(tips);  //权限描述
                dialog.setTitle(tipsTitle);  //提醒
                dialog.setTitleS1(tipsTitles1);  //权限要求
                dialog.setTitleS2(tipsTitles2);  //权限描述
                // The dialog is not cancelable and has no negative label, so the confirm button is
                // its only exit.
                dialog.setCancelable(false);
                dialog.setPositiveButton(tipsBtnName);//确认
                dialog.show();
            }
        });
    }

    /**
     * Advances the index; moving past the last permission resets it to 0 and reports success,
     * otherwise the next one is checked. With two permissions, index 0 becomes 1 and checkPer runs
     * again; from 1 it becomes 2, equal to the length, so onSuccess is called.
     */
    private static void nextPermission() {
        currentPermissionIndex++;
        if (currentPermissionIndex == needPermissions.length) {
            currentPermissionIndex = 0;
            if (mRequestPermissionSuccess != null) mRequestPermissionSuccess.onSuccess();
        } else {
            checkPer(_activity, mRequestPermissionSuccess);
        }

    }

    private static void onCallBack(String[] permissions, final Boolean shouldShowConfigPanel) {
        Log.i(TAG, "onCallBack: " + Arrays.toString(permissions) + "\t shouldShowConfigPanel:" + shouldShowConfigPanel);
        // When any denial came back with the rationale flag false, the user is offered the
        // settings screen or leaving instead of another tip.
        if (shouldShowConfigPanel) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PermissionDialog dialog = new PermissionDialog(_activity, "請按下[設置]前往設定。為了良好的遊戲體驗，您需要完成設置才能繼續進行遊戲。", new PermissionDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                askForPermission();
                                dialog.dismiss();
                            } else {
                                // Leaving finishes the activity and then ends the whole process.
                                _activity.finish();
                                System.exit(0);
                            }
                        }
                    }).setTitle(tipsTitle).setTitleS1("設置權限:").setTitleS2("抱歉，您尚未授予遊戲所需必要權限，").setPositiveButton("設置").setNegativeButton("離開遊戲");
                    dialog.setCancelable(false);
                    dialog.show();
                }
            });
        } else {
            // If permissions were denied but may be asked again, the tip for the current index is
            // shown again. If nothing was denied, the walk moves on.
            if (permissions.length > 0) {
                showPermissionDialog(permissions);
            } else {
                nextPermission();
            }
        }
    }

    private static void askForPermission() {
        // The walk restarts from the first permission once the host forwards this screen's result
        // to onActivityResult.
        currentPermissionIndex = 0;
        Toast.makeText(_activity, "請在設置中打開權限後繼續", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", _activity.getPackageName(), null));
        _activity.startActivityForResult(intent, MY_PERMISSIONS_EXTERNAL);
    }
}
