/*
 * Checks the file request codes: reading a file, copying assets out, locating external storage,
 * asset lookup, copying, renaming and deleting files, saving a picture to the media store,
 * downloading, and the multipart upload in Utils.postAsyn. Test files are written into the
 * activity's files folder with the file helper. Asynchronous requests are awaited by the code of
 * the message they send back. The HTTP tests start a local HttpServer with serve, which stores
 * each request body in received. stopServer closes the server after every test so its port is
 * released.
 */
package com.fenrelia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.os.Environment;
import android.provider.MediaStore;

import com.fenrelia.FileTool.IkkAssets;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FileRequestsTest extends UnityTestBase {
    /**
     * Short arbitrary bytes, used as the served download, the uploaded file and the album picture,
     * so each test can compare them byte for byte.
     */
    private static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    private HttpServer server;
    private String received;

    private String serve() throws IOException {
        // Port 0 lets the system pick a free port, which is read back to build the returned base
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // ISO-8859-1 maps every byte to exactly one char, so the binary parts of a
                // multipart body survive as a string and can be searched with contains.
                received = new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1");
                String path = ex.getRequestURI().getPath();
                // Only /a.png and /up have content; any other path gets a 404 with no body,
                // because a length of -1 tells the server there is none.
                byte[] answer = path.equals("/a.png") ? PICTURE : path.equals("/up") ? "stored".getBytes() : null;
                ex.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
                if (answer != null) {
                    ex.getResponseBody().write(answer);
                }
                ex.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private File file(String name, byte[] content) throws IOException {
        return Files.write(new File(activity.getFilesDir(), name).toPath(), content).toFile();
    }

    private static String value(String json) throws Exception {
        return new JSONObject(json).getString("value");
    }

    @Test
    public void getFileContent() throws Exception {
        File f = file("save.txt", "level 7".getBytes());
        assertEquals("level 7", value(call(60, "{\"filename\":\"" + f.getAbsolutePath() + "\"}")));
    }

    @Test
    public void copyAssetsImageToSD() throws Exception {
        File dir = new File(activity.getExternalFilesDir(null), "logo");
        // The answer is not read; message 10053 and a non-empty logo.png in the given folder show
        // that the copy finished.
        call(61, "{\"logoPath\":\"" + dir + "\"}");
        assertNotNull(sent(10053));
        assertTrue(new File(dir, "logo.png").length() > 0);
    }

    @Test
    public void getSDCardFile() throws Exception {
        // The state is set to mounted first, because the answer is expected to be the external
        // files folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), value(call(62, null)));
    }

    @Test
    public void hasFileLooksInTheAssets() throws Exception {
        // The name is looked up in the app's assets, so an existing asset answers "true" and a
        // missing one answers "false" inside value.
        assertEquals("true", value(call(63, "{\"assetPath\":\"kkk_res/logo.png\"}")));
        assertEquals("false", value(call(63, "{\"assetPath\":\"kkk_res/none.png\"}")));
    }

    @Test
    public void copyFile() throws Exception {
        File target = new File(activity.getFilesDir(), "copy/channel.txt");
        // The copy reports later with code 10051, so await polls for that message before the size
        // is checked; the "copy" folder does not exist beforehand.
        call(64, "{\"assetPath\":\"sdkchannelId.txt\",\"targetPath\":\"" + target + "\"}");
        await(10051);
        assertTrue(target.length() > 0);
    }

    @Test
    public void renameFile() throws Exception {
        File f = file("old.txt", new byte[]{1});
        // A target inside the missing folder "none" is expected to report 10048; the bare name
        // then succeeds with 10047, and the file lands in the files folder, so a relative target
        // resolves there.
        call(65, "{\"assetPath\":\"" + f + "\",\"targetPath\":\"none/new.txt\"}");
        await(10048);
        call(65, "{\"assetPath\":\"" + f + "\",\"targetPath\":\"new.txt\"}");
        await(10047);
        assertTrue(new File(activity.getFilesDir(), "new.txt").exists());
    }

    @Test
    public void fullPathForFilenameFindsTheExternalFile() throws Exception {
        File f = Files.write(new File(activity.getExternalFilesDir(null), "f.txt").toPath(), new byte[]{1}).toFile();
        // A bare file name resolves to the file of that name in the external files folder.
        assertEquals(f, new IkkAssets().fullPathForFilename("f.txt"));
    }

    @Test
    public void deleteFile() throws Exception {
        File f = file("gone.txt", new byte[]{1});
        call(66, "{\"assetPath\":\"" + f + "\"}");
        await(10050);
        assertFalse(f.exists());
    }

    @Test
    public void saveImageToAlbumCopiesThePictureToTheMediaStore() throws Exception {
        File f = file("shot.png", PICTURE);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // The resolver hands out this stream for the first inserted image row, id 1, so whatever
        // the request writes there is captured.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), stored);
        call(67, "{\"value\":\"" + f + "\"}");
        // The inserted row takes the file's own name as its display name.
        assertEquals("shot.png", resolver.getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertArrayEquals(PICTURE, stored.toByteArray());
    }

    @Test
    public void downLoadImageFileSavesTheAnswer() throws Exception {
        File target = new File(activity.getFilesDir(), "pics/a.png");
        // The URL carries the server's chosen port, and path names where the body is saved; its
        // parent folder pics does not exist yet.
        call(72, "{\"url\":\"" + serve() + "/a.png\",\"path\":\"" + target + "\"}");
        JSONObject sent = await(72);
        assertEquals("1", sent.getString("downloadCode"));
        assertEquals(target.toString(), sent.getString("path"));
        assertArrayEquals(PICTURE, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void downLoadImageFileReportsAFailedAnswer() throws Exception {
        File target = new File(activity.getFilesDir(), "b.png");
        call(72, "{\"url\":\"" + serve() + "/b.png\",\"path\":\"" + target + "\"}");
        JSONObject sent = await(72);
        assertEquals("-1", sent.getString("downloadCode"));
        // A 404 answer gives downloadCode -1 with "HTTP 404" in ext, and no file is left at the
        // target.
        assertEquals("HTTP 404", sent.getString("ext"));
        assertFalse(target.exists());
    }

    @Test
    public void postAsynSendsFieldsAndFilesAsMultipart() throws Exception {
        // A capacity of two fits the single code and data object that the handler adds; poll then
        // takes them in that order.
        final BlockingQueue<Object> answers = new ArrayBlockingQueue<>(2);
        Utils.postAsyn(serve() + "/up", Collections.singletonMap("uid", "9"),
                Collections.singletonMap("ky_file", file("up.png", PICTURE)), new IHttpHandler() {
                    @Override
                    public void onComplete(int code, Object data) {
                        answers.add(code);
                        answers.add(data);
                    }
                });
        // Code 0 and the server's "stored" body come back; the checks on received then show that
        // the field part, the file part's name and filename, and the raw file bytes were all sent.
        assertEquals(0, answers.poll(10, TimeUnit.SECONDS));
        assertEquals("stored", answers.poll(10, TimeUnit.SECONDS));
        assertTrue(received.contains("name=\"uid\"\r\n\r\n9\r\n"));
        assertTrue(received.contains("name=\"ky_file\"; filename=\"up.png\""));
        assertTrue(received.contains(new String(PICTURE, "ISO-8859-1")));
    }
}
