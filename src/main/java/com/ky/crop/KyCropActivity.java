/*
 * Runs a full-screen crop screen. It loads an image from the input URI into a gesture-driven image
 * view, lays a crop overlay over it, and returns the circular crop that the caller asked for.
 * startCropImage packs the caller's arguments into intent extras, and initData reads them back
 * after initGciv has configured the image view. Saving takes a snapshot of the image view and cuts
 * out the overlay's square. It masks that square to a circle, scales it to the requested size and
 * writes it at the quality that compressImage settled on. Every outcome ends in finishSuccess or
 * finishError.
 */
package com.ky.crop;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenrelia.kuyousdk.R;
import com.ky.crop.callback.CropBoundsChangeListener;
import com.ky.crop.widget.CropView;
import com.ky.crop.widget.GestureCropImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class KyCropActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "KyCropActivity";

    /**
     * Extra keys shared by the launch intent and the result intent; callers read EXTRA_CODE,
     * EXTRA_MSG and EXTRA_OUTPUT_PATH from the result.
     */
    public static final String EXTRA_INPUT_URI = "fenrelia.InputUri";
    public static final String EXTRA_OUTPUT_URI = "fenrelia.OutputUri";
    public static final String EXTRA_OUTPUT_PATH = "fenrelia.OutputPath";
    public static final String EXTRA_FILE_SIZE = "fenrelia.FileSize";
    public static final String EXTRA_FILE_TYPE = "fenrelia.FileType";
    public static final String EXTRA_IMAGE_SIZES = "fenrelia.FileSizes";
    public static final String EXTRA_MSG = "fenrelia.Msg";
    public static final String EXTRA_CODE = "fenrelia.Code";
    private FrameLayout mContainer;
    private GestureCropImageView mGciv;
    /**
     * Passed to the image view in initGciv as its maximum scale multiplier.
     */
    private float mMaxScaleMultiplier = 4.0f;
    private CropView mCropView;
    private Uri inputUri;
    private Uri outputUri;
    private String outputString;
    /**
     * Output width and height; only a two-element array is used, and any other length gives
     * 400x400 in saveMyBitmap.
     */
    private int[] sizes;
    private String fileType;
    /**
     * Chosen in initData from fileType and used for every encode in saveMyBitmap and
     * compressImage.
     */
    Bitmap.CompressFormat imageFormatType;
    /**
     * Target size in KB that compressImage tries to reach; initData defaults it to 10 when the
     * extra is absent.
     */
    private int fileMaxSize;
    // The quality at which the last compressImage met its size.
    private int compressQuality = 100;

    /**
     *
     * @param activity Context实体
     * @param requestCode 请求码
     * @param inputUri 图片地址
     * @param outputUri 合成后图片地址
     * @param outputString 合成后图片地址
     * @param fileMaxSize 合成后图片最大KB
     * @param fileType 合成后图片文件类型
     * @param sizes 合成后的图片尺寸
     */
    public static void startCropImage(Activity activity, int requestCode,
                                      Uri inputUri, Uri outputUri, String outputString,
                                      int fileMaxSize, String fileType, int[] sizes){
        // 裁切对应的activity
        Intent intent = new Intent(activity, KyCropActivity.class);

        // Each argument goes under the matching EXTRA_ key so that initData can read it back with
        // the same key.
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_INPUT_URI, inputUri);
        bundle.putParcelable(EXTRA_OUTPUT_URI, outputUri);
        bundle.putString(EXTRA_OUTPUT_PATH, outputString);
        bundle.putInt(EXTRA_FILE_SIZE, fileMaxSize);
        bundle.putString(EXTRA_FILE_TYPE, fileType);
        bundle.putIntArray(EXTRA_IMAGE_SIZES, sizes);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout must provide fl_container, iv_test and the four buttons looked up below.
        setContentView(R.layout.crop_layout);
        mContainer = findViewById(R.id.fl_container);
        mGciv = findViewById(R.id.iv_test);
        findViewById(R.id.iv_rotate).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_reset).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        // initGciv runs before initData, so the view settings are already applied when setImageUri
        // loads the picture.
        initGciv();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        inputUri = intent.getParcelableExtra(EXTRA_INPUT_URI);
        outputUri = intent.getParcelableExtra(EXTRA_OUTPUT_URI);
        outputString = intent.getStringExtra(EXTRA_OUTPUT_PATH);
        // 10 is the fallback size in KB when the caller did not pass EXTRA_FILE_SIZE.
        fileMaxSize = intent.getIntExtra(EXTRA_FILE_SIZE, 10);
        fileType = intent.getStringExtra(EXTRA_FILE_TYPE);
        sizes = intent.getIntArrayExtra(EXTRA_IMAGE_SIZES);

        // The literal is the receiver, so a null fileType makes every test false and falls through
        // to JPEG.
        if("jpg".equalsIgnoreCase(fileType)){
            imageFormatType = Bitmap.CompressFormat.JPEG;
        } else if("png".equalsIgnoreCase(fileType)){
            imageFormatType = Bitmap.CompressFormat.PNG;
        } else if("webp".equalsIgnoreCase(fileType)){
            imageFormatType = Bitmap.CompressFormat.WEBP;
        } else {
            imageFormatType = Bitmap.CompressFormat.JPEG;
        }

        // Without an input image there is nothing to crop, so the screen returns an error at once.
        if (inputUri == null) {
            finishError("", "请求的地址为空");
            return;
        }
        // The crop overlay is only added once the image URI has been set; any exception from
        // either step ends the screen with the exception's message.
        try {
            mGciv.setImageUri(inputUri, outputUri);
            initClip();
        } catch (Exception e) {
            e.printStackTrace();
            finishError("", "发生未知错误,"+ e.getLocalizedMessage());
        }
    }

    /**
     * Applies the fixed view settings: rotation gestures off, no bitmap size limit, matrix
     * scaling, a 500 ms wrap animation and a target aspect ratio of 0. resetGciv calls it again on
     * a fresh view.
     */
    private void initGciv() {
        //旋转状态
        mGciv.setRotateEnabled(false);

        //是否限制图片的大小
        mGciv.setMaxBitmapSize(0);
        //最大尺寸限制
        mGciv.setMaxScaleMultiplier(mMaxScaleMultiplier);
        //裁切为matrix
        mGciv.setScaleType(ImageView.ScaleType.MATRIX);

        mGciv.setImageToWrapCropBoundsAnimDuration(500);

        //设置裁切的长宽比
        mGciv.setTargetAspectRatio(0F);

        //裁切状态百分比回调
        mGciv.setCropBoundsChangeListener(new CropBoundsChangeListener() {
            @Override
            public void onCropAspectRatioChanged(float cropRatio) {
                Log.i(TAG, "onCropAspectRatioChanged: " + cropRatio);
            }
        });
    }

    /**
     * 添加裁切层
     */
    public void initClip() {
        // A new overlay is made on each call, and resetGciv removes the old one before calling
        // initData again.
        mCropView = new CropView(this);
        mCropView.addOnDrawCompleteListener(new CropView.OnDrawListenerComplete() {
            @Override
            public void onDrawComplete(RectF showCropRect) {
                // The listener removes itself on the first draw, so the crop rectangle is handed
                // to the image view only once per overlay.
                mCropView.removeOnDrawCompleteListener();
                // Passes a new RectF copy rather than the overlay's own rectangle object.
                mGciv.setCropRect(new RectF(showCropRect));
            }
        });
        // Added on top of the container's existing children and sized to fill it.
        mContainer.addView(mCropView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onClick(View v) {
        // Dispatches the four buttons wired in onCreate; cancel ends the screen through
        // finishError with the message "cancel".
        int id = v.getId();
        if(id == R.id.iv_rotate){
            rotateByAngle(90);

        } else if(id == R.id.tv_cancel){
            finishError("", "cancel");

        } else if(id == R.id.tv_reset){
            resetGciv();

        } else if(id == R.id.tv_save){
            saveBitmap();

        }
    }

    /**
     * Throws away the current image view and overlay and builds both again from the original
     * intent extras, which undoes rotation and zoom.
     */
    private void resetGciv(){
        mContainer.removeView(mCropView);
        mContainer.removeView(mGciv);
        mGciv = new GestureCropImageView(this);
        initGciv();
        initData();
        // Index 0 puts the new image view beneath the overlay that initData has just added.
        mContainer.addView(mGciv, 0);
    }

    /**
     * Rotate image when click on button
     *
     * @param angle - the value to rotate the image
     */
    private void rotateByAngle(int angle) {
        mGciv.postRotate(angle);
        // Re-fits the image to the crop bounds after the rotation.
        mGciv.setImageToWrapCropBounds();
    }

    private void resetRotation() {
        // Rotates by the negative of the current angle to bring the image back to 0 degrees.
        mGciv.postRotate(-mGciv.getCurrentAngle());
        mGciv.setImageToWrapCropBounds();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void saveBitmap(){
        // Saving goes ahead only when the image view holds a bitmap; otherwise it falls through to
        // the error result.
        if (mGciv.getViewBitmap() != null) {
            Bitmap bitmap = getBitmap();
            // Success needs both a captured crop and a successful write to outputString.
            if (bitmap != null && saveMyBitmap(new File(outputString), bitmap)) {
                finishSuccess(outputString);
                return;
            }
        }
        // No picture, a failed capture or a file that can't be written.
        finishError("", "图片保存失败");
    }

    /**
     * 图片compress
     */
    private Bitmap getBitmap() {
        // Cuts the overlay's region out of a snapshot of the image view and masks it to a circle.
        // It returns null when it runs out of memory or when any exception is thrown.
        try {
            // Top-left corner of the square that bounds the circle. For example, a center of (540,
            // 800) with radius 300 gives a start of (240, 500).
            int startX = (int) (mCropView.getCircleCenterPX() - mCropView.getRadius());
            int startY = (int) (mCropView.getCircleCenterPY() - mCropView.getRadius());
            String message = "getBitmap()：" + "startX=" + startX + ",startY=" + startY + ",clipview.getClipWidth()="
                    + mCropView.getClipWidth() + ",clipview.getWidth()=" + mCropView.getWidth()
                    + ",clipview.getCircleCenterPX()=" + mCropView.getCircleCenterPX()
                    + ",clipview.getRadius()=" + mCropView.getRadius() + ",clipview.getCircleCenterPY()="
                    + mCropView.getCircleCenterPY();
            Log.i(TAG, message);
            // The snapshot is taken in view coordinates, so the overlay's coordinates index
            // straight into it.
            Bitmap cropped = Bitmap.createBitmap(loadBitmapFromView(mGciv), startX, startY,
                    mCropView.getClipWidth(), mCropView.getClipHeight());
            mGciv.destroyDrawingCache();

            // 裁剪成圆形图片
            return getCircleBitmap(cropped);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, e.getMessage());
            return null;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Renders the view at its current width and height into an ARGB_8888 bitmap. It returns null
     * for a null view or when the allocation runs out of memory.
     */
    public Bitmap loadBitmapFromView(View v) {
        if (null == v) {
            return null;
        }
        try {
            // 使用Bitmap加载图片
            Bitmap screenshot;
            screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                    Bitmap.Config.ARGB_8888);
            // 利用Bitmap生成画布
            Canvas canvas = new Canvas(screenshot);
            // 把view中的内容绘制在画布上
            v.draw(canvas);
            return screenshot;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Keeps only the pixels inside a circle centered in the bitmap, and everything outside becomes
     * transparent. The radius comes from the width alone. For a width of 300, the center x is 150
     * and the radius is 149.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // ARGB_8888 keeps an alpha channel, so the area outside the circle can stay transparent.
        Bitmap circleImage = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleImage);
        Paint paint = new Paint();
        Rect bounds = new Rect(0, 0, width, height);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // 1、绘制圆形底图
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // Integer division places the center; the one-pixel inset keeps the edge inside the
        // bitmap.
        canvas.drawCircle(width / 2, height / 2, width / 2 - 1, paint);

        // 2、选择图形组合处理方式
        // SRC_IN：取两层图形的交集部门，只显示上层图形
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // 3、绘制原图像
        canvas.drawBitmap(bitmap, bounds, bounds, paint);

        // With SRC_IN, the source bitmap is drawn only where the grey circle was painted, so the
        // circle's color never shows.
        return circleImage;
    }

    /***
     * 缩放并保存图片
     * @param file              目标文件
     * @param source            源位图
     * @return                  whether the file was written
     */
    public boolean saveMyBitmap(File file, Bitmap source) {

        // A failure to create folders or the file is only logged; opening the stream below decides
        // whether saving goes on.
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        Bitmap bitmap;
        // Scales to exactly the requested width and height, without keeping the aspect ratio.
        if(sizes.length != 2){
            bitmap = zoomImg(source, 400, 400);
        } else {
            bitmap = zoomImg(source, sizes[0], sizes[1]);
        }
        // The returned bitmap is not used. The scaled bitmap is written at the quality that
        // compressImage found.
        compressImage(bitmap, fileMaxSize);// 判断如果图片大于指定图片大小，则进行压缩
        // The return value of compress is what the caller sees as success; errors from flush and
        // close below are only logged.
        boolean written = bitmap.compress(imageFormatType, compressQuality, out);
        try {
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return written;
    }

    /***
     * 图片的compress
     * @param bitmap            源位图
     * @param size              位图的目标文件大小，单位KB
     */
    public Bitmap compressImage(Bitmap bitmap, int size) {
        //宽高合适,但内存过高,压缩图片内存
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Starts at the best quality and drops by 10 until the encoded size is at or below the
        // target in KB or the quality reaches 0. With a 10 KB target, an image of 35 KB at quality
        // 100 and 9 KB at quality 90 stops at 90.
        int quality = 100;
        bitmap.compress(imageFormatType, quality, baos);
        // Integer division truncates, so 10.9 KB counts as 10 and passes a 10 KB limit.
        int len = baos.toByteArray().length / 1024;

        while (len > size && quality > 0) {
            baos.reset();
            quality -= 10;
            bitmap.compress(imageFormatType, quality, baos);
            len = baos.toByteArray().length / 1024;
        }
        // Stored so that saveMyBitmap writes with the same quality. PNG ignores the quality value,
        // so for PNG the loop can run all the way down to 0.
        compressQuality = quality;
        // Decodes the last encoding back into a bitmap.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);// 把ByteArrayInputStream数据生成图片
    }

    /**
     * 根据指定的图像路径和大小来获取缩放后的图像
     * @param imagePath 图像的路径
     * @param width 指定输出图像的宽度
     * @param height 指定输出图像的高度
     * @return 缩放后的图像，解码失败时为null
     */
    public static Bitmap zoomImg(String imagePath, int width, int height) {
        // 得到bitmap图片
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        // decodeFile returns null when the path cannot be decoded, and that null is passed through
        // to the caller.
        if (bitmap != null) {
            return zoomImg(bitmap, width, height);
        }
        return null;
    }

    /**
     * 根据指定的assets图像和大小来获取缩放后的图像
     * @param asset 图像的路径
     * @param width 指定输出图像的宽度
     * @param height 指定输出图像的高度
     * @return 缩放后的图像，读取失败时为null
     */
    public static Bitmap zoomImg(Context context, String asset, int width, int height) {
        // An IOException while opening or reading the asset is logged and yields null.
        try {
            InputStream in = context.getAssets().open(asset);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap != null) {
                return zoomImg(bitmap, width, height);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将图像缩放到指定大小
     * @param bitmap 图像 流
     * @param width 指定输出图像的宽度
     * @param height 指定输出图像的高度
     * @return 缩放后的图像
     */
    public static Bitmap zoomImg(Bitmap bitmap, int width, int height) {
        // 得到图片的宽，高
        int srcWidth = bitmap.getWidth();
        // The scale is computed separately for each axis. For example, 800x600 to 400x400 gives
        // 0.5 on x and about 0.667 on y, so the image is stretched.
        int srcHeight = bitmap.getHeight();

        Matrix matrix = new Matrix();
        float scaleWidth = ((float) width / srcWidth);
        float scaleHeight = ((float) height / srcHeight);
        matrix.postScale(scaleWidth, scaleHeight);// 长和宽放大缩小的比例
        // Filtering is on for smoother scaling, and the whole source bitmap is used.
        return Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
    }

    /**
     * Reports success with code 0 and the path written.
     */
    private void finishSuccess(String outputString){
        Intent data = new Intent();
        data.putExtra(EXTRA_OUTPUT_PATH, outputString);
        data.putExtra(EXTRA_MSG, "success");
        data.putExtra(EXTRA_CODE, 0);
        // The success and error results both use RESULT_OK, so callers tell them apart by
        // EXTRA_CODE.
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Reports failure with code -1 and the message; every call shown here passes an empty output
     * path.
     */
    private void finishError(String outputString, String msg){
        Intent data = new Intent();
        data.putExtra(EXTRA_OUTPUT_PATH, outputString);
        data.putExtra(EXTRA_MSG, msg);
        data.putExtra(EXTRA_CODE, -1);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
