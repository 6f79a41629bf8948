/*
 * Gives every screen a shared frame: a base layout with a toolbar and a center container into
 * which each subclass's own layout is inflated. onCreate loads the base layout through the
 * overridden setContentView, which stores the toolbar views. A subclass's later setContentView
 * call takes the other branch: it adds that layout to the center, installs the toolbar and calls
 * setActionBar, so the subclass can set the title and side buttons through the setters here. A
 * loading dialog built once in onCreate backs the showLoadingDlg methods and is dismissed in
 * onDestroy.
 */
package com.app.cloner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixdarex.android.util.UtilTool;
import com.ixdarex.android.R;
import com.loading.LoadingDialog;

public abstract class BaseActivity extends AppCompatActivity {

    private LoadingDialog mLoadingDlg;
    private Toolbar mToolbar;
    private ImageView mLeftImgView;
    private ImageView mRightImgView;
    private TextView mRightTxtView;
    private TextView mTitleView;
    private ImageView mTitleImgView;
    private LinearLayout contentView = null;

    /**
     * Called at the end of every non-base setContentView call, after the toolbar views exist; any
     * field it reads must already be assigned before that call.
     */
    public abstract void setActionBar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        initLoadingDlg();
    }

    /**
     * 设置layout
     *
     * @param layoutResID R.layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Only the base layout takes this branch, and it must run first: the other branch adds to
        // contentView, which stays null until this branch has set it.
        if (R.layout.activity_base == layoutResID) {
            super.setContentView(layoutResID);
            contentView = findViewById(R.id.layout_center);
            mToolbar = findViewById(R.id.toolbar);
            mTitleView = findViewById(R.id.toolbar_title);
            mTitleImgView = findViewById(R.id.img_title);
            mLeftImgView = findViewById(R.id.leftImg);
            mRightImgView = findViewById(R.id.rightImg);
            mRightTxtView = findViewById(R.id.rightText);
            // Empties the center container so only layouts added later by subclasses appear in it.
            contentView.removeAllViews();
        } else {
            // The layout is inflated without a parent and given MATCH_PARENT width and height as
            // it is added; a second call adds another layout next to the first instead of
            // replacing it, and runs setActionBar again.
            View layout = LayoutInflater.from(this).inflate(layoutResID, null);
            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentView.addView(layout, params);
            setSupportActionBar(mToolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            setActionBar();
        }
    }

    /**
     * 设置是否显示toolbar
     *
     * @param isShow 是否显示
     */
    public void showToolbar(boolean isShow) {
        if (mToolbar == null) {
            return;
        }
        if (isShow) {
            mToolbar.setVisibility(View.VISIBLE);
        } else {
            mToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * 设置toolbar标题栏文字
     *
     * @param title 字符串
     */
    public void setToolbarTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * 设置最左侧的图片
     *
     * @param rid     图片资源id,图片的id，如R.drawable.icon
     * @param visible 是否可见，可用View.GONE、View.VISIBLE,或者View.INVISIBLE\
     * @param l       点击事件的监听方法
     */
    public void setLeftImg(int rid, int visible, View.OnClickListener l) {
        // Image and listener change only when the view is made VISIBLE; with GONE or INVISIBLE
        // only the visibility changes and the earlier image and listener stay, as in the other
        // setters below.
        if (visible == View.VISIBLE) {
            mLeftImgView.setImageResource(rid);
            mLeftImgView.setOnClickListener(l);
        }
        mLeftImgView.setVisibility(visible);
    }

    /**
     * @param rid     图片资源id,图片的id，如R.drawable.icon
     * @param visible 是否可见，可用View.GONE、View.VISIBLE,或者View.INVISIBLE\
     * @param l       点击事件的监听方法
     */
    public void setRightImg(int rid, int visible, View.OnClickListener l) {
        if (visible == View.VISIBLE) {
            mRightImgView.setImageResource(rid);
            mRightImgView.setOnClickListener(l);
        }
        mRightImgView.setVisibility(visible);
    }

    /**
     * @param resId   字体颜色
     * @param str     字符串
     * @param visible 是否可见，可用View.GONE、View.VISIBLE,或者View.INVISIBLE\
     * @param l       点击事件的监听方法
     */
    public void setRightText(int resId, String str, int visible, View.OnClickListener l) {
        if (visible == View.VISIBLE) {
            mRightTxtView.setText(str);
            // resId is a color resource, resolved through getResources().getColor.
            mRightTxtView.setTextColor(getResources().getColor(resId));
            mRightTxtView.setOnClickListener(l);
        }
        mRightTxtView.setVisibility(visible);
    }

    /**
     * @param rid     图片资源id,图片的id，如R.drawable.icon
     * @param visible 是否可见，可用View.GONE、View.VISIBLE,或者View.INVISIBLE\
     */
    public void setTitleImg(int rid, int visible) {
        if (visible == View.VISIBLE) {
            mTitleImgView.setImageResource(rid);
        }
        mTitleImgView.setVisibility(visible);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a still-visible loading dialog as the activity goes away.
        if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
            mLoadingDlg.dismiss();
        }
    }

    private void initLoadingDlg() {
        LoadingDialog.Builder builder = new LoadingDialog.Builder(this);
        builder.setCancelable(true);
        builder.setCancelOutside(false);
        builder.setMessage(getString(com.loading.R.string.loading));
        builder.setShowMessage(true);
        mLoadingDlg = builder.create();
    }

    public void showLoadingDlg(boolean isShow) {
        // Each call makes the dialog cancelable again, undoing showStableLoadingDlg; true shows it
        // only if it is hidden, false dismisses it.
        mLoadingDlg.setCancelable(true);
        if (isShow && !mLoadingDlg.isShowing()) {
            mLoadingDlg.show();
        } else if (!isShow) {
            mLoadingDlg.dismiss();
        }
    }

    public void showLoadingDlg(String content) {
        // Shows the dialog with content, or only replaces the message if it is already up, so
        // repeated calls update one dialog.
        mLoadingDlg.setCancelable(true);
        if (!mLoadingDlg.isShowing()) {
            mLoadingDlg.show(content);
        } else {
            mLoadingDlg.setMessage(content);
        }
    }

    public void showStableLoadingDlg(String content) {
        // Works like showLoadingDlg(String) but marks the dialog non-cancelable, and it stays so
        // until a showLoadingDlg call sets it cancelable again.
        mLoadingDlg.setCancelable(false);
        if (!mLoadingDlg.isShowing()) {
            mLoadingDlg.show(content);
        } else {
            mLoadingDlg.setMessage(content);
        }
    }

    public void sendMsg(String msg) {
        // A null or empty message shows no toast.
        if (!TextUtils.isEmpty(msg)) {
            UtilTool.showToast(this, msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void mobClick(String key) {

    }
}
