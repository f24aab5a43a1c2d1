package com.peldetro.util;

import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;

import com.peldetro.R;

/**
 * Shows or hides a password field, keeping the cursor at the end, and sets its eye icon.
 */
public class PasswordUtil {

    public void passwordVisibleSwitch(boolean visible, EditText editText) {
        // TYPE_CLASS_TEXT is needed as well; a variation alone does not make a text field.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | (visible
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        // Puts the cursor back at the end after the input type change.
        editText.setSelection(editText.getText().length());
    }

    public void passwordVisibleSwitch(boolean visible, EditText editText, ImageView icon) {
        passwordVisibleSwitch(visible, editText);
        icon.setImageResource(visible ? R.mipmap.add_show_pw : R.mipmap.add_show_pw_dis);
    }
}
