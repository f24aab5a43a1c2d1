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
 * state ID and, once its reply is in, broadcasting a refresh.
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
                // The HttpUtil instance gets the reply callback set before the request so the
                // response is reported to it.
                HttpUtil rhttpUtil = HttpUtil.getI();
                rhttpUtil.setEntireCallback(refreshAfterReply);
                rhttpUtil.Put("devices/share/check/" + nShareMeInfo.getSharedStateId() + "/reject",
                        new HashMap<String, String>(), EnumEvent.RefuseShareMe.getEventCode(), MySampleDate.get().getToKen());

                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case DialogInterface.BUTTON_POSITIVE:// 接受
                HttpUtil ahttpUtil = HttpUtil.getI();
                ahttpUtil.setEntireCallback(refreshAfterReply);
                ahttpUtil.Put("devices/share/check/" + nShareMeInfo.getSharedStateId() + "/accept",
                        new HashMap<String, String>(), EnumEvent.AcceptShareMe.getEventCode(), MySampleDate.get().getToKen());

                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hands the reply on to the caller's callback, then has the share list refresh, so the list
     * is read after the server has taken the answer.
     */
    private final HttpUtil.OnHttpCallback refreshAfterReply = new HttpUtil.OnHttpCallback() {
        @Override
        public void onSuccess(int responseCode, String reponseVar, int eventCode) {
            callback.onSuccess(responseCode, reponseVar, eventCode);
            refreshShareList();
        }

        @Override
        public void onError(int responseCode, String responseVar, int eventCode) {
            callback.onError(responseCode, responseVar, eventCode);
            refreshShareList();
        }
    };

    private void refreshShareList() {
        // The action string must match the one the receiver registers for, or the share list will
        // not refresh.
        Intent RefreshIntent = new Intent("com.peldetro.sub_activity.myshare.ShareActivity.RefreshBroadcastReceiver.refresh");
        SysApp.context.sendBroadcast(RefreshIntent);
    }

    private ShareMeInfo nShareMeInfo;
    private HttpUtil.OnHttpCallback callback;

    private String TAG = getClass().getSimpleName();
}
