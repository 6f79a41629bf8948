/* Stand-in for the RxPermissions library (not the real library): reports on RxJava 1 whether permissions are granted. */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import rx.Observable;

public class RxPermissions {

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Emits true when every permission is granted to the app, else false. */
    public Observable<Boolean> request(String... permissions) {
        // Never prompts the user, unlike the real library.
        return Observable.fromCallable(() -> {
            for (String p : permissions) {
                if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        });
    }
}
