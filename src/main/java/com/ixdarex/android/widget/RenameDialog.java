/*
 * Asks for a name in a BaseDialog whose child layout holds an EditText, which assembleChildView
 * finds while the dialog is created. The confirm button trims the input and then either shows a
 * warning toast and stays open, or dismisses and passes the name to the RenameListener.
 */
package com.ixdarex.android.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixdarex.android.R;
import com.ixdarex.android.util.Utils;

public class RenameDialog extends BaseDialog {

    private RenameListener mListener;

    private EditText mInputView;

    public RenameDialog(Context context) {
        super(context);

        setTitleText("Please enter a name");

        setContainer(R.layout.dlg_rename);

        setLeftButton(R.string.cancel, -1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setRightButton(R.string.sure, -1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = mInputView.getText().toString().trim();
                // The toast and early return happen only for a non-empty name for which
                // isConSpeCharacters returns false. An empty name goes straight to onSaved as "".
                if (!Utils.isConSpeCharacters(name)&&!TextUtils.isEmpty(name)) {
                    Utils.showToast(context,"注意APP名称不能包含特殊字符！");
                    return;
                }
                dismiss();
                if (mListener != null) {
                    mListener.onSaved(name);
                }
            }
        });
    }

    @Override
    public void assembleChildView(View view) {
        mInputView = (EditText) view.findViewById(R.id.input_name);
    }

    public void setListener(RenameListener l) {
        mListener = l;
    }

    public interface RenameListener {
        void onSaved(String name);
    }
}
