/*
 * Shows a picture through one matrix, mMatrix, which touches, placement and the wrap animation all
 * rewrite before pushing it with setImageMatrix. setImageUri decodes the picture and placeImage
 * centres it on the crop rectangle at the scale that just covers it. Drags pan the picture and
 * pinches zoom and turn it; the zoom is capped by coverScale, which uses the running total of
 * turns in mCurrentAngle. When the fingers lift, setImageToWrapCropBounds works out a target
 * matrix that covers the crop rectangle and blends into it. setTargetAspectRatio, setCropRect and
 * setImageUri tell the listener the ratio.
 */
package com.ky.crop.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ky.crop.callback.CropBoundsChangeListener;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a picture under a crop rectangle. One finger moves it, two fingers zoom it (and turn it
 * when rotation is enabled); when the fingers lift, the picture is moved and zoomed back so that it
 * covers the crop rectangle again.
 */
public class GestureCropImageView extends ImageView {

    private final Matrix mMatrix = new Matrix();
    private final RectF mCropRect = new RectF();
    /**
     * Until setCropRect runs, cropRect() stands for the whole view, and onSizeChanged places the
     * picture again.
     */
    private boolean mHasCropRect;
    private boolean mRotateEnabled = true;
    private int mMaxBitmapSize;
    private float mMaxScaleMultiplier = 10f;
    private long mWrapAnimDuration = 500;
    /**
     * 0 makes notifyAspectRatio send the picture's own ratio; setCropRect overwrites it with the
     * rectangle's ratio.
     */
    private float mTargetAspectRatio;
    private CropBoundsChangeListener mCropBoundsChangeListener;
    /**
     * Degrees turned since the last placement; placeImage resets it, and the wrap animation leaves
     * it unchanged.
     */
    private float mCurrentAngle;
    private ValueAnimator mWrapAnimator;

