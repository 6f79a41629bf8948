/* Stand-in for LessCode's LogLess (not the real library): short calls to android.util.Log. */
package com.jayfeng.lesscode.core;

import android.util.Log;

public class LogLess {
    public static void $i(String msg) {
        Log.i("LogLess", msg);
    }
}
