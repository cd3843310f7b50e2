/*
 * Checks the picture requests: renaming a picture while resizing it, the custom cut flow from
 * camera or album through CutPictureAty, and picture upload and download over HTTP. Pictures are
 * 640x480 images written by IconRequestTest.picture. The HTTP tests reuse its serve, which records
 * request bodies into body, and stopServer closes the server after each test. The album path needs
 * the Media provider, registered under the authority "media", so that the picked content URI
 * resolves to a real file. The custom cut depends on call order: code 81 or 82 chooses camera or
 * album before code 80 starts the flow.
 */
package com.fenrelia.cutpicture;

import static com.ky.crop.IconRequestTest.blue;
import static com.ky.crop.IconRequestTest.red;
import static com.ky.crop.IconRequestTest.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.fenrelia.UnityTestBase;
import com.fenrelia.kuyousdk.R;
import com.ky.crop.IconRequestTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/** changePictureName, customCut with the press buttons, CutPictureAty, and the picture transfers. */
@RunWith(RobolectricTestRunner.class)
public class CutPictureRequestsTest extends UnityTestBase {
    private HttpServer server;
    /**
     * Collects the request body the server receives; the upload test reads it.
     */
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The gallery's media store as far as BasePlatform reads it: one picture and its file path. */
    public static class Media extends ContentProvider {
        /**
         * Path of the file that the single row points to; it is static so the test can set it
         * before the provider is created.
         */
        static String data;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Whatever the query asks, the result is one row with id 7 and the file path in _data.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
            cursor.addRow(new Object[]{7, data});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A 640x480 picture (see IconRequestTest.picture) in the cache folder. */
    private String picture(String name) throws IOException {
        // The caller names the file inside the cache folder, so several pictures can coexist in
        // one test.
        File file = new File(activity.getCacheDir(), name);
        IconRequestTest.picture(new FileOutputStream(file));
        return file.getPath();
    }

    /** Serves the picture at name to every request; returns the url. */
    private String servePicture(String name) throws IOException {
        // Every request to this server gets status 200 and the picture's bytes.
        server = serve(200, Files.readAllBytes(new File(picture(name)).toPath()), body);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pic";
    }

    @Test
    public void changePictureNameWritesItAtHeadImageSize() throws Exception {
        String renamed = new File(activity.getCacheDir(), "b.jpg").getPath();
        // Code 83 answers the new path and saves the picture there at 300 by 300.
        assertEquals(renamed, call(83, "{\"oldPicPath\":\"" + picture("a.jpg") + "\",\"newPicPath\":\"" + renamed + "\"}"));
        Bitmap saved = BitmapFactory.decodeFile(renamed);
        assertEquals(300, saved.getWidth());
        assertEquals(300, saved.getHeight());
        // The target lies under the existing file b.jpg, so it cannot be written and the answer is
        // empty.
        assertEquals("", call(83, "{\"oldPicPath\":\"" + picture("c.jpg") + "\",\"newPicPath\":\"" + renamed + "/d.jpg\"}"));
    }

    @Test
    public void customCutResizesThePickedPicture() throws Exception {
        // Codes 81 and 82 each echo the chosen source as message 10101.
        call(81, "{\"value\":\"camera\"}");
        assertEquals("camera", sent(10101).getString("value"));
        call(82, "{\"value\":\"album\"}");
        assertEquals("album", sent(10101).getString("value"));

        Media.data = picture("gallery.jpg");
        Robolectric.setupContentProvider(Media.class, "media");
        String head = new File(activity.getCacheDir(), "head.jpg").getPath();
        // With album chosen last, code 80 opens a pick activity, and cut type 3 writes the picked
        // picture to HeadImagePath at 120 by 120.
        call(80, "{\"HeadImagePath\":\"" + head + "\",\"HeadImageSize\":\"120\",\"HeadImageCutType\":\"3\"}");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // idle runs the work that the result posted before the saved file is read.
        idle();
        Bitmap saved = BitmapFactory.decodeFile(head);
        assertEquals(120, saved.getWidth());
        assertEquals(120, saved.getHeight());
    }

