/*
 * Builds a fixed-layout dialog from values collected by chainable setters: a title, content text,
 * an optional inflated child layout, and up to two buttons, each with text, background, color and
 * click listener. The setters only store fields. onCreate runs when the dialog is first created or
 * shown, and reads those fields once to fill or hide each view and to size the window as a
 * centered 280-dip-wide box. Setters must therefore be called before the first show, because
 * values changed afterwards do not reach the views. Subclasses configure the dialog in their
 * constructor and override assembleChildView to reach views inside the child layout.
 */
package com.ixdarex.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdarex.android.R;
import com.ixdarex.android.util.UtilTool;

public class BaseDialog extends Dialog {


    private int mRightTextColor;
    private int mLeftTextColor;

    private TextView mTitleView;
    private TextView mContentView;
    private FrameLayout mContainer;
    private LinearLayout mBtnContainer;
    private TextView mLeftBtn;
    private TextView mRightBtn;

    private CharSequence mTitleText = null;
    private CharSequence mContentText = null;

    /**
     * -1 means there is no child layout, and onCreate then hides the container.
     */
    private int mContainerLayoutId = -1;

    /**
     * These are the default button backgrounds; setLeftButton and setRightButton replace them
     * unless they are passed -1.
     */
    private int mLeftBgResId = R.drawable.selector_dlg_left_btn;
    private int mRightBgResId = R.drawable.selector_dlg_right_btn;
    private CharSequence mLeftText = null;
    private CharSequence mRightText = null;

    private View.OnClickListener mLeftListener;
    private View.OnClickListener mRightListener;

    public BaseDialog(Context context) {
        super(context, R.style.MaterialDesignDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_base);

        mTitleView = (TextView) findViewById(R.id.dlg_title);
        // TextUtils.isEmpty treats null and "" alike, so an unset title hides the title view
        // completely.
        if (TextUtils.isEmpty(mTitleText)) {
            mTitleView.setVisibility(View.GONE);
        } else {
            mTitleView.setText(mTitleText);
        }

        mContentView = (TextView) findViewById(R.id.dlg_content);
        // LinkMovementMethod lets clickable spans in the content text, such as links, receive
        // taps.
        mContentView.setMovementMethod(LinkMovementMethod.getInstance());

        View left_bt = findViewById(R.id.rl_left);
        View right_bt = findViewById(R.id.rl_right);
        if (TextUtils.isEmpty(mContentText)) {
            mContentView.setVisibility(View.GONE);
        } else {
            // Short content is centered, longer content is left-aligned
            if (mContentText.length() <= 12) {
                mContentView.setGravity(Gravity.CENTER);
            } else {
                mContentView.setGravity(Gravity.LEFT);
            }
            mContentView.setText(mContentText);
        }

        mContainer = (FrameLayout) findViewById(R.id.dlg_container);
        if (mContainerLayoutId == -1) {
            mContainer.setVisibility(View.GONE);
        } else {
            // The layout is inflated with a null parent and then added to the container.
            // assembleChildView is called right after, so subclasses can look up its views before
            // the dialog appears.
            View containerView = LayoutInflater.from(getContext()).inflate(mContainerLayoutId, null);
            mContainer.addView(containerView);
            assembleChildView(containerView);
        }

        mBtnContainer = (LinearLayout) findViewById(R.id.ll_button_container);

        // The button row is hidden only when both button texts are empty. With one button, the row
        // stays and only the unused side is hidden.
        if (TextUtils.isEmpty(mLeftText) && TextUtils.isEmpty(mRightText)) {
            mBtnContainer.setVisibility(View.GONE);
        }

        mLeftBtn = (TextView) findViewById(R.id.dlg_left_btn);
        // The button and its surrounding wrapper view are hidden or shown together.
        if (TextUtils.isEmpty(mLeftText)) {
            mLeftBtn.setVisibility(View.GONE);
            left_bt.setVisibility(View.GONE);
        } else {
            mLeftBtn.setVisibility(View.VISIBLE);
            left_bt.setVisibility(View.VISIBLE);
            mLeftBtn.setText(mLeftText);
            // 0, the value when setTextColor was not called, leaves the text color from the layout
            // untouched. Any other value is passed straight to setTextColor as a color value.
            if(mLeftTextColor!=0){
                mLeftBtn.setTextColor(mLeftTextColor);
            }
            mLeftBtn.setBackgroundResource(mLeftBgResId);
            // With no listener the button is still shown, but a click does nothing; it does not
            // dismiss the dialog on its own.
            if (mLeftListener != null) {
                mLeftBtn.setOnClickListener(mLeftListener);
            }
        }

        mRightBtn = (TextView) findViewById(R.id.dlg_right_btn);
        if (TextUtils.isEmpty(mRightText)) {
            mRightBtn.setVisibility(View.GONE);
            right_bt.setVisibility(View.GONE);
        } else {
            mRightBtn.setVisibility(View.VISIBLE);
            right_bt.setVisibility(View.VISIBLE);
            mRightBtn.setText(mRightText);
            if(mRightTextColor!=0){
                mRightBtn.setTextColor(mRightTextColor);
            }

            mRightBtn.setBackgroundResource(mRightBgResId);
            if (mRightListener != null) {
                mRightBtn.setOnClickListener(mRightListener);
            }
        }

        // Window attributes are set after setContentView: the window is centered, 280 dip wide as
        // converted by UtilTool.dip2px, and as tall as its content.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = UtilTool.dip2px(280);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // Both a back press and a touch outside cancel the dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public BaseDialog setTitleText(int resId) {
        mTitleText = getContext().getString(resId);
        return this;
    }

    public BaseDialog setTitleText(CharSequence text) {
        mTitleText = text;
        return this;
    }

    public BaseDialog setContentText(int resId) {
        mContentText = getContext().getString(resId);
        return this;
    }

    public BaseDialog setContentText(CharSequence text) {
        mContentText = text;
        return this;
    }

    public BaseDialog setLeftButton(CharSequence text, int bgRes, View.OnClickListener listener) {
        mLeftText = text;
        mLeftListener = listener;
        // -1 keeps the background that is already set, which at first is the default selector.
        if (bgRes != -1) {
            mLeftBgResId = bgRes;
        }
        return this;
    }

    /**
     * Both colors are applied only when not 0; see onCreate.
     */
    public BaseDialog setTextColor(int leftTextColor, int rightTextColor) {
        mLeftTextColor = leftTextColor;
        mRightTextColor = rightTextColor;
        return this;
    }
    public BaseDialog setLeftButton(int resId, int bgRes, View.OnClickListener listener) {
        mLeftText = getContext().getString(resId);
        mLeftListener = listener;
        if (bgRes != -1) {
            mLeftBgResId = bgRes;
        }
        return this;
    }

    public BaseDialog setRightButton(CharSequence text, int bgRes, View.OnClickListener listener) {
        mRightText = text;
        mRightListener = listener;
        if (bgRes != -1) {
            mRightBgResId = bgRes;
        }
        return this;
    }

    public BaseDialog setRightButton(int resId, int bgRes, View.OnClickListener listener) {
        mRightText = getContext().getString(resId);
        mRightListener = listener;
        if (bgRes != -1) {
            mRightBgResId = bgRes;
        }
        return this;
    }

    public BaseDialog setContainer(int containerLayoutId) {
        mContainerLayoutId = containerLayoutId;
        return this;
    }

    /**
     * onCreate calls this hook with the inflated child layout, but only when setContainer was
     * given a layout. It is empty here.
     */
    public void assembleChildView(View view) {
    }
}
