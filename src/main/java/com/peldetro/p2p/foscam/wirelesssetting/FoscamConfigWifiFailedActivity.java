/*
 * Shown after WiFi setup has failed, this screen offers three ways on. The up button and the
 * confirm button both return to the connection-type choice. One underlined link opens the manual
 * WiFi configuration screen, and the other opens the device reset reminder. A single click
 * listener dispatches on view id to one of three go methods; each starts the next screen and
 * finishes this one, so the failure screen does not stay on the back stack. The back key takes the
 * same route as the up button.
 */
package com.peldetro.p2p.foscam.wirelesssetting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.peldetro.R;
import com.ralsanix.OnClickNoDoubleListener;

/**
 * 配置 WiFi 失败页面
 */
public class FoscamConfigWifiFailedActivity extends Activity {

    private static final String TAG = "FoscamConfigWifiFailedActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_add_p2p);

        initViews();
    }

    private void initViews() {
        // One listener serves all four clickable views. The up button and the confirm (retry)
        // button share a branch, so both lead back to the connection-type screen.
        OnClickNoDoubleListener onClickNoDoubleListener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View view) {
               switch (view.getId()){
                   case R.id.customizedActionbarUpback:
                   case R.id.p2p_foscam_guide_confirm:
                       goBeginningUI();
                       break;
                   case R.id.guide_btn6:
                       goWifiConfigureUI();
                       break;
                   case R.id.guide_btn7:
                       goResetRemindUI();
                       break;
               }
            }
        };

        //  返回
        findViewById(R.id.customizedActionbarUpback).setOnClickListener(onClickNoDoubleListener);
        // actionbar title
        TextView tvActionbarTitle = (TextView) findViewById(R.id.customizedActionbarTitle);
        tvActionbarTitle.setText(getResources().getString(R.string.Foscam_WiFi_Configuration_Failure));

        //  重试
        findViewById(R.id.p2p_foscam_guide_confirm).setOnClickListener(onClickNoDoubleListener);
        //  参考手册配网
        TextView refer_manual_wifi = (TextView) findViewById(R.id.guide_btn6);
        refer_manual_wifi.setOnClickListener(onClickNoDoubleListener);
        // The listener is attached before the text is restyled. setTextViewUnderLine only replaces
        // the text on the same view, so the click listener stays in place.
        setTextViewUnderLine(refer_manual_wifi);
        //  重置设备
        TextView reset_device = (TextView) findViewById(R.id.guide_btn7);
        reset_device.setOnClickListener(onClickNoDoubleListener);
        setTextViewUnderLine(reset_device);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled like the up button: the connection-type screen is started and this
        // activity is finished before the key result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBeginningUI();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回连接方式选择页面
     */
    private void goBeginningUI() {
        // Each go method starts its target and then calls finish, so pressing back on the next
        // screen does not return here.
        Intent intent = new Intent(FoscamConfigWifiFailedActivity.this, FoscamConnectionTypeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 参考手册配网页面
     */
    private void goWifiConfigureUI() {
        Intent intent = new Intent(FoscamConfigWifiFailedActivity.this, FoscamConfigWifiActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 恢复出厂设置
     */
    private void goResetRemindUI() {
        Intent intent = new Intent(FoscamConfigWifiFailedActivity.this, FoscamResetDeviceRemindActivity.class);
        startActivity(intent);
        finish();
    }

    private void setTextViewUnderLine(TextView view) {
        if (view == null) {
            return;
        }
        // The text is trimmed before spanning, so the span covers exactly the visible words; for "
        // Reset " the new text is "Reset" and the span runs from 0 to 5.
        String text = view.getText().toString().trim();

        SpannableString spannableString = new SpannableString(text);
        // The span exists only to draw the text red and underlined. Its onClick does nothing, and
        // navigation comes from the click listener set on the view in initViews.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.RED);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
            }
        };

        spannableString.setSpan(clickableSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A transparent highlight colour stops LinkMovementMethod from painting a pressed
        // background over the span.
        view.setHighlightColor(Color.TRANSPARENT);
        view.setText(spannableString);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
