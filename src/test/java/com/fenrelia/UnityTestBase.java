package com.fenrelia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.fenrelia.union.MainNativeActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Starts the game screen as Unity would see it and reads what the app sends back: the Unity
 * stand-in prints each message as "KYPlatform.OnPlatformCallback JSON".
 */
public abstract class UnityTestBase {
    protected ActivityController<MainNativeActivity> controller;
    protected MainNativeActivity activity;
    private final ByteArrayOutputStream captured = new ByteArrayOutputStream();
    private PrintStream systemOut;

    @Before
    public void startGame() {
        systemOut = System.out;
        final PrintStream original = systemOut;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                synchronized (captured) {
                    captured.write(b);
                }
                original.write(b);
            }
        }, true));
        // FileProvider keeps the folders of the first app it served; each test has folders of its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        controller = Robolectric.buildActivity(MainNativeActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void restoreOut() {
        System.setOut(systemOut);
    }

    /** Calls gameCall as Unity does, then runs what the call posted to the main thread. */
    protected String call(int code, String json) {
        String ret = activity.gameCall(code, json);
        idle();
        return ret;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every message sent to Unity so far, in order. */
    protected List<JSONObject> sent() {
        List<JSONObject> list = new ArrayList<>();
        String text;
        synchronized (captured) {
            text = captured.toString();
        }
        // A line still being written by a background thread is left for the next look.
        text = text.substring(0, text.lastIndexOf('\n') + 1);
        String prefix = KYPlatform.UNITY_OBJECT + "." + KYPlatform.UNITY_METHOD + " ";
        for (String line : text.split("\n")) {
            if (line.startsWith(prefix)) {
                try {
                    list.add(new JSONObject(line.substring(prefix.length())));
                } catch (JSONException e) {
                    throw new AssertionError("not JSON: " + line, e);
                }
            }
        }
        return list;
    }

    /** The last message sent with this code, or null. */
    protected JSONObject sent(int code) {
        JSONObject found = null;
        for (JSONObject json : sent()) {
            if (String.valueOf(code).equals(json.optString("code"))) {
                found = json;
            }
        }
        return found;
    }

    /** Waits up to ten seconds, running the main thread, for a message with this code. */
    protected JSONObject await(int code) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            JSONObject json = sent(code);
            if (json != null) {
                return json;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no message " + code + " in " + sent());
    }
}
