/*
 * Confirms leaving a subscription by configuring BaseDialog in the constructor with a title, a
 * child layout, a message and two buttons. The left button only dismisses. The right one dismisses
 * and then calls the ExitListener if one is set, so setListener must be called before that tap.
 */
package com.ixdarex.android.widget;

import android.content.Context;
import android.view.View;

import com.ixdarex.android.R;

public class ExitPayDialog extends BaseDialog {

    private ExitListener mListener;

    public ExitPayDialog(Context context) {
        super(context);

        setTitleText("Prompt");

        setContainer(R.layout.dlg_exitpay);

        setContentText("Exiting the subscription will not continue to use the multi-open feature,are you sure to quit?");

        setLeftButton(R.string.look_again, -1, view -> dismiss());

        setRightButton(R.string.confirm_exit, -1, view -> {
            dismiss();
            if (mListener != null) {
                mListener.onExited();
            }
        });
    }

    @Override
    public void assembleChildView(View view) {
    }

    public void setListener(ExitListener l) {
        mListener = l;
    }

    public interface ExitListener {
        void onExited();
    }
}
