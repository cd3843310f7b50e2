package com.ky.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The icon request (536): pick or shoot, crop on KyCropActivity, then upload or report. */
@RunWith(RobolectricTestRunner.class)
public class IconRequestTest extends UnityTestBase {
    private HttpServer server;
    private final ByteArrayOutputStream uploaded = new ByteArrayOutputStream();

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Writes a 640x480 JPEG, red on the left half and blue on the right. */
    public static void picture(OutputStream out) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(320, 0, 640, 480);
        canvas.drawColor(Color.BLUE);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    public static boolean red(int pixel) {
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    public static boolean blue(int pixel) {
        return Color.blue(pixel) > 200 && Color.red(pixel) < 60;
    }

    /** A 127.0.0.1 server answering every request with status and answer; body keeps what came. */
    public static HttpServer serve(int status, byte[] answer, ByteArrayOutputStream body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return server;
    }

    private String serveUploads(int status) throws IOException {
        server = serve(status, "ok".getBytes(), uploaded);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/up";
    }

    /** Calls icon with type photo and answers the gallery with a picked content Uri. */
    private void pickPhoto(String url, String out) throws IOException {
        File source = new File(activity.getCacheDir(), "picked.jpg");
        picture(new FileOutputStream(source));
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try {
                return new FileInputStream(source);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        call(536, "{\"type\":\"photo\",\"url\":\"" + url + "\",\"path\":\"" + out + "\",\"size\":\"200*200\",\"fileSize\":\"5\",\"ext\":\"uid,9\",\"timeStamp\":\"5\"}");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
    }

    /** Opens the crop screen ImageUtil asked for, clicks the views, and hands its answer back. */
    private void crop(int... clicks) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        KyCropActivity crop = Robolectric.buildActivity(KyCropActivity.class, asked.intent).setup().get();
        View screen = crop.getWindow().getDecorView();
        assertEquals("Rotate", ((TextView) crop.findViewById(R.id.iv_rotate)).getText().toString());
        for (int id : clicks) {
            // Robolectric draws no frames: draw one as Android would, which shows the circle to the picture.
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            crop.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        shadowOf(activity).receiveResult(asked.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
    }

    @Test
    public void photoIsTurnedCroppedAndUploaded() throws Exception {
        String url = serveUploads(200);
        String out = new File(activity.getCacheDir(), "head.jpg").getPath();
        pickPhoto(url, out);
        crop(R.id.iv_rotate, R.id.tv_save);

        JSONObject answer = await(536);
        assertEquals("1", answer.getString("uploadcode"));
        assertEquals(out, answer.getString("path"));
        assertEquals(url + "?timeStamp=5", answer.getString("url"));
        Bitmap saved = BitmapFactory.decodeFile(out);
        assertEquals(200, saved.getWidth());
        // Compressed to the 5 KB asked: at quality 100 it is over 9 KB.
        assertTrue(new File(out).length() < 6 * 1024);
        // Turned a quarter clockwise: the red left half is now on top; outside the circle is empty.
        assertTrue(red(saved.getPixel(100, 40)));
        assertTrue(blue(saved.getPixel(100, 160)));
        assertEquals(Color.BLACK, saved.getPixel(2, 2) | 0x0f0f0f0f & 0xff000000);
        assertTrue(uploaded.toString("ISO-8859-1").contains("name=\"uid\"\r\n\r\n9"));
    }

    @Test
    public void cameraShotIsKeptWithoutUrl() throws Exception {
        String out = new File(activity.getCacheDir(), "shot.png").getPath();
        // Android lists the caller's own task first; Robolectric's list starts empty.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        call(536, "{\"type\":\"camera\",\"path\":\"" + out + "\",\"size\":\"200*200\",\"fileType\":\"png\"}");
        ShadowActivity.IntentForResult shoot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.intent.getAction());
        // The camera writes its shot to the Uri it was handed.
        Uri target = shoot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(activity.getContentResolver().openOutputStream(target));
        shadowOf(activity).receiveResult(shoot.intent, Activity.RESULT_OK, null);
        idle();
        crop(R.id.iv_rotate, R.id.tv_reset, R.id.tv_save);

        JSONObject answer = sent(536);
        assertEquals("2", answer.getString("uploadcode"));
        assertEquals(out, answer.getString("path"));
        Bitmap saved = BitmapFactory.decodeFile(out);
        // Reset undid the turn; outside the circle the PNG is see-through.
        assertTrue(red(saved.getPixel(40, 100)));
        assertTrue(blue(saved.getPixel(160, 100)));
        assertEquals(0, Color.alpha(saved.getPixel(2, 2)));
    }

    @Test
    public void refusedUploadGivesMinusOne() throws Exception {
        pickPhoto(serveUploads(500), new File(activity.getCacheDir(), "head.jpg").getPath());
        crop(R.id.tv_save);
        assertEquals("-1", await(536).getString("uploadcode"));
    }

    @Test
    public void cropThatCantBeSavedReportsAnError() throws Exception {
        // The output's folder is a file.
        pickPhoto("", new File(activity.getCacheDir(), "picked.jpg/head.jpg").getPath());
        crop(R.id.tv_save);
        assertEquals("-1", sent(536).getString("uploadcode"));
        // A picture that can't be read leaves nothing to save.
        call(536, "{\"type\":\"photo\"}");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "none.jpg"))));
        idle();
        crop(R.id.tv_save);
        assertEquals("-1", sent(536).getString("uploadcode"));
    }

    @Test
    public void failedPickAndCancelledCropReportErrors() throws Exception {
        call(536, "{\"type\":\"photo\"}");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("-500", sent(536).getString("uploadcode"));

        pickPhoto("", new File(activity.getCacheDir(), "head.jpg").getPath());
        crop(R.id.tv_cancel);
        assertEquals("-1", sent(536).getString("uploadcode"));
        assertEquals("cancel", sent(536).getString("ext"));
    }
}
