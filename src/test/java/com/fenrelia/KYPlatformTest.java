/*
 * Checks the paths between the game screen and the platform: a request reaching its method and its
 * answer reaching Unity, an activity result reaching the picture picker, the back key, the
 * orientation listener, and every activity lifecycle event forwarded to the platform installed
 * with KYPlatform.setPlatform. Messages to Unity are read back with sent, which parses the
 * captured output lines in order.
 */
package com.fenrelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.fenrelia.union.MainNativeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KYPlatformTest extends UnityTestBase {

    @Test
    public void requestReachesItsMethodAndItsAnswerReachesUnity() throws Exception {
        // Code 20 both sends message 10021 and returns the same JSON, so the two are compared
        // after reparsing.
        String ret = call(20, null);

        JSONObject sent = sent(10021);
        assertEquals("0,0,0,0,0,0,0,0", sent.getString("value"));
        assertEquals(sent.toString(), new JSONObject(ret).toString());
        // An unknown code answers the empty string.
        assertEquals("", call(-1, "{}"));
    }

    @Test
    public void activityResultReachesImageUtil() throws Exception {
        // Asking for a photo starts a pick activity for a result; its cancellation must travel
        // back through the activity to the handler, which reports uploadcode -500.
        call(536, "{\"type\":\"photo\",\"url\":\"\"}");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);

        JSONObject sent = sent(536);
        assertEquals("-500", sent.getString("uploadcode"));
    }

    @Test
    public void backKeyReachesThePlatform() {
        activity.onBackPressed();

        // Pressing back sends message 10011 without any request.
        assertNotNull(sent(10011));
    }

    @Test
    public void orientationListenerReportsEachNewBand() throws Exception {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // The activity is rebuilt after the accelerometer is added, because the activity made in
        // startGame saw no such sensor.
        controller = Robolectric.buildActivity(MainNativeActivity.class).setup();

        // Gravity along +x gives band 3 in the last field of message 10021. The repeated tilt is
        // not sent again, and -x gives band 4, so sent() holds exactly two messages.
        tilt(sensors, accelerometer, 9.8f);
        assertEquals("0,0,0,0,0,0,0,3", sent(10021).getString("value"));
        tilt(sensors, accelerometer, 9.8f);
        tilt(sensors, accelerometer, -9.8f);

        List<String> values = new ArrayList<>();
        for (JSONObject json : sent()) {
            values.add(json.getString("value"));
        }
        assertEquals(Arrays.asList("0,0,0,0,0,0,0,3", "0,0,0,0,0,0,0,4"), values);
    }

    /** A device on its side: gravity along x, which Android reads as 270 (+x) or 90 degrees (-x). */
    private static void tilt(SensorManager sensors, Sensor accelerometer, float x) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{x, 0, 0}).build());
    }

    @Test
    public void everyActivityEventReachesThePlatform() {
        final List<String> events = new ArrayList<>();
        // Each overridden hook records its name, so the list shows the order in which the activity
        // calls through, including start between restart and resume.
        KYPlatform.setPlatform(new BasePlatform() {
            public void onNewIntent(Intent intent) { events.add("newIntent"); }
            public void onConfigurationChanged(Configuration c) { events.add("configuration"); }
            public void onStart() { events.add("start"); }
            public void onResume() { events.add("resume"); }
            public void onPause() { events.add("pause"); }
            public void onStop() { events.add("stop"); }
            public void onRestart() { events.add("restart"); }
            public void onDestroy() { events.add("destroy"); }
            public void onWindowFocusChanged(boolean hasFocus) { events.add("focus"); }
            public void onRequestPermissionsResult(int r, String[] p, int[] g) { events.add("permissions"); }
            public void onActivityResult(int r, int c, Intent d) { events.add("result"); }
        });

        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        // The turned configuration differs only in orientation and is expected as a single
        // configuration event, not as a recreation of the activity.
        controller.newIntent(new Intent()).configurationChange(turned);
        controller.pause().stop().restart().resume().windowFocusChanged(true);
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        Intent request = new Intent("com.fenrelia.TEST");
        // Request code 5 with a cancelled result produces the "result" event; the final pause,
        // stop and destroy end the list.
        activity.startActivityForResult(request, 5);
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        controller.pause().stop().destroy();

        assertEquals(Arrays.asList("newIntent", "configuration", "pause", "stop", "restart", "start",
                "resume", "focus", "permissions", "result", "pause", "stop", "destroy"), events);
    }
}
