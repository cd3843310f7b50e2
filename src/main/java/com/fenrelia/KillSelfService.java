/*
 * Relaunches an app after a delay: the start intent carries a package name and a delay in
 * milliseconds, and once the delay has passed the service opens that package's launch activity and
 * stops itself.
 */
package com.fenrelia;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class KillSelfService extends Service {
    /**
     * Static, so the last delay read is shared by every instance of the service; each start
     * command overwrites it.
     */
    private static long restartDelay = 2000;
    private String packageName;
    private Handler handler = new Handler();
    public KillSelfService() {
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing "Delayed" extra falls back to 2000 ms, so an intent carrying only PackageName
        // relaunches after two seconds.
        restartDelay = intent.getLongExtra("Delayed", 2000);
        packageName = intent.getStringExtra("PackageName");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                // The service is not an activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
                stopSelf();
            }
        }, restartDelay);
        // Restarted after its process is killed in the delay, it gets this intent again.
        return START_REDELIVER_INTENT;
    }
}
