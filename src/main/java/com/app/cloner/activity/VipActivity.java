/*
 * Subscription screen. initView binds the views, and initData then asks GooglePayUtil for the
 * current subscription code and colours, enables and prices the monthly and yearly rows to match.
 * The selected state of ll_sub_monthly is the state shared between the parts: onClick and initData
 * set it, and pay() reads it to pick the product code. A successful purchase shows a toast and
 * finishes the screen. A RESULT_OK result for PAY_REQUEST runs initData again so the rows reflect
 * the new state.
 */
package com.app.cloner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdarex.android.interfaces.IPayListener;
import com.ixdarex.android.interfaces.ISubscribeStateListener;
import com.ixdarex.android.googlepay.deprecated.GooglePayUtil;
import com.ixdarex.android.util.UtilTool;
import com.ixdarex.android.R;

/**
 * 会员订阅
 */
public class VipActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the activity itself, because inside the anonymous listeners `this` would be the
     * listener, not the activity that GooglePayUtil and the toasts need.
     */
    private VipActivity mContext;
    /**
     * Request code handed to GooglePayUtil.pay; onActivityResult only reloads the state when a result
     * comes back with this code.
     */
    private final static int PAY_REQUEST = 101;

    private TextView tv_substate;
    private LinearLayout ll_sub_monthly;
    private LinearLayout ll_sub_yearly;
    private TextView tv_monthly;
    private TextView tv_monthly_symbol;
    private TextView tv_monthly_price;
    private TextView tv_yearly;
    private TextView tv_yearly_symbol;
    private TextView tv_yearly_price;
    /**
     * Only displays the price of the selected plan. pay() never reads this text and decides from
     * ll_sub_monthly's selected state instead.
     */
    private TextView tv_pay_price;
    private TextView tv_pay;
    private RelativeLayout rl_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        // Must be set before initData, which passes mContext to GooglePayUtil.
        mContext = this;
        // initView has to run before initData, because both callbacks in initData write to the
        // views bound here.
        initView();
        initData();

    }

    @Override
    public void setActionBar() {
        setToolbarTitle(getString(R.string.subscribe));
        setLeftImg(R.mipmap.ic_back, View.VISIBLE, this);
        // The back image is given this activity as its listener, and onClick finishes the screen
        // for R.id.leftImg.
        setRightImg(0, View.GONE, null);
    }

    private void initView() {
        tv_substate = findViewById(R.id.tv_substate);
        ll_sub_monthly = findViewById(R.id.ll_sub_monthly);
        ll_sub_yearly = findViewById(R.id.ll_sub_yearly);
        tv_monthly = findViewById(R.id.tv_monthly);
        tv_monthly_symbol = findViewById(R.id.tv_monthly_symbol);
        tv_monthly_price = findViewById(R.id.tv_monthly_price);
        tv_yearly = findViewById(R.id.tv_yearly);
        tv_yearly_symbol = findViewById(R.id.tv_yearly_symbol);
        tv_yearly_price = findViewById(R.id.tv_yearly_price);
        tv_pay_price = findViewById(R.id.tv_pay_price);
        tv_pay = findViewById(R.id.tv_pay);
        rl_bottom = findViewById(R.id.rl_bottom);

        ll_sub_monthly.setOnClickListener(this);
        ll_sub_yearly.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
    }

    private void initData() {
        // Both onSuccess and onFail hide this dialog again.
        showLoadingDlg(true);
        GooglePayUtil.getInstance().getSubscribedState(mContext, new ISubscribeStateListener() {
            @Override
            public void onSuccess(String code) {
                showLoadingDlg(false);
                // "appcloner_01" is the product code pay() sends for the monthly plan, and
                // "appcloner_02" is the yearly one.
                if (code.equals("appcloner_01")) {
                    tv_substate.setText("Your current already subscribed monthly");//已订阅月度
                    ll_sub_monthly.setBackground(null);
                    // Monthly is already owned, so yearly is preselected and only the yearly row
                    // stays clickable. The price therefore shows the yearly "$ 9.99", and a pay
                    // tap buys "appcloner_02".
                    ll_sub_yearly.setSelected(true);
                    tv_monthly.setTextColor(getResources().getColor(R.color.color_8E8E8E));
                    tv_monthly_symbol.setTextColor(getResources().getColor(R.color.color_8E8E8E));
                    tv_monthly_price.setTextColor(getResources().getColor(R.color.color_8E8E8E));
                    tv_yearly.setTextColor(getResources().getColor(R.color.red));
                    tv_yearly_symbol.setTextColor(getResources().getColor(R.color.red));
                    tv_yearly_price.setTextColor(getResources().getColor(R.color.red));
                    rl_bottom.setVisibility(View.VISIBLE);
                    tv_pay_price.setText("$ 9.99");
                    ll_sub_yearly.setClickable(true);
                    ll_sub_monthly.setClickable(false);
                } else if (code.equals("appcloner_02")) {
                    tv_substate.setText("Your current already subscribed yearly");//已订阅年度
                    // With yearly owned, nothing is selected, every label is greyed out, rl_bottom
                    // is hidden and neither row reacts to clicks.
                    ll_sub_monthly.setSelected(false);
                    ll_sub_yearly.setSelected(false);
                    tv_monthly.setTextColor(getResources().getColor(R.color.color_8E8E8E));
                    tv_monthly_symbol.setTextColor(getResources().getColor(R.color.color_8E8E8E));
                    tv_monthly_price.setTextColor(getResources().getColor(R.color.color_8E8E8E));
                    tv_yearly.setTextColor(getResources().getColor(R.color.color_8E8E8E));
                    tv_yearly_symbol.setTextColor(getResources().getColor(R.color.color_8E8E8E));
                    tv_yearly_price.setTextColor(getResources().getColor(R.color.color_8E8E8E));
                    rl_bottom.setVisibility(View.GONE);
                    tv_pay_price.setText("$ 9.99");
                    ll_sub_yearly.setClickable(false);
                    ll_sub_monthly.setClickable(false);
                } else {
                    tv_substate.setText("Your current have not subscribed");//未订阅
                    tv_pay_price.setText("$ 3.99");
                    ll_sub_monthly.setSelected(true);
                    ll_sub_yearly.setSelected(false);
                    tv_monthly.setTextColor(getResources().getColor(R.color.red));
                    tv_monthly_symbol.setTextColor(getResources().getColor(R.color.red));
                    tv_monthly_price.setTextColor(getResources().getColor(R.color.red));
                    tv_yearly.setTextColor(getResources().getColor(R.color.red));
                    tv_yearly_symbol.setTextColor(getResources().getColor(R.color.red));
                    tv_yearly_price.setTextColor(getResources().getColor(R.color.red));

                    rl_bottom.setVisibility(View.VISIBLE);
                    ll_sub_yearly.setClickable(true);
                    ll_sub_monthly.setClickable(true);
                }
            }

            @Override
            public void onFail(int code) {
                tv_substate.setText("Your current have not subscribed");//未订阅
                ll_sub_monthly.setSelected(true);
                ll_sub_yearly.setSelected(false);
                tv_monthly.setTextColor(getResources().getColor(R.color.red));
                tv_monthly_symbol.setTextColor(getResources().getColor(R.color.red));
                tv_monthly_price.setTextColor(getResources().getColor(R.color.red));
                tv_yearly.setTextColor(getResources().getColor(R.color.red));
                tv_yearly_symbol.setTextColor(getResources().getColor(R.color.red));
                tv_yearly_price.setTextColor(getResources().getColor(R.color.red));
                showLoadingDlg(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back image, both plan rows and the pay button all route here. Any other view is
        // ignored.
        switch (v.getId()) {
            case R.id.leftImg:
                finish();
                break;
            case R.id.ll_sub_monthly:
                // Selection is exclusive. Exactly one row is selected after either tap, and the
                // price text follows it.
                ll_sub_monthly.setSelected(true);
                ll_sub_yearly.setSelected(false);
                tv_pay_price.setText("$ 3.99");

                break;
            case R.id.ll_sub_yearly:
                ll_sub_monthly.setSelected(false);
                ll_sub_yearly.setSelected(true);
                tv_pay_price.setText("$ 9.99");
                break;
            case R.id.tv_pay:
                pay();
                break;
            default:
                break;
        }
    }

    private void pay() {
        // For example, after the "subscribed monthly" branch the monthly row is unselected, so
        // this yields "appcloner_02".
        String code = ll_sub_monthly.isSelected() ? "appcloner_01" : "appcloner_02";
        // PAY_REQUEST is passed so the result can be matched in onActivityResult. On success the
        // screen closes; on failure only a toast appears and the current selection stays.
        GooglePayUtil.getInstance().pay(mContext, code, PAY_REQUEST, new IPayListener() {
            @Override
            public void onPaySuccess(String code) {
                UtilTool.showToast(mContext, "You have subscribed successful!");
                finish();
            }

            @Override
            public void onPayFail(int code) {
                UtilTool.showToast(mContext, "payment failure!");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the result code and the request code must match; any other activity result leaves
        // the screen unchanged.
        if (resultCode == RESULT_OK && requestCode == PAY_REQUEST) {
            initData();
        }
    }

}
