/*
 * Echoes each message to logcat and, once logDir is set, appends it with a local timestamp as one
 * line of log.txt. Because d is static synchronized, concurrent callers write whole lines one
 * after another.
 */
package com.ixdarex.android.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the app's log file log.txt in logDir, the file that feedback uploads.
 */
public class SLog {
    public static String logDir;

    public static synchronized void d(String msg) {
        Log.d("SLog", msg);
        // Until logDir is assigned, messages go only to logcat and no file or folder is made.
        if (logDir == null) {
            return;
        }
        File dir = new File(logDir);
        dir.mkdirs();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // The true flag appends, so the file keeps growing across calls. A write failure is logged
        // here, not thrown to the caller.
        try (FileWriter writer = new FileWriter(new File(dir, "log.txt"), true)) {
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            Log.e("SLog", "write log failed", e);
        }
    }
}
