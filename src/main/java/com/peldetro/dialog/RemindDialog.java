/*
 * Builds a near-full-width reminder dialog whose body the caller supplies. create() inflates the
 * frame, asks the OnSetViewListener for a view and places it in the scrolling area, wires the
 * close image to cancel, and sets the title text only if setTitle was given one.
 */
package com.peldetro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peldetro.R;
import com.ralsanix.ComBase;

public class RemindDialog extends Dialog {

    public RemindDialog(Context context) {
        super(context);
    }

    public RemindDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RemindDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {

        private Context context;
        private OnSetViewListener viewListener;
        private RemindDialog dialog;

        public Builder(Context context,OnSetViewListener onSetViewListener) {
            this.context = context;
            this.viewListener = onSetViewListener;
        }

        /**
         * Left null unless setTitle is called, in which case create() keeps whatever title the
         * layout itself shows.
         */
        private String titleString = null;
        public Builder setTitle(String text){
            this.titleString = text;
            return this;
        }

        public RemindDialog create() {
            dialog = new RemindDialog(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dialog_remind, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // ScrollView accepts a single direct child, so the view from onSetView must be the
            // only one added here.
            ScrollView viewGroup = (ScrollView) layout.findViewById(R.id.layout);

            // onSetView runs once per create() and receives the dialog before it is shown, so the
            // body can wire its own buttons to dismiss it.
            viewGroup.addView(viewListener.onSetView(inflater, viewGroup, dialog));
            ImageView close = (ImageView) layout.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel rather than dismiss, so any OnCancelListener on the dialog runs
                    // before it is dismissed.
                    dialog.cancel();
                }
            });

            if (titleString != null){
                TextView title = (TextView)layout.findViewById(R.id.title_string);
                title.setText(titleString);
            }
            dialog.setContentView(layout);

            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Width is set to 99% of the stored screen width.
            lp.width = (int)(ComBase.SCREEN_WIDTH * 0.99);
            dialogWindow.setAttributes(lp);
            return dialog;
        }

    }

    /**
     * The returned view must not already have a parent, since create() adds it to viewGroup;
     * inflate with attachToRoot false when passing viewGroup for layout parameters.
     */
    public interface OnSetViewListener extends DialogInterface.OnClickListener {
        View onSetView(LayoutInflater inflater, ViewGroup viewGroup, RemindDialog dialog);
    }
}
