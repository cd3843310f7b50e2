/*
 * Unity player activity that forwards its lifecycle, new-intent, configuration, activity-result,
 * back and permission callbacks to KYPlatform, calling the superclass first except for back, which
 * KYPlatform handles alone. It keeps the window immersive fullscreen by applying initState at
 * creation and again on every focus change. It also offers entry points for the game: gameCall
 * passes a code and JSON to KYPlatform, restart schedules a relaunch, jump2NetworkSetting opens
 * settings, and installApk hands an APK to the installer. The static _unityApp points at the live
 * instance between onCreate and onDestroy.
 */
package com.fenrelia.union;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenrelia.KYPlatform;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

public class MainNativeActivity extends UnityPlayerActivity {

    public String gameCall(int code, String json) {
        // The platform's return value passes through unchanged; the log line is written after the
        // call returns.
        String ret = KYPlatform.gameCall(code, json);
        Log.d(TAG, "gameCall() code=" + code + ",jsonParam=" + json);
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Static handle to the running activity. It is set here and cleared when it is destroyed.
        _unityApp = this;

        // Window flags are applied before KYPlatform learns of the activity, then KYPlatform gets
        // the activity and the saved state in that order.
        initState();
        KYPlatform.setActivity(this);
        KYPlatform.onCreate(savedInstanceState);

    }

    private void initState(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // IMMERSIVE_STICKY lets the bars show briefly on a swipe and hide again by
                // themselves; the layout flags keep content laid out as if the bars were absent.
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
            }
            Window window = getWindow();
            // Translucent status and navigation bars let content draw beneath them.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        KYPlatform.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        KYPlatform.onConfigurationChanged(newConfig);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        KYPlatform.onActivityResult(requestCode,resultCode,intent);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default finish on back does not happen here; KYPlatform
        // decides.
        KYPlatform.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        KYPlatform.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        KYPlatform.onResume();
        // Calls the superclass directly, skipping this class's override, so KYPlatform's focus
        // hook and initState are not run at this point.
        super.onWindowFocusChanged(true);

    }

    @Override
    protected void onStop() {
        super.onStop();
        KYPlatform.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        KYPlatform.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        KYPlatform.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KYPlatform.onDestroy();
        // Cleared only if it still points here, so an older instance being destroyed does not null
        // out a newer one already set in its onCreate.
        if (_unityApp == this) {
            _unityApp = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        KYPlatform.onWindowFocusChanged(hasFocus);
        // Reapplies the fullscreen flags on each focus change.
        initState();

    }

    public void jump2NetworkSetting() {
        // Above API 10 the main Settings screen opens; on older versions, wireless settings.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        }else {
            startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    public void restart()
    {
        Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0; RTC fires
        // it 2000 ms from now, and this method does not end the current process.
        PendingIntent restartIntent = PendingIntent.getActivity(getApplicationContext(),
                0,
                launchIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(
                AlarmManager.RTC,
                System.currentTimeMillis() + 2000,
                restartIntent);
    }

    /**
     * Relaunches this activity with an EXIT extra and finishes it. It then starts the package
     * installer from a new thread that prepares its own Looper. fileName must be a file path; from
     * API 24 it is handed over through the FileProvider, so it must lie in one of its paths.
     */
    public void installApk(final String fileName) {
        Intent intent = new Intent(MainNativeActivity.this, MainNativeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // CLEAR_TOP with the EXIT extra relaunches this activity, and finish then closes the
        // current instance before the installer starts.
        intent.putExtra("EXIT", true);
        startActivity(intent);
        finish();

        Runnable installTask = new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                final Intent installIntent = new Intent();
                // The activity is already finished, so the installer is started in a new task.
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setAction(Intent.ACTION_VIEW);
                File file = new File(fileName);
                // Below API 24 a file Uri is used; from API 24 a content Uri from the
                // FileProvider, whose authority must be the package name plus .fileprovider.
                Uri uri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(file)
                        : FileProvider.getUriForFile(MainNativeActivity.this, getPackageName() + ".fileprovider", file);
                // Lets the installer read the content Uri it is given.
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                startActivity(installIntent);
                // Handles what is queued so far, then ends, so the thread ends too.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        };

        // The installer is started from this worker thread, not the main thread.
        new Thread(installTask).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The permission result goes to the superclass first, then to KYPlatform.
        KYPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static UnityPlayerActivity _unityApp = null;
    private static final String TAG = "KY";
}
