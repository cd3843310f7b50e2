package com.ky.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenrelia.UnityTestBase;
import com.fenrelia.kuyousdk.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IconJobTest extends UnityTestBase {
    private HttpServer server;
    private byte[] uploaded;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static void picture(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Opens the crop screen that ImageUtil asked for, clicks the given views, and hands its answer back. */
    private void crop(int... clicks) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        KyCropActivity crop = Robolectric.buildActivity(KyCropActivity.class, asked.intent).setup().get();
        idle();
        for (int id : clicks) {
            crop.findViewById(id).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        shadowOf(activity).receiveResult(asked.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
    }

    @Test
    public void photoIsCroppedAndUploaded() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/up", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            for (int b; (b = in.read()) != -1; ) body.write(b);
            uploaded = body.toByteArray();
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        final File source = new File(activity.getCacheDir(), "picked.jpg");
        picture(source, Color.RED);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try {
                return new FileInputStream(source);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        });
        String out = new File(activity.getCacheDir(), "head.jpg").getPath();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/up";

        call(536, "{\"type\":\"photo\",\"url\":\"" + url + "\",\"path\":\"" + out + "\",\"size\":\"200*200\",\"ext\":\"uid,9\",\"timeStamp\":\"5\"}");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        crop(R.id.iv_rotate, R.id.tv_save);

        JSONObject answer = await(536);
        assertEquals("1", answer.getString("uploadcode"));
        assertEquals(out, answer.getString("path"));
        assertEquals(url + "?timeStamp=5", answer.getString("url"));
        Bitmap saved = BitmapFactory.decodeFile(out);
        assertEquals(200, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(100, 100) | 0x0f0f0f);
        assertTrue(new String(uploaded, "ISO-8859-1").contains("name=\"uid\"\r\n\r\n9"));
    }
}
