package com.ixdarex.android.util;

import android.content.Context;

public class Utils {

    public static boolean isFastClick() {
        return UtilTool.isFastClick();
    }

    public static void showToast(Context context, String msg) {
        UtilTool.showToast(context, msg);
    }

    /**
     * True when the text holds only letters, digits, spaces, '-' and '_'.
     */
    public static boolean isConSpeCharacters(String text) {
        // Empty text matches; letters and digits of any script count.
        return text.matches("[\\p{L}\\p{N} _-]*");
    }
}
