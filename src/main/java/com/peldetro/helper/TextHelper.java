package com.peldetro.helper;

import com.peldetro.R;

public class TextHelper {

    /**
     * Checks a name (or other text) typed by the user before it is sent. Returns 0 when it may be
     * sent, otherwise the string resource of the message to show: empty text, or text holding
     * control characters or emoji and other characters outside the basic plane, which the cloud
     * cannot store.
     */
    public static int checkNameLegal(String name) {
        // Whitespace-only text counts as empty.
        if (name == null || name.trim().isEmpty()) {
            return R.string.notNull;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Characters outside the basic plane show up in a Java string as surrogate halves.
            // OTHER_SYMBOL also catches emoji-like symbols inside the plane.
            if (Character.isISOControl(c) || Character.isSurrogate(c)
                    || Character.getType(c) == Character.OTHER_SYMBOL) {
                return R.string.SubmitParamError;
            }
        }
        // 0 is never a valid resource id, so callers can test against it.
        return 0;
    }
}
