/*
 * Settings screen with three text rows that open the about page, the FAQ page and a web feedback
 * page. The toolbar shows a back arrow and hides its right image. The activity is the click
 * listener for every row and for the back arrow, and onClick dispatches on the view id.
 */
package com.app.cloner.activity;

import android.os.Bundle;
import android.view.View;

import com.app.cloner.api.Urls;
import com.ixdarex.android.R;
import com.ixdarex.android.util.UtilTool;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.tv_about).setOnClickListener(this);
        findViewById(R.id.tv_help).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
    }

    @Override
    public void setActionBar() {
        setToolbarTitle(getString(R.string.setting));
        // Passing this as the listener sends back-arrow clicks to onClick, which matches them
        // under the leftImg id and finishes.
        setLeftImg(R.mipmap.ic_back, View.VISIBLE, this);
        setRightImg(0, View.GONE, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftImg:
                finish();
                break;
            case R.id.tv_about:
                UtilTool.startAct(this, AboutActivity.class);
                break;
            case R.id.tv_help:
                UtilTool.startAct(this, FaqActivity.class);
                break;
            case R.id.tv_feedback:
                H5Activity.startH5Activity(this, R.string.feedback, Urls.FEEDBACK_URL);
                break;
            default:
                break;
        }
    }
}
