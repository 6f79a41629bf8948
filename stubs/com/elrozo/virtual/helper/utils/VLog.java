// Stand-in for the virtual-space engine's VLog (not the real engine).
package com.elrozo.virtual.helper.utils;

import android.util.Log;

public class VLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