    /**
     * Previous touch state: the point of a one-finger drag, and the spacing and angle between
     * pointers 0 and 1.
     */
    private float mLastX, mLastY, mLastSpacing, mLastAngle;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without MATRIX the view would ignore setImageMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        mRotateEnabled = rotateEnabled;
    }

    /**
     * Largest side the picture is decoded at; 0 means the larger side of the screen.
     */
    public void setMaxBitmapSize(int maxBitmapSize) {
        mMaxBitmapSize = maxBitmapSize;
    }

    /**
     * How far past the scale that just covers the crop rectangle the picture may be zoomed.
     */
    public void setMaxScaleMultiplier(float maxScaleMultiplier) {
        mMaxScaleMultiplier = maxScaleMultiplier;
    }

    public void setImageToWrapCropBoundsAnimDuration(long duration) {
        mWrapAnimDuration = duration;
    }

    /**
     * 0 takes the loaded picture's own width-to-height ratio.
     */
    public void setTargetAspectRatio(float targetAspectRatio) {
        mTargetAspectRatio = targetAspectRatio;
        notifyAspectRatio();
    }

    public void setCropBoundsChangeListener(CropBoundsChangeListener listener) {
        mCropBoundsChangeListener = listener;
    }

    /**
     * Decodes the picture at inputUri, no larger than the max bitmap size, and shows it. The crop
     * screen writes its result itself, so outputUri is not written here.
     */
    public void setImageUri(Uri inputUri, Uri outputUri) throws IOException {
        int maxSize = mMaxBitmapSize > 0 ? mMaxBitmapSize : Math.max(
                getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass only fills outWidth and outHeight; decode opens a fresh stream each time,
        // since the first is closed.
        decode(inputUri, options);
        options.inSampleSize = 1;
        // Halves until the longer side fits, e.g. 4000x3000 with maxSize 1920: 4000 > 1920 gives
        // 2, 2000 > 1920 gives 4, 1000 fits.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(inputUri, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + inputUri);
        }
        setImageBitmap(bitmap);
        // Reset here as well, because placeImage returns early while the view has no width.
        mCurrentAngle = 0;
        placeImage();
        notifyAspectRatio();
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * The rectangle, in view coordinates, that the picture must cover; the picture is fitted to it.
     */
    public void setCropRect(RectF cropRect) {
        mCropRect.set(cropRect);
        mHasCropRect = true;
        mTargetAspectRatio = cropRect.width() / cropRect.height();
        notifyAspectRatio();
        placeImage();
    }

    public void postRotate(float deltaAngle) {
        cancelWrap();
        // Turns about the crop centre and does not rewrap, so gaps may show until
        // setImageToWrapCropBounds runs.
        mMatrix.postRotate(deltaAngle, cropRect().centerX(), cropRect().centerY());
        mCurrentAngle += deltaAngle;
        setImageMatrix(mMatrix);
    }

    public float getCurrentAngle() {
        return mCurrentAngle;
    }

    /**
     * The loaded picture, or null before one is loaded.
     */
    public Bitmap getViewBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * Zooms and moves the picture, animated, so that it covers the crop rectangle.
     */
    public void setImageToWrapCropBounds() {
        Bitmap bitmap = getViewBitmap();
        if (bitmap == null) {
            return;
        }
        cancelWrap();
        RectF crop = cropRect();
        // The crop rectangle in picture coordinates, as its bounding box.
        Matrix inverse = new Matrix();
        // The inverse maps view coordinates into picture coordinates; mapRect then gives the
        // crop's bounding box there.
        mMatrix.invert(inverse);
        RectF inPicture = new RectF(crop);
        inverse.mapRect(inPicture);
        // Growth needed for the picture to span that box, never below 1, e.g. a 1200x800 box on a
        // 1000x1000 picture gives max(1, 1.2, 0.8) = 1.2.
        float grow = Math.max(1f, Math.max(inPicture.width() / bitmap.getWidth(),
                inPicture.height() / bitmap.getHeight()));
        final Matrix target = new Matrix(mMatrix);
        target.postScale(grow, grow, crop.centerX(), crop.centerY());
        target.invert(inverse);
        inPicture.set(crop);
        inverse.mapRect(inPicture);
        // How far the box sticks out past the picture, in picture units: positive past left or
        // top, negative past right or bottom. For left = -50, x is 50 and the picture moves 50
        // units left.
        float[] shift = {
                Math.max(0, -inPicture.left) - Math.max(0, inPicture.right - bitmap.getWidth()),
                Math.max(0, -inPicture.top) - Math.max(0, inPicture.bottom - bitmap.getHeight())};
        // mapVectors applies scale and turn but not translation, giving the shift in view units.
        target.mapVectors(shift);
        target.postTranslate(-shift[0], -shift[1]);

        final float[] from = new float[9];
        final float[] to = new float[9];
        mMatrix.getValues(from);
        target.getValues(to);
        // Each frame blends all nine values from the current matrix to the target by t; a touch
        // down cancels it through cancelWrap.
        mWrapAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(mWrapAnimDuration);
        mWrapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                float[] now = new float[9];
                for (int i = 0; i < 9; i++) {
                    now[i] = from[i] + (to[i] - from[i]) * t;
                }
                mMatrix.setValues(now);
                setImageMatrix(mMatrix);
            }
        });
        mWrapAnimator.start();
    }

    private void cancelWrap() {
        if (mWrapAnimator != null) {
            // After a cancel, mMatrix keeps the last frame applied.
            mWrapAnimator.cancel();
            mWrapAnimator = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A set crop rectangle is in view coordinates, so a resize keeps the current placement.
        if (!mHasCropRect) {
            placeImage();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getViewBitmap() == null) {
            // Returning false on ACTION_DOWN means the rest of that gesture is not delivered here.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelWrap();
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Baseline for the pinch; the first ACTION_MOVE compares against these.
                mLastSpacing = spacing(event);
                mLastAngle = angle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    float spacing = spacing(event);
                    // Guards against dividing by a zero spacing from two coinciding pointers.
                    if (mLastSpacing > 0) {
                        float maxScale = coverScale() * mMaxScaleMultiplier;
                        // The cap lets zoom reach the maximum exactly, e.g. cover 0.5 times 10
                        // gives 5; at 4.5 a 1.5x spread becomes min(1.5, 1.11). Zooming out has no
                        // limit here, and the wrap on lift restores cover.
                        float zoom = Math.min(spacing / mLastSpacing, maxScale / currentScale());
                        mMatrix.postScale(zoom, zoom, midX, midY);
                    }
                    mLastSpacing = spacing;
                    if (mRotateEnabled) {
                        float angle = angle(event);
                        mMatrix.postRotate(angle - mLastAngle, midX, midY);
                        mCurrentAngle += angle - mLastAngle;
                        mLastAngle = angle;
                    }
                } else {
                    // A one-finger drag pans by the change since the last event.
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                setImageMatrix(mMatrix);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays carries on moving the picture from where it is.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(stays);
                mLastY = event.getY(stays);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any lift or cancel brings the picture back over the crop rectangle.
                setImageToWrapCropBounds();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Centres the picture on the crop rectangle (the whole view until there is one) at the scale
     * that just covers it, unturned.
     */
    private void placeImage() {
        Bitmap bitmap = getViewBitmap();
        // A width of 0 means no layout yet; onSizeChanged calls this again when no crop rectangle
        // is set.
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        cancelWrap();
        RectF crop = cropRect();
        // The larger ratio covers both sides, e.g. 1000x500 in 400x400 gives max(0.4, 0.8) = 0.8,
        // so 800x400, centred.
        float scale = Math.max(crop.width() / bitmap.getWidth(), crop.height() / bitmap.getHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(crop.centerX() - bitmap.getWidth() * scale / 2,
                crop.centerY() - bitmap.getHeight() * scale / 2);
        mCurrentAngle = 0;
        setImageMatrix(mMatrix);
    }

    private RectF cropRect() {
        return mHasCropRect ? mCropRect : new RectF(0, 0, getWidth(), getHeight());
    }

    /** The scale at which the picture, turned as it is now, just covers the crop rectangle. */
    private float coverScale() {
        Bitmap bitmap = getViewBitmap();
        Matrix turned = new Matrix();
        // The bounds of the turned picture, e.g. at 90° a 1000x500 picture spans 500x1000.
        turned.setRotate(mCurrentAngle);
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        turned.mapRect(bounds);
        RectF crop = cropRect();
        return Math.max(crop.width() / bounds.width(), crop.height() / bounds.height());
    }

    private float currentScale() {
        // Under the uniform scale and turns used here, this equals the scale factor whatever the
        // angle.
        return mMatrix.mapRadius(1f);
    }

    private void notifyAspectRatio() {
        Bitmap bitmap = getViewBitmap();
        if (mCropBoundsChangeListener == null) {
            return;
        }
        // With a ratio of 0 and no picture yet, nothing is sent.
        if (mTargetAspectRatio > 0) {
            mCropBoundsChangeListener.onCropAspectRatioChanged(mTargetAspectRatio);
        } else if (bitmap != null) {
            mCropBoundsChangeListener.onCropAspectRatioChanged((float) bitmap.getWidth() / bitmap.getHeight());
        }
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // Direction from pointer 0 to pointer 1 in degrees, from -180 to 180.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
