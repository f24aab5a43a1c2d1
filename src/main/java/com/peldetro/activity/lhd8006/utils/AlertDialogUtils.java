/*
 * Shows three Android dialogs for naming, managing and renaming a partition, and forwards each
 * button press to one static onDialogClick listener. The listener, the last name dialog and its
 * EditText are static fields shared by all calls. So setOnDialogClick must run before any button
 * is pressed, and a later dialog replaces the stored one. The name and rename dialogs inflate the
 * same layout. They read the text field with id editext and trim its contents before passing them
 * on.
 */
package com.peldetro.activity.lhd8006.utils;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.EditText;

import com.peldetro.R;

public class AlertDialogUtils {

    /**
     * Holds the dialog from the latest showDialog or showDialogs call, and dismissDialog acts only
     * on this one.
     */
    private static AlertDialog alertDialog;
    /**
     * Set by showDialog only when its confirm button is pressed, and by showDialogs right after
     * show, so the rename confirm reads the field that was filled with the old name.
     */
    private static EditText editText;
    /**
     * One listener serves all dialogs, and each click reads this field when it happens, so a later
     * setOnDialogClick also redirects dialogs already on screen.
     */
    private static onDialogClick onDialogClick;

    public static void setOnDialogClick(AlertDialogUtils.onDialogClick onDialogClick) {
        AlertDialogUtils.onDialogClick = onDialogClick;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void showDialog(Context context) {
        // Cancelling is turned off, so the dialog closes only through its two buttons, and each of
        // them reports to the listener.
        alertDialog = new AlertDialog.Builder(context).setTitle("命名新分区").setView(R.layout.module_activity_lhd8006_home_name).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Looked up at click time, when the layout given to setView has been inflated into
                // the shown dialog.
                editText = (EditText) alertDialog.findViewById(R.id.editext);
                onDialogClick.onDetermineClick(editText.getText().toString().trim());
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDialogClick.onCannelClick();
            }
        }).create();
        alertDialog.show();
    }


    /**
     * Builds a local support-library dialog that is not stored in alertDialog, and passes the
     * given position unchanged to delete or rename.
     */
    public static void showThereDialog(Context context, final int positon) {
        android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(context)
                .setTitle(R.string.lhd8006_delete_partition)
                .setMessage(R.string.lhd8006_do_you_delete_the_partition)
                .setNegativeButton(R.string.lhd8006_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
						onDialogClick.onCannelClick();
                    }
                })
                .setPositiveButton(R.string.lhd8006_determine, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /**
                         * 删除分区
                         */
                        onDialogClick.onDeleteClick(positon);
                    }
                })
                .setNeutralButton(R.string.lhd8006_rename, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       onDialogClick.onRenameClick(positon);
                    }
                })
                .create();
        alertDialog.show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void showDialogs(Context context, String yeasNames, final int positon) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("重命名").setView(R.layout.module_activity_lhd8006_home_name).setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDialogClick.onRenameYeasClick(editText.getText().toString().trim(), positon);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDialogClick.onCannelClick();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
        // Looked up after show, once the layout is inflated, and prefilled with the current name
        // so the user edits it instead of typing it anew.
        editText = (EditText) alertDialog.findViewById(R.id.editext);
        editText.setText(yeasNames);
    }

    /**
     * This closes only the dialog stored by showDialog or showDialogs, if either has run.
     */
    public static void dismissDialog() {
        if (alertDialog != null) alertDialog.dismiss();
    }

    /**
     * onDetermineClick gets the trimmed new name, onDeleteClick and onRenameClick get the position
     * given to showThereDialog, and onRenameYeasClick gets the trimmed edited name with the
     * position given to showDialogs.
     */
    public interface onDialogClick {
        void onDetermineClick(String yeasName);

        void onCannelClick();

        void onDeleteClick(int partitionPostion);

        void onRenameClick(int parttitonPositon);

        void onRenameYeasClick(String yeasName, int parttitonPositon);
    }
}
