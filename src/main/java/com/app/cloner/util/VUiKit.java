package com.app.cloner.util;

import org.jdeferred.android.AndroidDeferredManager;

/**
 * Runs work off the main thread; done callbacks come back on it.
 */
public class VUiKit {
    /**
     * One manager shared by all callers.
     */
    private static final AndroidDeferredManager DEFERRED_MANAGER = new AndroidDeferredManager();

    public static AndroidDeferredManager defer() {
        return DEFERRED_MANAGER;
    }
}
