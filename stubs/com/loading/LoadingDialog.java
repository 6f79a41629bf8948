/* Stand-in for the loading library's LoadingDialog (not the real library): a spinner with an optional message. */
package com.loading;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

    private final TextView message;

    private LoadingDialog(Builder b) {
        super(b.context);
        LinearLayout root = new LinearLayout(b.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int pad = (int) (24 * b.context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(b.context));
        message = new TextView(b.context);
        message.setText(b.message);
        message.setVisibility(b.showMessage ? View.VISIBLE : View.GONE);
        root.addView(message);
        setContentView(root);
        setCancelable(b.cancelable);
        setCanceledOnTouchOutside(b.cancelOutside);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void show(String text) {
        setMessage(text);
        show();
    }

    public static class Builder {
        private final Context context;
        private boolean cancelable = true;
        private boolean cancelOutside;
        private boolean showMessage = true;
        private String message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setShowMessage(boolean showMessage) {
            this.showMessage = showMessage;
            return this;
        }

        public LoadingDialog create() {
            return new LoadingDialog(this);
        }
    }
}