    @Test
    public void customCutShootsAndCutsAsAsked() throws Exception {
        String head = new File(activity.getCacheDir(), "head.jpg").getPath();
        call(81, "{\"value\":\"camera\"}");
        call(80, "{\"HeadImagePath\":\"" + head + "\",\"HeadImageSize\":\"120\",\"HeadImageCutType\":\"1\"}");
        Intent shot = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // A cancelled shot starts no further activity.
        shadowOf(activity).receiveResult(shot, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The camera result is read from temp.jpg in external storage, so the picture is placed
        // there before the OK result; cut type 1 then opens CutPictureAty.
        IconRequestTest.picture(new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
        shadowOf(activity).receiveResult(shot, Activity.RESULT_OK, null);
        assertEquals(CutPictureAty.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        call(80, "{\"HeadImagePath\":\"" + head + "\",\"HeadImageSize\":\"120\",\"HeadImageCutType\":\"3\"}");
        // With type 3, the same camera flow writes the shot to HeadImagePath at 120 wide without
        // any cut screen input.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(120, BitmapFactory.decodeFile(head).getWidth());
    }

    @Test
    public void cutPictureAtySavesTheUprightCutOrCancels() throws Exception {
        String source = picture("camera.jpg");
        // Shot with the phone upright: the picture is to be turned a quarter clockwise.
        ExifInterface exif = new ExifInterface(source);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        String cut = new File(activity.getCacheDir(), "cut.jpg").getPath();

        // This target lies under a path that is not a folder, so the save click there must not
        // send 10102; the later null check of sent(10102) covers this click and the cancel.
        PictureUtils.startCropImageActivity(activity, source, cut + "/none.jpg", "100", 1);
        Robolectric.buildActivity(CutPictureAty.class, shadowOf(activity).getNextStartedActivityForResult().intent)
                .setup().get().findViewById(R.id.save).performClick();
        PictureUtils.startCropImageActivity(activity, source, cut, "100", 1);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        CutPictureAty cancelled = Robolectric.buildActivity(CutPictureAty.class, asked).setup().get();
        // Cancel finishes the screen with RESULT_CANCELED and sends nothing.
        cancelled.findViewById(R.id.cancle).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(sent(10102));

        // A fresh screen is built from the same intent, because the cancelled one is finishing.
        CutPictureAty saving = Robolectric.buildActivity(CutPictureAty.class, asked).setup().get();
        saving.findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(saving).getResultCode());
        assertEquals(cut, sent(10102).getString("value"));
        Bitmap saved = BitmapFactory.decodeFile(cut);
        assertEquals(100, saved.getWidth());
        // Red at (50,20) and blue at (50,80) are the colours expected once the EXIF quarter turn
        // has been applied to the 100-wide cut.
        assertTrue(red(saved.getPixel(50, 20)));
        assertTrue(blue(saved.getPixel(50, 80)));
    }

    @Test
    public void downLoadImageFileWithoutUrlAnswers500AndNothingElse() throws Exception {
        call(72, "{\"url\":\"\",\"path\":\"" + new File(activity.getCacheDir(), "dl.jpg") + "\"}");
        // No download happens, so a short sleep and an idle give any late message time to appear
        // before the count.
        Thread.sleep(200);
        idle();
        // Exactly one message, code 72 with downloadCode 500, shows that nothing else was sent.
        assertEquals(1, sent().size());
        assertEquals("500", sent(72).getString("downloadCode"));
    }

    @Test
    public void uploadPictureFileSendsItResized() throws Exception {
        server = serve(200, "ok".getBytes(), body);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/up";
        // The msg value "64,64" bounds the uploaded picture's size; the answer arrives as message
        // 10086 with uploadCode 1.
        call(84, "{\"remotePath\":\"" + url + "\",\"loaclPath\":\"" + picture("up.jpg") + "\",\"msg\":\"64,64\"}");
        assertEquals("1", await(10086).getString("uploadCode"));
        byte[] sent = body.toByteArray();
        // Each ISO-8859-1 char maps to one byte, so the index found in the text is also the byte
        // offset where the picture starts inside the multipart body.
        int jpeg = body.toString("ISO-8859-1").indexOf("\u00ff\u00d8\u00ff");
        // Shrunk to no more than the 64 by 64 that msg asks for.
        assertTrue(BitmapFactory.decodeByteArray(sent, jpeg, sent.length - jpeg).getWidth() <= 64);
    }

    @Test
    public void downloadPictureFileSavesIt() throws Exception {
        String url = servePicture("remote.jpg");
        String local = new File(activity.getCacheDir(), "pic.jpg").getPath();
        // The answer arrives as message 10087, and the saved file keeps the served picture's 640
        // width, so the download applies no resize.
        call(85, "{\"remotePath\":\"" + url + "\",\"localPath\":\"" + local + "\"}");
        assertEquals("1", await(10087).getString("downloadCode"));
        assertEquals(640, BitmapFactory.decodeFile(local).getWidth());
    }
}
