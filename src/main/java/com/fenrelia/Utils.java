package com.fenrelia;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Device, file and network helpers on the context that the launcher and game screens set.
 */
public class Utils {
    private static final int TIMEOUT_MS = 30000;

    private static Context _context;
    private static PowerManager.WakeLock wakeLock;

    public static void setContext(Context context) {
        _context = context;
    }

    public static Context getContext() {
        return _context;
    }

    /**
     * Posts the callback to the main thread's queue; it runs there later, even when the caller is
     * already on the main thread.
     */
    public static void runOnMain(Handler.Callback callback) {
        new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(0);
    }

    public static String getAppName() {
        return _context.getApplicationInfo().loadLabel(_context.getPackageManager()).toString();
    }

    /** {"value":versionName}; the value is "" when the package cannot be read. */
    public static String getVersionName() {
        JSONObject json = new JSONObject();
        try {
            String name = "";
            try {
                name = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            json.put("value", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** The trimmed text of an asset, or "" when it cannot be read. */
    public static String getTxt(String name) {
        try {
            return readText(_context.getAssets().open(name)).trim();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The application's meta-data value for key as text, or "" when there is none. */
    public static String getMetaDataStr(String key) {
        try {
            Bundle metaData = _context.getPackageManager()
                    .getApplicationInfo(_context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The text of a local file: name is a full path, or a name in the app's files folder. Gives ""
     * when the file cannot be read.
     */
    public static String getFiles(String name) {
        File file = new File(name);
        if (!file.isAbsolute()) {
            file = new File(_context.getFilesDir(), name);
        }
        try {
            return readText(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The device's total memory in MB. */
    public static String getTotalMem() {
        return String.valueOf(memoryInfo().totalMem / (1024 * 1024));
    }

    /** The memory still available to apps, in MB. */
    public static String getAvailMem() {
        return String.valueOf(memoryInfo().availMem / (1024 * 1024));
    }

    /** This process's own memory use (total PSS), in MB. */
    public static int getMemory() {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        return info.getTotalPss() / 1024;
    }

    private static ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager am = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    /** The display's rotation, one of Surface.ROTATION_0/90/180/270 (0 to 3). */
    public static int getDisplayRotation(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /** Keeps the screen on and bright until releaseLock; a second call keeps the lock already held. */
    @SuppressWarnings("deprecation")
    public static void startLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            return;
        }
        PowerManager pm = (PowerManager) _context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "fenrelia:screen");
        wakeLock.acquire();
    }

    public static void releaseLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }

    /** The host's IP address, or "" when it cannot be resolved. It blocks while it looks it up. */
    public static String chgHostToIP(String hostname) {
        try {
            return InetAddress.getByName(hostname).getHostAddress();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Copies the picture at path into the media store's images, where the gallery shows it. */
    public static void saveImageToGallery(Context context, String path) {
        File file = new File(path);
        String name = file.getName();
        String lower = name.toLowerCase();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, lower.endsWith(".png") ? "image/png" : "image/jpeg");
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            copy(new FileInputStream(file), resolver.openOutputStream(uri));
        } catch (Exception e) {
            e.printStackTrace();
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
        }
    }

    /** Copies every file of the asset folder into the target folder, making it when missing. */
    public static void copyAssets(String assetFolder, String targetPath) {
        try {
            File target = new File(targetPath);
            target.mkdirs();
            for (String name : _context.getAssets().list(assetFolder)) {
                copy(_context.getAssets().open(assetFolder + "/" + name),
                        new FileOutputStream(new File(target, name)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTs params and files as multipart/form-data on a new thread. The handler gets 0 with the
     * response text for a 2xx answer, else 1 with the failure's text.
     */
    public static void postAsyn(final String url, final Map<String, String> params, final Map<String, File> files,
                                final IHttpHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    String boundary = "----fenrelia" + UUID.randomUUID().toString().replace("-", "");
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                                + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
                    }
                    for (Map.Entry<String, File> entry : files.entrySet()) {
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                                + "\"; filename=\"" + entry.getValue().getName()
                                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                        InputStream in = new FileInputStream(entry.getValue());
                        try {
                            pipe(in, out);
                        } finally {
                            in.close();
                        }
                        out.write("\r\n".getBytes("UTF-8"));
                    }
                    out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                    out.close();
                    int status = conn.getResponseCode();
                    if (status / 100 == 2) {
                        handler.onComplete(0, readText(conn.getInputStream()));
                    } else {
                        handler.onComplete(1, "HTTP " + status);
                    }
                } catch (Exception e) {
                    handler.onComplete(1, e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * GETs url into filepath on a new thread, making its folder when missing. The handler gets 0
     * with a Map of "remotePath" and "localPath" for a 2xx answer, else 1 with the failure's text
     * (and no file is left behind).
     */
    public static void downloadAsyn(final String url, final String filepath, final IHttpHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                File file = new File(filepath);
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    int status = conn.getResponseCode();
                    if (status / 100 != 2) {
                        handler.onComplete(1, "HTTP " + status);
                        return;
                    }
                    File dir = file.getParentFile();
                    if (dir != null) {
                        dir.mkdirs();
                    }
                    copy(conn.getInputStream(), new FileOutputStream(file));
                    Map<String, String> paths = new HashMap<String, String>();
                    paths.put("remotePath", url);
                    paths.put("localPath", filepath);
                    handler.onComplete(0, paths);
                } catch (Exception e) {
                    file.delete();
                    handler.onComplete(1, e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copy(in, bytes);
        return bytes.toString("UTF-8");
    }

    /** Copies in to out and closes both. */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            pipe(in, out);
        } finally {
            in.close();
            out.close();
        }
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
