/*
 * Shows an About screen inside the shared toolbar frame from BaseActivity. setActionBar sets the
 * title and back arrow and hides the right icon, and initView writes the app's version name into a
 * text view. Tapping the back arrow closes the screen.
 */
package com.app.cloner.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdarex.android.util.UtilTool;
import com.ixdarex.android.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    @Override
    public void setActionBar() {
        setToolbarTitle(getString(R.string.about));
        setLeftImg(R.mipmap.ic_back, View.VISIBLE, this);
        //通过设置View.GONE或者View.VISIBLE，可以动态改变元素是否显示隐藏。
        setRightImg(0, View.GONE, null);
    }

    private void initView() {
        TextView version = findViewById(R.id.tv_version);
        String versionName = UtilTool.getVersion(this);
        // No space follows the colon, so a version name of 1.2 is shown as Version:1.2.
        version.setText("Version:" + versionName);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftImg:
                finish();
                break;
        }
    }
}
