/* Stand-in for LessCode's ToastLess (not the real library): a short Toast in the app's context. */
package com.jayfeng.lesscode.core;

import android.content.Context;
import android.widget.Toast;

public class ToastLess {

    private static Context context;

    /** Call once from Application.onCreate. */
    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static void $(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
