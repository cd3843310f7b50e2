// Host for the start command: it plays Android's and Unity's part around the app. It starts the
// app under Robolectric as Android does (MainApplication, the launcher PermissionActivity, then
// the MainNativeActivity it opens), after granting the app's permissions as a user would. Then it
// reads "CODE JSON" lines from standard input, passes each to MainNativeActivity.gameCall and
// prints what it returns, while the Unity stand-in prints every message sent back.
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fenrelia.union.MainNativeActivity;
import com.fenrelia.union.PermissionActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    public static void main(String[] args) {
        boolean ok = JUnitCore.runClasses(UnityHost.class).wasSuccessful();
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);

        Activity launcher = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        idle(500);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        if (next == null) {
            throw new IllegalStateException("PermissionActivity opened no game screen");
        }
        MainNativeActivity game = Robolectric.buildActivity(MainNativeActivity.class, next).setup().get();
        idle(500);

        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            int code = Integer.parseInt(space < 0 ? line : line.substring(0, space));
            String json = space < 0 ? "" : line.substring(space + 1).trim();
            String ret = game.gameCall(code, json);
            System.out.println("gameCall " + code + " -> " + ret);
            idle(200);
        }
        awaitBackgroundWork(before);
    }

    /**
     * The app's background work (downloads, conversions, file copies) answers later: runs the main
     * looper until no thread that the app started is running for about a second (a minute at most).
     */
    private static void awaitBackgroundWork(Set<Thread> before) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        int quiet = 0;
        while (quiet < 15 && System.currentTimeMillis() < deadline) {
            idle(50);
            boolean busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                busy |= !before.contains(thread) && thread.getState() == Thread.State.RUNNABLE;
            }
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /**
     * Runs the main looper for about this many milliseconds, moving Robolectric's clock along, so
     * that posted and delayed work runs.
     */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
