/* Stand-in for OkGo's Progress (not the real library): bytes received so far of a download. */
package com.lzy.okgo.model;

public class Progress {

    public final long currentSize;
    /** -1 when the server does not say. */
    public final long totalSize;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }
}
