/*
 * Checks the requests that open screens or end the app: confirmation dialogs, opening a browser,
 * the back-press answer, exit, relaunch through KillSelfService or an alarm, installing an update,
 * and opening settings. Started activities and services are read from the application shadow
 * returned by app. The exit test installs its own SecurityManager so that System.exit throws
 * instead of ending the test JVM, and it restores the previous manager in finally.
 */
package com.fenrelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.fenrelia.union.MainNativeActivity;
import com.fenrelia.union.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.security.Permission;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreensAndExitTest extends UnityTestBase {

    private ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    @Test
    public void showConfirmSendsTagForEachButton() throws Exception {
        call(40, "{\"tips\":\"Quit?\",\"tag\":\"q1\"}");
        // The positive button reports the tag as message 10017 and the negative button as 10018;
        // idle runs what the click posted before the message is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("q1", sent(10017).getString("value"));
        call(40, "{\"tips\":\"Quit?\",\"tag\":\"q2\"}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("q2", sent(10018).getString("value"));
    }

    @Test
    public void showBrowserOpensUrl() {
        call(41, "{\"value\":\"https://example.com/news\"}");
        Intent intent = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/news"), intent.getData());
    }

    @Test
    public void pressbackAnswers11014() throws Exception {
        // Empty request text is accepted, and the answer is value "1" under the request's own
        // code.
        call(11014, "");
        assertEquals("1", sent(11014).getString("value"));
    }

    @Test
    public void exitFinishesAndStopsVm() {
        final int[] status = {-1};
        SecurityManager previous = System.getSecurityManager();
        // checkPermission is left empty so that installing this manager and later restoring the
        // previous one are not refused; checkExit records the status and throws to stop the exit.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            // The SecurityException from checkExit unwinds out of call, so it is caught and
            // ignored; a recorded status of 0 shows that exit was asked with code 0.
            call(44, "");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals(0, status[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reStartGameRelaunchesAfterDelay() {
        call(45, "");
        // The relaunch request kills its own process and starts KillSelfService with a Delayed
        // extra of 2000 ms.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent sentIntent = app().getNextStartedService();
        assertEquals(2000L, sentIntent.getLongExtra("Delayed", 0));
        KillSelfService service = Robolectric.buildService(KillSelfService.class, sentIntent).create().get();
        // Killed in the delay, it is started again with the same intent.
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(sentIntent, 0, 1));
        // Idling 1999 ms leaves the relaunch pending, and one more millisecond reaches the 2000 ms
        // delay; a service has no task of its own, so it must start PermissionActivity with the
        // new-task flag.
        shadowOf(Looper.getMainLooper()).idleFor(1999, TimeUnit.MILLISECONDS);
        assertNull(app().getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        Intent launch = app().getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void restartSetsAlarmWithLaunchIntent() {
        long now = System.currentTimeMillis();
        activity.restart();
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The alarm uses wall-clock RTC time and fires at least 2000 ms after the time taken
        // before restart.
        assertTrue(alarm.getTriggerAtMs() >= now + 2000);
        Intent launch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PermissionActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void installApkOpensInstaller() throws Exception {
        File apk = new File(activity.getExternalCacheDir(), "update.apk");
        // installApk relaunches MainNativeActivity and finishes the current activity at once, but
        // the installer intent appears later, so the loop polls up to 100 times at 50 ms, about
        // five seconds.
        activity.installApk(apk.getPath());
        Intent relaunch = app().getNextStartedActivity();
        assertEquals(MainNativeActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(50);
            install = app().getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is passed as a content URI with the read-grant flag, so the installer can open
        // it.
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void jump2NetworkSettingOpensSettings() {
        activity.jump2NetworkSetting();
        assertEquals(Settings.ACTION_SETTINGS, app().getNextStartedActivity().getAction());
    }
}
