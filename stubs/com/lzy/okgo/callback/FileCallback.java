/*
 * Stand-in for OkGo's FileCallback (not the real library): saves a response body as destDir/fileName
 * and reports progress, success and errors on the Android main thread.
 */
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;

public abstract class FileCallback implements Callback {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final File file;

    public FileCallback(String destDir, String fileName) {
        file = new File(destDir, fileName);
    }

    public abstract void onSuccess(Response<File> response);

    public void onError(Response<File> response) {
    }

    public void downloadProgress(Progress progress) {
    }

    @Override
    public void onFailure(Call call, IOException e) {
        main.post(() -> onError(new Response<>(null, e)));
    }

    @Override
    public void onResponse(Call call, okhttp3.Response response) {
        try (okhttp3.Response r = response) {
            if (!r.isSuccessful()) {
                throw new IOException("HTTP " + r.code());
            }
            long total = r.body().contentLength();
            file.getParentFile().mkdirs();
            try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    Progress p = new Progress(done += n, total);
                    // Each 8 KB chunk posts its own progress update here, while OkGo throttles
                    // progress callbacks to its refresh interval, 300 ms by default.
                    main.post(() -> downloadProgress(p));
                }
            }
            main.post(() -> onSuccess(new Response<>(file, null)));
        } catch (IOException e) {
            file.delete();
            main.post(() -> onError(new Response<>(null, e)));
        }
    }
}
