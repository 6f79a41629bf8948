/* Stand-in for the loading library's CustomLoadingView (not the real library): hidden, loading or tap-to-retry error. */
package com.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CustomLoadingView extends FrameLayout {

    public interface OnLoadingListener {
        void onRetry(View v);
    }

    private final ProgressBar progress;
    private final TextView error;
    private OnLoadingListener listener;

    public CustomLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = new ProgressBar(context);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        error = new TextView(context);
        error.setGravity(Gravity.CENTER);
        error.setText("Failed to load, tap to retry");
        error.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRetry(v);
            }
        });
        addView(error, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setType(0);
    }

    public void setLoadingListener(OnLoadingListener listener) {
        this.listener = listener;
    }

    /** 0 hidden, 1 loading, 2 error with tap to retry. */
    public void setType(int type) {
        setVisibility(type == 0 ? GONE : VISIBLE);
        progress.setVisibility(type == 1 ? VISIBLE : GONE);
        error.setVisibility(type == 2 ? VISIBLE : GONE);
    }
}
