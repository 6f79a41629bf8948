/*
 * A pass-through screen: launch() puts a package name and a user id into the intent extras, and
 * onCreate reads them back, asks the virtual-space engine to start that package for that user,
 * then finishes at once.
 */
package com.app.cloner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.elrozo.virtual.client.ipc.VActivityManager;

/**
 * Opens a clone through the virtual-space engine and closes.
 */
public class LoadingActivity extends AppCompatActivity {
    private static final String PKG_NAME = "pkg";
    private static final String USER_ID = "userId";

    public static void launch(Activity activity, String packageName, int userId) {
        Intent intent = new Intent(activity, LoadingActivity.class);
        intent.putExtra(PKG_NAME, packageName);
        intent.putExtra(USER_ID, userId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packageName = getIntent().getStringExtra(PKG_NAME);
        // If the intent has no user id extra, user 0 is used.
        int userId = getIntent().getIntExtra(USER_ID, 0);
        VActivityManager.get().launchApp(userId, packageName);
        finish();
    }
}
