/* Stand-in for the loading library's LoadingView (not the real library): a plain spinner for layouts. */
package com.loading.mview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class LoadingView extends ProgressBar {
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
