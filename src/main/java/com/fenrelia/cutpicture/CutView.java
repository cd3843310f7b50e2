package com.fenrelia.cutpicture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The cut frame laid over the picture: a clear square in the middle, the rest darkened, with a
 * white border drawn just outside the square so that the cut holds only picture.
 */
public class CutView extends View {

	/** The square's side as a share of the view's shorter side. */
	private static final float SIDE_SHARE = 0.8f;

	private final Paint mShadePaint = new Paint();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CutView(Context context) {
		super(context);
		mShadePaint.setColor(0xAA000000);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = getClipLeftMargin();
		int top = getClipTopMargin();
		int right = left + getClipWidth();
		int bottom = top + getClipHeight();
		canvas.drawRect(0, 0, getWidth(), top, mShadePaint);
		canvas.drawRect(0, bottom, getWidth(), getHeight(), mShadePaint);
		canvas.drawRect(0, top, left, bottom, mShadePaint);
		canvas.drawRect(right, top, getWidth(), bottom, mShadePaint);
		float half = mBorderPaint.getStrokeWidth() / 2;
		canvas.drawRect(left - half, top - half, right + half, bottom + half, mBorderPaint);
	}

	public int getClipLeftMargin() {
		return (getWidth() - getClipWidth()) / 2;
	}

	public int getClipTopMargin() {
		return (getHeight() - getClipHeight()) / 2;
	}

	public int getClipWidth() {
		return (int) (Math.min(getWidth(), getHeight()) * SIDE_SHARE);
	}

	public int getClipHeight() {
		return getClipWidth();
	}
}
