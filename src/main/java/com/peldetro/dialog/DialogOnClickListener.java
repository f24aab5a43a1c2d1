package com.peldetro.dialog;

import android.content.DialogInterface;
import android.content.Intent;

import com.peldetro.data.EnumEvent;
import com.peldetro.data.ShareMeInfo;
import com.peldetro.helper.Lg;
import com.peldetro.http.HttpUtil;
import com.peldetro.widget.MySampleDate;
import com.peldetro.widget.SysApp;

import java.util.HashMap;

/**
 * Handles the accept or reject buttons of a share-to-me dialog by sending a PUT for the share
 * state ID and then broadcasting a refresh.
 */
public class DialogOnClickListener implements DialogInterface.OnClickListener {
    public DialogOnClickListener(ShareMeInfo aShareMeInfo, HttpUtil.OnHttpCallback aCallback) {
        nShareMeInfo = aShareMeInfo;
        callback = aCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Lg.i(TAG, "分享给我对话框，which :" + which);
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:// 拒绝
                // The shared HttpUtil instance gets this callback set before the request so the
                // response is reported to it.
                HttpUtil rhttpUtil = HttpUtil.getI();
                rhttpUtil.setEntireCallback(callback);
                rhttpUtil.Put("devices/share/check/" + nShareMeInfo.getSharedStateId() + "/reject",
                        new HashMap<String, String>(), EnumEvent.RefuseShareMe.getEventCode(), MySampleDate.get().getToKen());

                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case DialogInterface.BUTTON_POSITIVE:// 接受
                HttpUtil ahttpUtil = HttpUtil.getI();
                ahttpUtil.setEntireCallback(callback);
                ahttpUtil.Put("devices/share/check/" + nShareMeInfo.getSharedStateId() + "/accept",
                        new HashMap<String, String>(), EnumEvent.AcceptShareMe.getEventCode(), MySampleDate.get().getToKen());

                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            default:
                break;
        }
        // Blocks the calling thread, normally the UI thread, for one second before broadcasting.
        // Other button values skip the request but still reach this sleep and broadcast.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The action string must match the one the receiver registers for, or the share list will
        // not refresh.
        Intent RefreshIntent = new Intent("com.peldetro.sub_activity.myshare.ShareActivity.RefreshBroadcastReceiver.refresh");
        SysApp.context.sendBroadcast(RefreshIntent);
    }

    private ShareMeInfo nShareMeInfo;
    private HttpUtil.OnHttpCallback callback;

    private String TAG = getClass().getSimpleName();
}
