/*
 * Drives picking a picture from the camera or the gallery, cropping it in KyCropActivity, and
 * reporting the result to a CropListener, or to a Toast when no listener is set. It works as one
 * shared instance, so the host activity must forward its onRequestPermissionsResult and
 * onActivityResult calls to it. Flow: a choice method checks permissions and launches the camera
 * or gallery with TAKE_PHOTO or CHOOSE_PHOTO. The returned Uri then goes to startCropActivity with
 * FENRELIA_REQUEST_CODE, whose result extras decide success or error. The parameters stored by
 * init and the fields mActivity and imageUri carry state between these separate calls.
 */
package com.ky.crop;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageUtil {

    /**
     * Compared case-insensitively against granted permission names in onPermissionsGranted.
     */
    public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private static ImageUtil instance;
    /**
     * The last activity passed in. The result handlers use it to relaunch pickers and show toasts.
     */
    private Activity mActivity;
    /**
     * Set by openCamera and read when TAKE_PHOTO returns, because the camera writes its image to
     * this Uri instead of returning it in the intent.
     */
    private Uri imageUri;

    /**
     * These request codes differ from the crop code 2000 and the permission codes 3 and 4, so each
     * callback can tell which flow it belongs to.
     */
    private static final int CHOOSE_PHOTO = 20001;
    private static final int TAKE_PHOTO = 20002;

    //裁剪页面请求码
    private static final int FENRELIA_REQUEST_CODE = 2000;
    /**
     * The error code passed to CropListener.onError for denied permissions and failed picks.
     */
    private static final int CROP_CODE_ERROR = -500;

    //裁剪参数
    private int[] sizes;
    /**
     * Passed unchanged to the crop screen. They stay null or 0 if init was never called.
     */
    private String path;
    private String fileType;
    private int fileSize;
    // 权限请求码
    private static final int REQUEST_CODE_CAMERA = 3;
    private static final int REQUEST_CODE_ALBUM = 4;

    /**
     * Only one listener is held. Adding another replaces it.
     */
    private CropListener mCropListener;

    private boolean flag = false;

    private ImageUtil() {
    }

    public static ImageUtil getInstance() {
        // Double-checked locking creates the single instance only once across threads.
        if (instance == null) {
            synchronized (ImageUtil.class) {
                if (instance == null) {
                    instance = new ImageUtil();
                }
            }
        }
        return instance;
    }

    public void addCropListener(CropListener cropListener) {
        mCropListener = cropListener;
    }

    //sizes 分辨率宽高            path 本地路径         fileType 文件格式      fileSize 文件大小
    public void init(Activity activity, int[] sizes, String path, String fileType, int fileSize) {
        // Must run before a crop starts, because startCropActivity forwards these values.
        mActivity = activity;
        this.sizes = sizes;
        this.path = path;
        this.fileType = fileType;
        this.fileSize = fileSize;
    }

    /**
     * 单独打开照相机
     */
    public void choiceCamera(Activity activity) {
        mActivity = activity;
        openCamera(activity);
    }

    /**
     * 单独打开相册
     */
    public void choicePhoto(Activity activity) {
        mActivity = activity;
        openAlbum(activity);
    }

    /**
     * 动态权限检测
     */
    public void choiceCameraOrPhoto(final Activity activity) {
        mActivity = activity;
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("上传头像").setPositiveButton("拍照", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //判断版本是否为6.0及以上
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // 动态申请权限
                    List<String> permissionsList = new ArrayList<String>();
                    // A denied camera permission is requested with code 3, and the flow resumes in
                    // onRequestPermissionsResult.
                    if (activity.checkSelfPermission(PERMISSION_CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        permissionsList.add(PERMISSION_CAMERA);
                    }
                    if (permissionsList.size() == 0) {
                        openCamera(activity);
                    } else {
                        String[] cameraPermission = permissionsList.toArray(new String[permissionsList.size()]);
                        activity.requestPermissions(cameraPermission, REQUEST_CODE_CAMERA);
                    }
                }else{
                    // 打开相机
                    openCamera(activity);
                }
            }
        }).setNegativeButton("系统相册", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 动态申请存储卡权限,查看内存卡的权限
                if (ContextCompat.checkSelfPermission(activity,
                        PERMISSION_WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Storage permission is requested on every API level through the compat
                    // helpers, with code 4.
                    ActivityCompat.requestPermissions(activity,
                            new String[]{PERMISSION_WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ALBUM);
                } else {
                    openAlbum(activity);
                }
            }
        }).show();

    }


    //调用照相机
    private void openCamera(Activity activity) {
        mActivity = activity;

        // Uses a fixed name in the external cache. Deleting and recreating it stops an earlier
        // photo from being reused. A failure to create it is only printed.
        File outputImage = new File(activity.getExternalCacheDir(), "output_image.jpg");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageUri = Uri.fromFile(outputImage);
        } else {
            String runningActivityName = getRunningActivityName(activity);
            imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", outputImage);
        }
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The result arrives in onActivityResult as TAKE_PHOTO.
        activity.startActivityForResult(captureIntent, TAKE_PHOTO);
    }

    //获取当前的activity名
    private String getRunningActivityName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        // Keeps the text after the last dot, so "com.a.MainActivity" gives "MainActivity". If
        // there is no dot, lastIndexOf returns -1 and the whole name is kept.
        return runningActivity.substring(runningActivity.lastIndexOf(".") + 1);
    }


    //调用系统相册
    private void openAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The result arrives in onActivityResult as CHOOSE_PHOTO, with the picked Uri in the data.
        activity.startActivityForResult(intent, CHOOSE_PHOTO); // 打开相册
    }


    //读取图片并压缩到200KB以内
    public byte[] getImgByteFromUri(Activity activity, Uri uri) throws IOException {
        Bitmap bm = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG ignores the quality value. JPEG is tried only when the PNG is over the limit,
        // starting at 90 and dropping 10 per pass; quality 0 is the last try.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        int quality = 90;
        // Integer division makes the limit 200 whole kilobytes. Anything up to 205,823 bytes
        // counts as 200 and is accepted. If quality 0 is still too large, quality drops to -10,
        // the loop ends, and that over-limit output is returned.
        while (baos.toByteArray().length / 1024 > 200 && quality >= 0) {
            baos.reset();
            bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }
        return baos.toByteArray();
    }

    //    activity.onRequestPermissionsResult()去实现
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                // Only the first result is checked, since each request asks for a single
                // permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Reuses the activity saved by the choice method, because this callback does
                    // not receive one.
                    openCamera(mActivity);
                } else {
                    if (mCropListener != null) {
                        mCropListener.onError(CROP_CODE_ERROR, "只有同意相机权限,才能使用拍照功能");
                    } else {
                        Toast.makeText(mActivity, "只有同意相机权限,才能使用拍照功能", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            case REQUEST_CODE_ALBUM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAlbum(mActivity);
                } else {
                    if (mCropListener != null) {
                        mCropListener.onError(CROP_CODE_ERROR, "选择图库需要同意权限");
                    } else {
                        Toast.makeText(mActivity, "选择图库需要同意权限", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result for these request codes, including a cancel from the picker, camera
        // or crop screen, reports "图片选择失败".
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_PHOTO:
                    // A null intent ends this case silently, with no error reported.
                    if (data != null) {
                        try {
                            startCropActivity(mActivity, data.getData());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            if (mCropListener != null) {
                                mCropListener.onError(CROP_CODE_ERROR, "图片选择失败");
                            } else {
                                Toast.makeText(mActivity, "图片选择失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                case TAKE_PHOTO:
                    // Uses the Uri saved by openCamera. The returned intent is not read.
                    startCropActivity(mActivity, imageUri);
                    break;
                case FENRELIA_REQUEST_CODE:
                    String outputPath = data.getStringExtra(KyCropActivity.EXTRA_OUTPUT_PATH);
                    String msg = data.getStringExtra(KyCropActivity.EXTRA_MSG);
                    // A missing code defaults to -1 and is treated as an error. Codes other than 0
                    // and -1 produce no callback.
                    int cropCode = data.getIntExtra(KyCropActivity.EXTRA_CODE, -1);
                    if (cropCode == 0) {
                        if (mCropListener != null) {
                            mCropListener.onSuccess(outputPath);
                        } else {
                            Toast.makeText(mActivity, "图片裁剪成功:" + outputPath, Toast.LENGTH_SHORT).show();
                        }
                    } else if (cropCode == -1) {
                        if (mCropListener != null) {
                            mCropListener.onError(cropCode, msg);
                        } else {
                            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (requestCode == CHOOSE_PHOTO || requestCode == TAKE_PHOTO || requestCode == FENRELIA_REQUEST_CODE) {
            if (mCropListener != null) {
                mCropListener.onError(CROP_CODE_ERROR, "图片选择失败");
            } else if (mActivity != null) {
                Toast.makeText(mActivity, "图片选择失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //跳转裁剪页面
    private void startCropActivity(Activity activity, Uri uri) {
        // Each crop gets a new file in the internal cache, named by the current time in
        // milliseconds, as in "<cache>/<millis>.jpg".
        String savePathString = activity.getCacheDir().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        KyCropActivity.startCropImage(activity, FENRELIA_REQUEST_CODE, uri, Uri.fromFile(new File(savePathString)), path, fileSize, fileType, sizes);
    }


    //activity.onPermissionsGranted()去实现
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        flag = false;
        // Every granted permission in the list launches its picker in list order, so granting both
        // opens the camera and then the album. requestCode is not used.
        for (String perm : perms) {
            if (PERMISSION_CAMERA.equalsIgnoreCase(perm)) {
                // 相机权限
                openCamera(mActivity);
            } else if (PERMISSION_WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(perm)) {
                // 外部存储写入权限
                openAlbum(mActivity);
            }
        }
    }

    //activity.onPermissionsDenied()去实现
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (flag) {
            flag = false;
            Arrays.asList(new String[]{PERMISSION_CAMERA, PERMISSION_WRITE_EXTERNAL_STORAGE});
        }
    }

    /**
     * onSuccess receives the cropped file path. onError receives -500 from this class or -1 from
     * the crop screen.
     */
    public interface CropListener {
        void onSuccess(String path);

        void onError(int errorCode, String msg);
    }
}
