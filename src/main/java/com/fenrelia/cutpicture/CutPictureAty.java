/*
 * Keeps the picture's on-screen placement in a Matrix that the touch handler rewrites and applies
 * to the ImageView after every event. onCreate loads the picture and turns it upright. It then
 * waits for the CutView's first layout, because the frame's size comes from the view's size. Each
 * gesture stores the current matrix in savedMatrix, and each move rebuilds the transform from that
 * copy. mode decides whether a move drags or zooms.
 */
package com.fenrelia.cutpicture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenrelia.kuyousdk.R;

/**
 * Cuts a square from the picture at the "path" extra: the picture, turned upright by its EXIF
 * degree, lies under the CutView frame and is moved by one finger and zoomed by two. Save writes
 * the cut, "size" pixels wide, to the "imagepath" extra through PictureUtils.getBitmap (which sends
 * 10102) and returns RESULT_OK; cancel just closes.
 */
public class CutPictureAty extends Activity implements View.OnTouchListener, View.OnClickListener {
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private ImageView img;
	private CutView clipView;
	private Bitmap bitmap;
	private String imagePath;
	private String size;

	/**
	 * savedMatrix is the transform at the start of a gesture; rebuilding from it on each move
	 * keeps every move's deltas from adding up.
	 */
	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	/**
	 * The distance between the two fingers at the moment the second one touched; zoom scales
	 * relative to it.
	 */
	private float oldDist;
	private int mode = NONE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cut_image);
		String path = getIntent().getStringExtra("path");
		imagePath = getIntent().getStringExtra("imagepath");
		size = getIntent().getStringExtra("size");

		DisplayMetrics dm = getResources().getDisplayMetrics();
		bitmap = PictureUtils.createBitmap(path, dm.widthPixels, dm.heightPixels);
		int degree = PictureUtils.readBitmapDegree(path);
		if (degree != 0) {
			bitmap = PictureUtils.rotateBitmap(degree, bitmap);
		}

		img = findViewById(R.id.img);
		img.setImageBitmap(bitmap);
		img.setOnTouchListener(this);
		clipView = new CutView(this);
		((ViewGroup) findViewById(R.id.lLayout_content)).addView(clipView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Before layout the view's width is 0, which would make the frame 0 wide; the listener
		// removes itself so the picture is placed only once.
		clipView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (clipView.getWidth() > 0) {
					clipView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					placePicture();
				}
			}
		});
		findViewById(R.id.cancle).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
	}

	/** Centres the picture on the frame at the scale that just covers it. */
	private void placePicture() {
		// With a frame 800 wide and a picture 1600x1200, the scale is max(0.5, 0.667) = 0.667.
		// That gives a 1067x800 image, shifted left by (800 - 1067) / 2, about 133, so it covers
		// the frame.
		float scale = Math.max((float) clipView.getClipWidth() / bitmap.getWidth(),
				(float) clipView.getClipHeight() / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(clipView.getClipLeftMargin() + (clipView.getClipWidth() - bitmap.getWidth() * scale) / 2,
				clipView.getClipTopMargin() + (clipView.getClipHeight() - bitmap.getHeight() * scale) / 2);
		img.setImageMatrix(matrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = PictureUtils.spacing(event);
				// Below 10 px the fingers count as one point, which also keeps newDist / oldDist
				// from dividing by a tiny number.
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					PictureUtils.midPoint(mid, event);
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_UP:
			// Lifting any finger ends the gesture; the remaining finger does nothing until a new
			// ACTION_DOWN.
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					matrix.set(savedMatrix);
					matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				} else if (mode == ZOOM) {
					float newDist = PictureUtils.spacing(event);
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						// oldDist 100 and newDist 150 give a 1.5 zoom about the midpoint of the
						// first two fingers.
						float scale = newDist / oldDist;
						matrix.postScale(scale, scale, mid.x, mid.y);
					}
				}
				break;
			default:
				break;
		}
		img.setImageMatrix(matrix);
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.save) {
			// getBitmap adds the content's top to the frame's margins: it cuts from the whole window's drawing.
			View decorView = getWindow().getDecorView();
			decorView.setDrawingCacheEnabled(true);
			decorView.buildDrawingCache();
			// For a size of 300 and a clip width of 600 the factor is 0.5. Integer.parseInt throws
			// when the size extra is missing or is not a number.
			PictureUtils.getBitmap(this, decorView, clipView, Integer.parseInt(size) / (float) clipView.getClipWidth(), imagePath);
			setResult(RESULT_OK);
		}
		// Cancel also ends here, and its result stays the activity's default, RESULT_CANCELED.
		finish();
	}
}
