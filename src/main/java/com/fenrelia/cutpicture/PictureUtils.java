/*
 * Helpers for a pick-or-shoot-then-crop picture flow. startAlbum and startCamera launch system
 * pickers with request codes that the host activity matches in onActivityResult, getFilePath turns
 * the returned Uri into a path, and startCropImageActivity opens CutPictureAty. Loading goes
 * through createBitmap or ratio to bound the size, and through readBitmapDegree with rotateBitmap
 * to undo EXIF rotation; spacing and midPoint serve two-finger gestures. getBitmap crops a view's
 * drawing cache and writes it through saveBitmap, which signals KYPlatform; saveBitmapForPath
 * writes without that signal. Every member is static and no mutable state is kept.
 */
package com.fenrelia.cutpicture;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.fenrelia.KYPlatform;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureUtils {
	/**
	 * Request codes passed to startActivityForResult; the host's onActivityResult tells camera,
	 * album and crop results apart by these values.
	 */
	public static final int CAMERA_WITH_DATA = 11001;
	public static final int FLAG_CHOOSE_IMG = 11002;
	public static final String TMP_PATH = "temp.jpg";
	/**
	 * Same value as Activity.RESULT_OK.
	 */
	public static final int RESULT_OK = -1;
	public static final int FLAG_MODIFY_FINISH = 11003;

	public static String getFilePath(Activity act, Uri uri) {
		String filePath = null;
		try {

			String scheme = uri.getScheme();
			// A file Uri already carries the path; any other scheme, such as content, goes through
			// a resolver query instead.
			if (scheme.equals("file"))
				filePath = uri.getPath();
			else
				filePath = getFilePathByUri(act, uri);
		} catch (FileNotFoundException e) {
			// Only FileNotFoundException is caught here, and it turns into a null result.
			filePath = null;
		}

		return filePath;

	}

	public static String getFilePathByUri(Activity act, Uri uri)
			throws FileNotFoundException {
		Cursor cursor = act.getContentResolver().query(uri, null, null, null,
				null);
		cursor.moveToFirst();
		// Reads column index 1 of the first row, so the value returned depends on the provider's
		// column order.
		String path = cursor.getString(1);
		cursor.close();
		return path;
	}

	public static void startAlbum(Activity act) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		act.startActivityForResult(intent, FLAG_CHOOSE_IMG);
	}

	public static void startCamera(Activity act) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full-size photo to temp.jpg at the external
		// storage root instead of returning it in the result Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), TMP_PATH)));
		act.startActivityForResult(intent, CAMERA_WITH_DATA);
	}

    public static void saveBitmap(Bitmap saveFrame,String fileName) {
        FileOutputStream out = null;
        File f = new File(fileName);
        try {
            // createNewFile leaves an existing file in place; opening the stream then truncates
            // it, so an old file is overwritten.
            f.createNewFile();
            out = new FileOutputStream(f);
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
        
        // Quality 100 is the highest JPEG setting.
        saveFrame.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
            out.close();
            // Fires callback 10102 with the file name only after flush and close succeed. An
            // IOException, or a file that can't be opened, skips it.
            KYPlatform.callback(10102,fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	public static Bitmap createBitmap(String path, int width, int height) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			double reSize = 0;
			int realW = 0;
			int realH = 0;
			// If either side is below the request, decode unscaled. Otherwise the longer side sets
			// the ratio: a 4000x3000 image asked for 1000x800 gives reSize 4.0, realW 1000, realH
			// 750.
			if (opts.outWidth < width || opts.outHeight < height) {
				// smaller than requested: decode at original size
				reSize = 0;
				realW = opts.outWidth;
				realH = opts.outHeight;
			} else if (opts.outWidth > opts.outHeight) {
				reSize = Double.valueOf(opts.outWidth)
						/ Double.valueOf(width);
				realW = width;
				realH = (int) (opts.outHeight / reSize);
			} else {
				reSize = Double.valueOf(opts.outHeight)
						/ Double.valueOf(height);
				realW = (int) (opts.outWidth / reSize);
				realH = height;
			}
			opts = new BitmapFactory.Options();
			// Truncates and adds 1: 4.0 gives 5, 2.5 gives 3, and 0 gives 1, meaning no
			// subsampling.
			opts.inSampleSize = (int) reSize + 1;
			opts.inJustDecodeBounds = false;
			opts.outHeight = realH;
			opts.outWidth = realW;
			// Any exception leaves bitmap null, so an unreadable path yields null.
			bitmap = BitmapFactory.decodeFile(path, opts);
		} catch (Exception e) {

		}
		return bitmap;
	}
	/**
	 * Same as saveBitmap, but without the platform callback. Returns whether the file was written.
	 */
	public static boolean saveBitmapForPath(Bitmap saveFrame,String fileName) {
		FileOutputStream out = null;
		File f = new File(fileName);
		try {
			f.createNewFile();
			out = new FileOutputStream(f);
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}
		// The encoder's own result is returned, so false means encoding failed even though the
		// file was created.
		boolean written = saveFrame.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return written;
	}
	
	public static int readBitmapDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// A missing tag defaults to ORIENTATION_NORMAL; flipped, transposed and unknown values
			// also fall through to 0.
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			// An unreadable file also yields 0.
			e.printStackTrace();
		}
		return degree;
	}
	
	public static float spacing(MotionEvent event) {
		// Needs at least two pointers down. Example: pointers at (0,0) and (3,4) give 5.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	public static void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		// Example: (0,0) and (4,2) give (2,1). The result is written into the caller's point
		// rather than a new object.
		point.set(x / 2, y / 2);
	}

	
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// For 90 or 270 the result's width and height swap, e.g. 400x300 becomes 300x400.
		// Filtering is off.
		return Bitmap.createBitmap(bitmap, 0, 0,	bitmap.getWidth(), bitmap.getHeight(), matrix, false);
	}
	
	/**
	 * The drawing cache of saveView must already be built. The crop rectangle is offset by the
	 * content frame's top, and scale is applied to both axes.
	 */
	public static Bitmap getBitmap(Activity act,View saveView,CutView clipView, float scale,String path) {
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		int topViewHeight = act.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
		// Example: content frame top 60 and clip top margin 50 start the crop at row 110 of the
		// drawing cache.
		Bitmap bitmap = Bitmap.createBitmap(saveView.getDrawingCache(),clipView.getClipLeftMargin(), topViewHeight + clipView.getClipTopMargin(), clipView.getClipWidth(), clipView.getClipHeight(), matrix, true);
		saveBitmap(bitmap,path);
		// The cache is released only after the crop has been copied and saved.
		saveView.destroyDrawingCache();
		return bitmap;
	}
	
	/**
	 * Decodes the picture and scales it to widthD by heightD.
	 */
	public static Bitmap ratio(String srcPath, float widthD, float heightD) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 decodes at 2 bytes per pixel, with no alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		// The casts truncate, so 99.9 becomes 99; the aspect ratio is not kept.
		return Bitmap.createScaledBitmap(BitmapFactory.decodeFile(srcPath, options), (int) widthD, (int) heightD, true);
	}
	
	
	public static void startCropImageActivity(Activity activity,String currentSaveImgPath,String avatarSaveImgPath,String size,int picType){
		Intent intent = new Intent(activity, CutPictureAty.class);
		intent.putExtra("path", currentSaveImgPath);
		intent.putExtra("imagepath", avatarSaveImgPath);
		intent.putExtra("size", size);
		intent.putExtra("picType", picType);
		// The crop screen's result comes back under FLAG_MODIFY_FINISH.
		activity.startActivityForResult(intent, FLAG_MODIFY_FINISH);
	}
}
