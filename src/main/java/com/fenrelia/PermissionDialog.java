/*
 * A modal dialog with a title, two subtitle lines, a content text and up to two buttons, reporting
 * taps to an OnCloseListener. Chained setters only store values. onCreate copies them into the
 * views when the dialog is first shown, so they must be set before show(). Both buttons and the
 * divider start hidden and appear only when given a non-empty label. Cancel reports false and
 * dismisses; submit reports true and leaves dismissing to the listener.
 */
package com.fenrelia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenrelia.kuyousdk.R;

public class PermissionDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private TextView contentTxt;
    private TextView titleTxt;
    private TextView submitTxt;
    private TextView cancelTxt;
    private String title;
    private String titles1;
    private TextView titleTxts1;
    private String titles2;
    private TextView titleTxts2;
    private String content;
    private String positiveName;
    private String negativeName;
    private View lineView;
    private OnCloseListener listener;

    /**
     * Uses the R.style.dialog theme; content, listener and labels stay null until set.
     */
    public PermissionDialog(Context context) {
        super(context, R.style.dialog);
        this.mContext = context;
    }

    public PermissionDialog(Context context, String content) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.content = content;
    }

    public PermissionDialog(Context context, int theme, String content) {
        super(context, theme);
        this.mContext = context;
        this.content = content;
    }

    public PermissionDialog(Context context, String content, OnCloseListener listener) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
    }

    public PermissionDialog(Context context, int theme, String content, OnCloseListener listener) {
        super(context, theme);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
    }

    /**
     * Uses the default theme with the given cancelable flag and cancel listener; content stays
     * null unless setContent is called.
     */
    protected PermissionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    /**
     * This String overload stores text for the layout's title view rather than setting the window
     * title through Dialog.setTitle(CharSequence); a String argument resolves here. Like every
     * setter it returns this for chaining.
     */
    public PermissionDialog setTitle(String title) {
        this.title = title;
        return this;
    }
    public PermissionDialog setTitleS1(String titles1) {
        this.titles1 = titles1;
        return this;
    }
    public PermissionDialog setTitleS2(String titles2) {
        this.titles2 = titles2;
        return this;
    }

    public PermissionDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public PermissionDialog setListener(OnCloseListener listener) {
        this.listener = listener;
        return this;
    }

    public PermissionDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public PermissionDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commom);
        // Touching outside does not close it; the back key still does unless setCancelable(false)
        // is also called, as PermissionUtil does.
        this.setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView(){
        contentTxt = (TextView) findViewById(R.id.content);
        titleTxt = (TextView) findViewById(R.id.title);
        titleTxts1 = (TextView) findViewById(R.id.titles1);
        titleTxts2 = (TextView) findViewById(R.id.titles2);
        submitTxt = (TextView) findViewById(R.id.submits);
        submitTxt.setOnClickListener(this);
        // Starting hidden means a dialog with no labels shows no buttons; with only
        // setPositiveButton("OK"), just the submit button appears.
        submitTxt.setVisibility(View.GONE);
        cancelTxt = (TextView) findViewById(R.id.cancels);
        cancelTxt.setOnClickListener(this);
        cancelTxt.setVisibility(View.GONE);
        lineView=findViewById(R.id.lineView);
        lineView.setVisibility(View.GONE);

        // Content is set even when null, which leaves the view empty. The titles below are set
        // only when non-empty and otherwise keep what the layout gives them.
        contentTxt.setText(content);

        if (!TextUtils.isEmpty(positiveName)) {
            submitTxt.setText(positiveName);
            submitTxt.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(negativeName)) {
            cancelTxt.setText(negativeName);
            cancelTxt.setVisibility(View.VISIBLE);
            // The divider follows the cancel button alone, so it shows whenever a negative label
            // is set.
            lineView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        }
        if (!TextUtils.isEmpty(titles1)) {
            titleTxts1.setText(titles1);
        }
        if (!TextUtils.isEmpty(titles2)) {
            titleTxts2.setText(titles2);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel reports false and always dismisses, even when no listener is set.
        if (v.getId() == R.id.cancels) {
            if (listener != null) {
                listener.onClick(this, false);
            }
            this.dismiss();
        }
        // Submit reports true but does not dismiss, so the listener must do it; with no listener,
        // a submit tap does nothing.
        if (v.getId() == R.id.submits) {
            if (listener != null) {
                listener.onClick(this, true);
            }
        }
    }

    /**
     * Receives the dialog and whether submit (true) or cancel (false) was tapped.
     */
    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
