/*
 * A Dialog whose title, message and two button labels with their listeners are stored by chained
 * setters. create() then inflates the layout, sets the window to 70% of the screen width, copies
 * the stored text into the views and routes both buttons to onClick. onClick calls the matching
 * listener and then dismisses the dialog. Setters must run before create(), because create() reads
 * the fields only once and later setter calls change nothing on screen.
 */
package com.peldetro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.peldetro.R;

/**
 * 通用dialog对话框
 *
 */

public class SimpleDialog extends Dialog implements View.OnClickListener {
    private static String TAG = "SimpleDialog";
    private Context mContext;
    private String mTitle;
    private String mContent;
    private String mConfirmText;
    private String mCancelText;
    /**
     * Either listener may stay null; onClick then skips the callback but still dismisses the
     * dialog.
     */
    private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;

    /**
     * Private, so instances come only from bulid, which lets callers chain setters straight off
     * the returned object.
     */
    private SimpleDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    public static SimpleDialog bulid(Context context, int themeResId) {
        return new SimpleDialog(context, themeResId);
    }

    public SimpleDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public SimpleDialog setContent(String content) {
        mContent = content;
        return this;
    }

    public SimpleDialog setPositiveButton(String text, DialogInterface.OnClickListener dialogInterface) {
        mConfirmText = text;
        positiveButtonClickListener = dialogInterface;
        return this;
    }

    public SimpleDialog setNegativeButton(String text, DialogInterface.OnClickListener dialogInterface) {
        mCancelText = text;
        negativeButtonClickListener = dialogInterface;
        return this;
    }

    @Override
    public void create() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_simpe, null);
        setContentView(contentView);

        // 设置window属性
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Integer math multiplies before dividing to keep precision, e.g. a 1080 px wide screen
        // gives 1080 * 7 / 10 = 756 px.
        lp.width = mContext.getResources().getDisplayMetrics().widthPixels * 7 / 10;
        window.setAttributes(lp);

        TextView titleText = (TextView) findViewById(R.id.dialogSimper_title);
        titleText.setText(mTitle);
        TextView contentText = (TextView) findViewById(R.id.dialogSimper_content);
        contentText.setText(mContent);
        TextView confirmButton = (TextView) findViewById(R.id.dialogSimper_confirm);
        TextView cancelButton = (TextView) findViewById(R.id.dialogSimper_cancel);
        confirmButton.setText(mConfirmText);
        cancelButton.setText(mCancelText);

        // Both buttons share this dialog as their listener, and onClick tells them apart by view
        // id.
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialogSimper_confirm:
                if (positiveButtonClickListener != null) {
                    // The callback gets this dialog and the standard BUTTON_POSITIVE constant,
                    // following the DialogInterface convention.
                    positiveButtonClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                }
                // The check avoids a second dismiss when the listener has already closed the
                // dialog.
                if (isShowing()){
                    dismiss();
                }
                break;
            case R.id.dialogSimper_cancel:
                if (negativeButtonClickListener != null) {
                    negativeButtonClickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }
                if (isShowing()){
                    dismiss();
                }
                break;
        }
    }
}
