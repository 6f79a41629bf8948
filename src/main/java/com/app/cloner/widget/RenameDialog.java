/*
 * Shows a dialog with a text field and cancel/confirm buttons. Confirming trims the entered text,
 * closes the dialog and passes the text to the registered listener. The field reference is set in
 * assembleChildView, so that must run before confirm is pressed.
 */
package com.app.cloner.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.ixdarex.android.R;
import com.ixdarex.android.widget.BaseDialog;

public class RenameDialog extends BaseDialog {
    private EditText mInputView;

    private RenameListener mListener;
    
    public RenameDialog(Context ctx) {
        super(ctx);
        setTitleText("Please enter a name");
        setContainer(R.layout.dlg_rename);
        setLeftButton(R.string.cancel, -1, view -> dismiss());
        setRightButton(R.string.sure, -1, view -> {
            String inputName = mInputView.getText().toString().trim();
            dismiss();

            // With no listener set, confirming only closes the dialog and the typed text is
            // dropped.
            if (mListener != null) {
                mListener.onSaved(inputName);
            }
        });
    }

    @Override
    public void assembleChildView(View container) {
        mInputView = container.findViewById(R.id.input_name);
    }

    public void setListener(RenameListener listener) {
        mListener = listener;
    }

    public interface RenameListener {
        void onSaved(String name);
    }
}
