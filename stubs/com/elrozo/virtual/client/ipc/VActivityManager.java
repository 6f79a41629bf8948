// Stand-in for the virtual-space engine's VActivityManager (not the real engine): launches a clone
// by starting the device app's launch intent.
package com.elrozo.virtual.client.ipc;

import android.content.Intent;

import com.elrozo.virtual.client.core.VirtualCore;

public class VActivityManager {

    private static final VActivityManager sInstance = new VActivityManager();

    public static VActivityManager get() {
        return sInstance;
    }

    /** False when the clone is not installed for userId or the app has no launch intent. */
    public boolean launchApp(int userId, String pkg) {
        Intent intent = VirtualCore.get().getLaunchIntent(pkg, userId);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VirtualCore.get().getContext().startActivity(intent);
        return true;
    }
}
