/*
 * An overlay view that steps through four guide images and hides itself at the end or on skip, in
 * both cases storing false under the "guide" key through SpUtil. Only the constructor with
 * attributes inflates the layout and wires the buttons through initView. show and dismiss only
 * change visibility. Only finishing the last step resets step, so after a skip a later show
 * resumes at the same image.
 */
package com.ixdarex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdarex.android.R;
import com.ixdarex.android.db.SpUtil;

public class GuideView extends RelativeLayout implements View.OnClickListener {
    private final Context mContext;
    private static int[] guideResIds = {R.mipmap.guide_step1,R.mipmap.guide_step2,R.mipmap.guide_step3,R.mipmap.guide_step4};
    private ImageView iv_guide;
    private ImageView iv_skip;
    private ImageView iv_next;
    private int step=0;

    public GuideView(Context context) {
        super(context);
        mContext=context;
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        LayoutInflater inflater=LayoutInflater.from(context);
        inflater.inflate(R.layout.guide_layout,this,true);
        initView();
    }

    private void initView() {
        step=0;
        iv_guide=findViewById(R.id.iv_guide);

        iv_skip=findViewById(R.id.iv_skip);
        iv_next=findViewById(R.id.iv_next);

        iv_skip.setOnClickListener(this);
        iv_next.setOnClickListener(this);

        iv_guide.setBackgroundResource(guideResIds[step]);
        // The root gets this listener, but onClick ignores it. Having a click listener makes the
        // root clickable, so taps elsewhere on the overlay do not reach the views beneath it.
        findViewById(R.id.root).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_skip:
                SpUtil.putBoolean(mContext,"guide",false);
                dismiss();
                break;
            case R.id.iv_next:
                nextGuide();
                break;
            default:
        }
    }

    private void nextGuide() {
        // With four images, steps 0 to 3 each show an image. Leaving step 3 makes step 4, which
        // ends the guide and rewinds to the first image for the next show.
        step++;
        if (step<guideResIds.length) {
            iv_guide.setBackgroundResource(guideResIds[step]);
        } else {
            SpUtil.putBoolean(mContext,"guide",false);
            step=0;
            iv_guide.setBackgroundResource(guideResIds[step]);
            dismiss();
        }
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }
    public void dismiss() {
        this.setVisibility(GONE);
    }
}
