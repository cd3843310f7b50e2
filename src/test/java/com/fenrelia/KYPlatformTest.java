package com.fenrelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KYPlatformTest extends UnityTestBase {

    @Test
    public void requestReachesItsMethodAndItsAnswerReachesUnity() throws Exception {
        String ret = call(20, null);

        JSONObject sent = sent(10021);
        assertEquals("0,0,0,0,0,0,0,0", sent.getString("value"));
        assertEquals(sent.toString(), new JSONObject(ret).toString());
        assertEquals("", call(-1, "{}"));
    }

    @Test
    public void activityResultReachesImageUtil() throws Exception {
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

        assertNotNull(sent(10011));
    }

    @Test
    public void everyActivityEventReachesThePlatform() {
        final List<String> events = new ArrayList<>();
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
        controller.newIntent(new Intent()).configurationChange(turned);
        controller.pause().stop().restart().resume().windowFocusChanged(true);
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        Intent request = new Intent("com.fenrelia.TEST");
        activity.startActivityForResult(request, 5);
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        controller.pause().stop().destroy();

        assertEquals(Arrays.asList("newIntent", "configuration", "pause", "stop", "restart", "start",
                "resume", "focus", "permissions", "result", "pause", "stop", "destroy"), events);
    }
}
