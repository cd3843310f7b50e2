package com.input;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenrelia.KYPlatform;

/**
 * The native text box of showEditBox, shown over the game. Unity may call from any thread, so
 * the box is shown and hidden by a handler on the main thread. When the player confirms, the
 * text goes back to Unity under code 10019; cancelling (back key or a touch outside) closes it
 * and sends nothing.
 */
public class InputDialogHelper {
	public static final int CODE_EDIT_BOX_TEXT = 10019;

	private static final int MSG_SHOW = 1;
	private static final int MSG_HIDE = 2;

	private Handler mHandler;
	private Dialog mDialog;

	/**
	 * Prepares the main-thread handler that shows and hides the box.
	 */
	public void StartInputDialogHandler(Activity activity) {
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_SHOW) {
					Object[] args = (Object[]) msg.obj;
					show((Activity) args[0], (String) args[1], (int[]) args[2]);
				} else if (msg.what == MSG_HIDE) {
					hide();
				}
			}
		};
	}

	/**
	 * Shows the box filled with value. The six numbers are read as (showEditBox passes
	 * "120","80","150","60","60","60"):
	 * left  - left edge of the box from the screen's left, in dp;
	 * top   - top edge of the box from the screen's top, in dp;
	 * right - right edge of the box from the screen's right, in dp (the box stretches between);
	 * height - height of the box, in dp;
	 * textSize - font size of the text, in px;
	 * maxLength - most characters the player may type.
	 */
	public void showInputDialog(Activity activity, String value, String left, String top, String right,
			String height, String textSize, String maxLength) {
		int[] dims = new int[]{Integer.parseInt(left), Integer.parseInt(top), Integer.parseInt(right),
				Integer.parseInt(height), Integer.parseInt(textSize), Integer.parseInt(maxLength)};
		mHandler.obtainMessage(MSG_SHOW, new Object[]{activity, value, dims}).sendToTarget();
	}

	/**
	 * Hides the box if it is shown.
	 */
	public void hideEditBoxMessage() {
		mHandler.sendEmptyMessage(MSG_HIDE);
	}

	private void show(Activity activity, String value, int[] dims) {
		hide();
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setBackgroundColor(Color.WHITE);

		final EditText edit = new EditText(activity);
		edit.setSingleLine(true);
		edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, dims[4]);
		edit.setText(value);
		// The limit is set after the text so that a longer value from Unity is kept whole.
		edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(dims[5])});
		edit.setSelection(edit.getText().length());
		root.addView(edit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

		Button ok = new Button(activity);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(v -> {
			KYPlatform.callback(CODE_EDIT_BOX_TEXT, edit.getText().toString());
			dialog.dismiss();
		});
		root.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(true);

		int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(null);
		window.setGravity(Gravity.TOP | Gravity.LEFT);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = dp(activity, dims[0]);
		lp.y = dp(activity, dims[1]);
		lp.width = Math.max(0, screenWidth - lp.x - dp(activity, dims[2]));
		lp.height = dp(activity, dims[3]);
		window.setAttributes(lp);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		mDialog = dialog;
		dialog.show();
		edit.requestFocus();
	}

	private void hide() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}

	private static int dp(Activity activity, int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				activity.getResources().getDisplayMetrics());
	}
}
