/*
 * Shows a FAQ screen inside the shared toolbar frame. The text of the protocol.txt asset is read
 * through UtilTool and placed in a text view, and the back arrow closes the screen.
 */
package com.app.cloner.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixdarex.android.util.UtilTool;
import com.ixdarex.android.R;

public class FaqActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        TextView tv_faq = findViewById(R.id.tv_faq);
        String text = UtilTool.getFromAssets(this, "protocol.txt");
        // When the asset yields null or an empty string, the text view keeps whatever the layout
        // gave it.
        if (!TextUtils.isEmpty(text)) {
            tv_faq.setText(text);
        }
    }

    @Override
    public void setActionBar() {
        setToolbarTitle(getString(R.string.faq));
        setLeftImg(R.mipmap.ic_back, View.VISIBLE, this);
        setRightImg(0, View.GONE, null);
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
