package com.ky.crop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop overlay: darkens the whole view but for a clear circle in its middle, with a white
 * ring round it. After each draw it tells its listener the square that holds the circle.
 */
public class CropView extends View {

    /** The circle's radius as a share of the view's shorter side. */
    private static final float RADIUS_SHARE = 0.4f;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mShade = new Path();
    private OnDrawListenerComplete mListener;

    public CropView(Context context) {
        super(context);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(Color.WHITE);
        mRingPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getCircleCenterPX();
        float cy = getCircleCenterPY();
        float radius = getRadius();
        mShade.reset();
        mShade.setFillType(Path.FillType.EVEN_ODD);
        mShade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mShade.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mShade);
        canvas.drawColor(0xAA000000);
        canvas.restore();
        canvas.drawCircle(cx, cy, radius, mRingPaint);
        if (mListener != null) {
            mListener.onDrawComplete(new RectF(cx - radius, cy - radius, cx + radius, cy + radius));
        }
    }

    public float getCircleCenterPX() {
        return getWidth() / 2f;
    }

    public float getCircleCenterPY() {
        return getHeight() / 2f;
    }

    public float getRadius() {
        return Math.min(getWidth(), getHeight()) * RADIUS_SHARE;
    }

    public int getClipWidth() {
        return (int) (getRadius() * 2);
    }

    public int getClipHeight() {
        return (int) (getRadius() * 2);
    }

    public void addOnDrawCompleteListener(OnDrawListenerComplete listener) {
        mListener = listener;
    }

    public void removeOnDrawCompleteListener() {
        mListener = null;
    }

    public interface OnDrawListenerComplete {
        void onDrawComplete(RectF showCropRect);
    }
}
