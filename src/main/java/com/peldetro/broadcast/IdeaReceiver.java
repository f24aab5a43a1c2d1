/*
 * Receives broadcasts with the action ShareMe_Action and shows a dialog for each one. The dialog
 * actually shown is a plain AlertDialog. A second showShareMeDialog overload takes a Bundle, reads
 * a ShareMeInfo from it and builds a SimpleDialog with accept and refuse buttons. Both of those
 * buttons use a DialogOnClickListener, which keeps the ShareMeInfo and logs the button index.
 */
package com.peldetro.broadcast;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.peldetro.R;
import com.peldetro.data.ShareMeInfo;
import com.peldetro.dialog.SimpleDialog;
import com.peldetro.helper.Lg;

public class IdeaReceiver extends BroadcastReceiver{

    public static final String ShareMe_Action="com.Action.ShareMeAction";//分享信息的广播标志

    private static final String TAG="IdeaReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Lg.i(TAG, "收到来自 :" + action);
        Bundle extras=intent.getExtras();
        // The constant comes first, so a null action gives false here instead of throwing.
        if(ShareMe_Action.equals(action)) {
            showShareMeDialog(context);
        }

    }


    /***
     * 弹出分享信息对话框，让用户选择接受或拒绝
     */
    private void showShareMeDialog(Context context,Bundle bundle){
         // A missing bundle or a missing "ShareMeInfo" entry ends the method without showing
         // anything.
         if(bundle==null){
             return;
         }
         ShareMeInfo shareMeInfo=(ShareMeInfo)bundle.getSerializable("ShareMeInfo");
         if(shareMeInfo==null){
             return;
         }
         // The same listener class handles both buttons, so onClick can only tell accept from
         // refuse by its which argument.
         SimpleDialog dialog=SimpleDialog.bulid(context,R.style.SimpleDialog)
                 .setTitle(context.getString(R.string.ShareTip))
                 .setContent(context.getString(R.string.IsReceive))
                 .setPositiveButton(context.getString(R.string.Accept),new DialogOnClickListener(shareMeInfo))
                 .setNegativeButton(context.getString(R.string.Refuse),new DialogOnClickListener(shareMeInfo));
        // create() is called before show().
        dialog.create();
        dialog.show();
    }



    private void showShareMeDialog(Context context) {
        new AlertDialog.Builder(context).setTitle("tesss")
                .create().show() ;
    }

    /**
     * Inner class, so it can use the outer TAG when logging.
     */
    private class DialogOnClickListener implements DialogInterface.OnClickListener{

        private ShareMeInfo nShareMeInfo;

        public DialogOnClickListener(ShareMeInfo shareMeInfo){
            this.nShareMeInfo=shareMeInfo;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Lg.i(TAG, "分享给我对话框，which :" + which);
        }
    }


}
