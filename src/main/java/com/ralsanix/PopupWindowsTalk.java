/*
 * A popup for voice talk whose title follows the talk state held by the EzVideoControl singleton.
 * The constructor inflates voice_talk, sizes the window to the full display width and 400 pixels
 * high, and makes it focusable and closable by outside touches. initialActivity then wires both
 * buttons to onClick and sets the title from the current state. Each click re-reads the
 * controller's state, works out the next state and passes it to OnTalkClickListener. The popup
 * never changes the controller itself, so the next toggle starts from whatever the controller
 * reports at that time.
 */
package com.ralsanix;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.control.EzVideoControl;
import com.peldetro.helper.Lg;

/**
 * 萤石对讲
 */
public class PopupWindowsTalk extends PopupWindow implements View.OnClickListener {

    private String TAG = PopupWindowsTalk.class.getSimpleName();

    private OnTalkClickListener listener;

    private View view;

    private TextView tvTitle;

    private EzVideoControl.State mTalkState;

    public PopupWindowsTalk(final Activity context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = inflater.inflate(R.layout.voice_talk, null);
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置PopupWindow的View
        this.setContentView(view);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(w);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(400);
        // 设置PopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.update();

        this.setOutsideTouchable(true);
        // 设置PopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.Animation_AppCompat_Dialog);

        initialActivity();
    }

    private void initialActivity() {
        tvTitle = (TextView) view.findViewById(R.id.voidTalk_tvTalkText);
        view.findViewById(R.id.voidTalk_ivCloseBt).setOnClickListener(this);
        view.findViewById(R.id.voidTalk_ivTalkBt).setOnClickListener(this);
        //获取当前对讲状态
        mTalkState = EzVideoControl.getI().getVoiceTalkState();
        Lg.i(TAG, " initial Activity talk state :" + mTalkState.name());
        // START leaves the title text from the layout; OPEN shows the talking text and CLOSE the
        // start-talk text.
        switch (mTalkState) {
            case START:
                break;
            case OPEN:
                tvTitle.setText(view.getResources().getString(R.string.Talking));
                break;
            case CLOSE:
                tvTitle.setText(view.getResources().getString(R.string.StartTalk));
                break;
            default:
                break;
        }
    }

    //点击对讲按钮
    public void doClick() {
        // Passes the talk button view to onClick, so a call from code goes through the same
        // preview check and state change as a tap.
        this.onClick(view.findViewById(R.id.voidTalk_ivTalkBt));
    }

    @Override
    public void onClick(View v) {
        mTalkState = EzVideoControl.getI().getVoiceTalkState();
        // Every click, close included, is ignored unless the controller's preview state is 3; the
        // talk state has already been refreshed at this point.
        if (EzVideoControl.getI().getPreviewState() != 3) {
            return;
        }
        Lg.i(TAG, "当前对讲状态 :" + mTalkState.name());
        switch (v.getId()) {
            case R.id.voidTalk_ivCloseBt:
                listener.onTalkClickListener(EzVideoControl.State.CLOSE);
                dismiss();
                break;
            case R.id.voidTalk_ivTalkBt:
                if (listener == null) return;
                // Works out the next state from the current one: START and CLOSE both go to OPEN
                // with the talking title, and OPEN goes to CLOSE with the over-talk title. Any
                // other state is passed on unchanged and the title is left as it is.
                switch (mTalkState) {
                    case START:
                        tvTitle.setText(view.getResources().getString(R.string.Talking));
                        mTalkState = EzVideoControl.State.OPEN;
                        break;
                    case OPEN:
                        tvTitle.setText(view.getResources().getString(R.string.OverTalk));
                        mTalkState = EzVideoControl.State.CLOSE;
                        break;
                    case CLOSE:
                        tvTitle.setText(view.getResources().getString(R.string.Talking));
                        mTalkState = EzVideoControl.State.OPEN;
                        break;

                }
                // The listener receives the computed next state; mTalkState is read from the
                // controller again on the next click, so this value is not kept.
                listener.onTalkClickListener(mTalkState);
                break;
            default:
                break;
        }

    }

    public void setTitle(String text) {
        tvTitle.setText(text);
    }

    public void setOnTalkClickListener(OnTalkClickListener listener) {
        this.listener = listener;
    }

    public interface OnTalkClickListener {
        void onTalkClickListener(EzVideoControl.State state);
    }

}
