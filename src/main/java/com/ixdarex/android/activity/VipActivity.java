/*
 * Shows the subscription screen: it reads the current subscription, offers only the plans above
 * it, and starts a purchase. onCreate binds the views and calls initData, which shows a loading
 * dialog and asks GooglePay for the subscribed SKU. The SKU is mapped to a state code (-1 none, 1
 * monthly, 2 yearly, 3 permanent) that showPrice turns into enabled, highlighted and preselected
 * rows. Row taps make one row selected, and pay() derives the SKU from that selection. The
 * "isSubscribed" preference is written on a found subscription or a successful purchase and read
 * by showExitDialog to decide whether leaving needs the retention dialog.
 */
package com.ixdarex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.cloner.activity.BaseActivity;
import com.ixdarex.android.R;
import com.ixdarex.android.db.SpUtil;
import com.ixdarex.android.googlepay.GooglePay;
import com.ixdarex.android.googlepay.base.PayBean;
import com.ixdarex.android.googlepay.base.PayCallBack;
import com.ixdarex.android.interfaces.ISubscribeStateListener;
import com.ixdarex.android.util.UtilTool;
import com.ixdarex.android.widget.ExitPayDialog;

import java.util.HashMap;
import java.util.Map;

public class VipActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code 0x65 (101); onActivityResult re-queries the subscription state only for this
     * code with RESULT_OK.
     */
    private static final int PAY_REQUEST = 0x65;

    /**
     * Holds this activity so the purchase callbacks can pass it as a Context.
     */
    private VipActivity mContext;
    private TextView tv_substate, tv_monthly, tv_yearly, tv_permanent, tv_monthly_symbol, tv_monthly_price,
            tv_yearly_symbol, tv_pay_price, tv_pay;
    private TextView tv_yearly_price;
    private LinearLayout ll_sub_monthly, ll_sub_yearly, ll_sub_permanent;
    private TextView tv_permanent_symbol, tv_permanent_price;

    private RelativeLayout rl_bottom;

    public static final String CLICK_VIP_MONTH_PAY_SUCCESS = "click_vip_month_pay_success";
    public static final String CLICK_VIP_YEAR_PAY_SUCCESS = "click_vip_year_pay_success";
    public static final String CLICK_VIP_PERMANENT_PAY_SUCCESS = "click_vip_permanent_pay_success";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        mContext = this;
        initView();
        initData();
    }

    @Override
    public void setActionBar() {
        setToolbarTitle(getString(R.string.subscribe));
        // The back icon gets this activity as its click listener; onClick matches R.id.leftImg and
        // routes it to showExitDialog.
        setLeftImg(R.mipmap.ic_back, View.VISIBLE, this);
        setRightImg( 0, View.GONE, null);
    }

    private void initView() {
        tv_substate = findViewById(R.id.tv_substate);

        ll_sub_monthly = findViewById(R.id.ll_sub_monthly);
        ll_sub_yearly = findViewById(R.id.ll_sub_yearly);
        ll_sub_permanent = findViewById(R.id.ll_sub_permanent);

        tv_monthly = findViewById(R.id.tv_monthly);
        tv_monthly_symbol = findViewById(R.id.tv_monthly_symbol);
        tv_monthly_price = findViewById(R.id.tv_monthly_price);

        tv_yearly = findViewById(R.id.tv_yearly);
        tv_yearly_symbol = findViewById(R.id.tv_yearly_symbol);
        tv_yearly_price = findViewById(R.id.tv_yearly_price);

        tv_permanent = findViewById(R.id.tv_permanent);
        tv_permanent_symbol = findViewById(R.id.tv_permanent_symbol);
        tv_permanent_price = findViewById(R.id.tv_permanent_price);

        tv_pay_price = findViewById(R.id.tv_pay_price);
        tv_pay = findViewById(R.id.tv_pay);

        rl_bottom = findViewById(R.id.rl_bottom);
        ll_sub_monthly.setOnClickListener(this);
        ll_sub_yearly.setOnClickListener(this);
        ll_sub_permanent.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
    }

    /**
     * First resets every row to unclickable, unselected and grey and shows the bottom bar. Each
     * case then re-enables and colours only the plans above the current one. For example, type 1
     * (monthly) enables yearly and permanent, preselects yearly, removes the monthly row's
     * background and shows "$ 9.99". Type 2 leaves only permanent at "$ 39.99". Type 3 hides the
     * bottom bar, so nothing can be bought. A type outside these four keeps the reset state.
     */
    private void showPrice(int type) {
        ll_sub_monthly.setClickable(false);
        ll_sub_yearly.setClickable(false);
        ll_sub_permanent.setClickable(false);
        ll_sub_monthly.setSelected(false);
        ll_sub_yearly.setSelected(false);
        ll_sub_permanent.setSelected(false);
        rl_bottom.setVisibility(View.VISIBLE);

        tv_monthly.setTextColor(getResources().getColor(R.color.color_8E8E8E));
        tv_monthly_symbol.setTextColor(getResources().getColor(R.color.color_8E8E8E));
        tv_monthly_price.setTextColor(getResources().getColor(R.color.color_8E8E8E));

        tv_yearly.setTextColor(getResources().getColor(R.color.color_8E8E8E));
        tv_yearly_symbol.setTextColor(getResources().getColor(R.color.color_8E8E8E));
        tv_yearly_price.setTextColor(getResources().getColor(R.color.color_8E8E8E));

        tv_permanent.setTextColor(getResources().getColor(R.color.color_8E8E8E));
        tv_permanent_symbol.setTextColor(getResources().getColor(R.color.color_8E8E8E));
        tv_permanent_price.setTextColor(getResources().getColor(R.color.color_8E8E8E));

        switch (type) {
            case -1:
                tv_substate.setText("Your current have not subscribed");
                ll_sub_yearly.setSelected(true);
                ll_sub_monthly.setClickable(true);
                ll_sub_yearly.setClickable(true);
                ll_sub_permanent.setClickable(true);

                tv_monthly.setTextColor(getResources().getColor(R.color.red));
                tv_monthly_symbol.setTextColor(getResources().getColor(R.color.red));
                tv_monthly_price.setTextColor(getResources().getColor(R.color.red));

                tv_yearly.setTextColor(getResources().getColor(R.color.red));
                tv_yearly_symbol.setTextColor(getResources().getColor(R.color.red));
                tv_yearly_price.setTextColor(getResources().getColor(R.color.red));

                tv_permanent.setTextColor(getResources().getColor(R.color.red));
                tv_permanent_symbol.setTextColor(getResources().getColor(R.color.red));
                tv_permanent_price.setTextColor(getResources().getColor(R.color.red));
                break;
            case 1:
                tv_substate.setText("Your current already subscribed monthly");
                ll_sub_monthly.setBackground(null);
                ll_sub_yearly.setSelected(true);

                ll_sub_yearly.setClickable(true);
                ll_sub_permanent.setClickable(true);

                tv_yearly.setTextColor(getResources().getColor(R.color.red));
                tv_yearly_symbol.setTextColor(getResources().getColor(R.color.red));
                tv_yearly_price.setTextColor(getResources().getColor(R.color.red));

                tv_permanent.setTextColor(getResources().getColor(R.color.red));
                tv_permanent_symbol.setTextColor(getResources().getColor(R.color.red));
                tv_permanent_price.setTextColor(getResources().getColor(R.color.red));

                tv_pay_price.setText("$ 9.99");
                break;
            case 2:
                tv_substate.setText("Your current already subscribed yearly");
                ll_sub_permanent.setSelected(true);
                ll_sub_permanent.setClickable(true);
                tv_permanent.setTextColor(getResources().getColor(R.color.red));
                tv_permanent_symbol.setTextColor(getResources().getColor(R.color.red));
                tv_permanent_price.setTextColor(getResources().getColor(R.color.red));
                tv_pay_price.setText("$ 39.99");
                break;
            case 3:
                tv_substate.setText("Your current already subscribed Permanent");
                rl_bottom.setVisibility(View.GONE);
                break;
        }
    }

    private void initData() {
        showLoadingDlg(true);
        // When UtilTool.googleAviliable fails, the loader is hidden and showPrice is never called,
        // so the rows keep their layout state.
        if (!UtilTool.googleAviliable(this)) {
            showLoadingDlg(false);
            return;
        }
        GooglePay.getInstance().getSubscribedState(new ISubscribeStateListener() {
            @Override
            public void onSuccess(String sku) {
                // The listener may be called off the main thread, so view and preference updates
                // are posted with runOnUiThread.
                runOnUiThread(() -> {
                    showLoadingDlg(false);

                    // "appcloner_01" maps to monthly, "appcloner_02" or "3day_free_yearly_vip" to
                    // yearly, and "permanent_member" to permanent. Any other SKU shows the
                    // unsubscribed state and leaves the stored flag as it was.
                    if (sku.equals("appcloner_01")) {
                        SpUtil.putBoolean(VipActivity.this, "isSubscribed", true);
                        showPrice(1);
                    } else if (sku.equals("appcloner_02") || sku.equals("3day_free_yearly_vip")) {
                        SpUtil.putBoolean(VipActivity.this, "isSubscribed", true);
                        showPrice(2);
                    } else if (sku.equals("permanent_member")) {
                        SpUtil.putBoolean(VipActivity.this, "isSubscribed", true);
                        showPrice(3);
                    } else {
                        showPrice(-1);
                    }
                });
            }

            @Override
            public void onFail(int error) {
                // A failed query is shown as "not subscribed", which offers all three plans.
                runOnUiThread(() -> {
                    showPrice(-1);
                    showLoadingDlg(false);
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.leftImg) {
            showExitDialog();
        } else if (id == R.id.tv_pay) {
            pay();
        } else if (id == R.id.ll_sub_monthly) {
            ll_sub_monthly.setSelected(true);
            ll_sub_yearly.setSelected(false);
            ll_sub_permanent.setSelected(false);
            tv_pay_price.setText("$ 3.99");
        } else if (id == R.id.ll_sub_yearly) {
            ll_sub_monthly.setSelected(false);
            ll_sub_yearly.setSelected(true);
            ll_sub_permanent.setSelected(false);
            tv_pay_price.setText("$ 9.99");
        } else if (id == R.id.ll_sub_permanent) {
            ll_sub_monthly.setSelected(false);
            ll_sub_yearly.setSelected(false);
            ll_sub_permanent.setSelected(true);
            tv_pay_price.setText("$ 39.99");
        }
    }

    private void pay() {
        // The SKU follows the selected row. If neither monthly nor yearly is selected, including
        // when no row is selected, it falls through to "permanent_member". isDy is false only for
        // that SKU.
        String sku;
        if (ll_sub_monthly.isSelected()) {
            sku = "appcloner_01";
        } else if (ll_sub_yearly.isSelected()) {
            sku = "appcloner_02";
        } else {
            sku = "permanent_member";
        }
        PayBean bean = new PayBean();
        bean.sku = sku;
        if (sku.equals("permanent_member")) {
            bean.isDy = false;
        } else {
            bean.isDy = true;
        }

        String finalSku = sku;
        GooglePay.getInstance().pay(this, bean, new PayCallBack() {
            @Override
            public String getBody(PayBean bean) {
                return null;
            }

            @Override
            public void onNext(String t) {
                runOnUiThread(() -> {
                    // Only the exact string "paySuccess" counts as success; any other value passed
                    // to onNext is ignored.
                    if (t.equals("paySuccess")) {
                        Map<String, String> map = new HashMap<>();
                        map.put("userid", UtilTool.getUniqueid(mContext));
                        String item;
                        String amount;
                        if (finalSku.equals("appcloner_01")) {
                            item = "月付费";
                            amount = "3.99";
                        } else if (finalSku.equals("appcloner_02")) {
                            item = "年付费";
                            amount = "9.99";
                        } else {
                            item = "永久付费";
                            amount = "39.99";
                        }

                        map.put("item", item);
                        map.put("amount", amount);

                        UtilTool.showToast(mContext, "You have subscribed successful!");
                        // Setting the flag here makes later exits skip the retention dialog.
                        SpUtil.putBoolean(VipActivity.this, "isSubscribed", true);
                        VipActivity.this.finish();
                    }

                });
            }

            @Override
            public void onError(String msg) {
                runOnUiThread(() -> {
                    // A null or empty error message falls back to the generic "payment failure!"
                    // toast.
                    if (TextUtils.isEmpty(msg)) {
                        UtilTool.showToast(mContext, "payment failure!");
                    } else {
                        UtilTool.showToast(mContext, msg);
                    }
                });
            }
        });
    }

    private void showExitDialog() {
        // Subscribers, as recorded in the "isSubscribed" preference, leave at once. Everyone else
        // sees ExitPayDialog, whose listener finishes the activity.
        if (SpUtil.getBoolean(this, "isSubscribed", false)) {
            finish();
        } else {
            ExitPayDialog dialog = new ExitPayDialog(mContext);
            dialog.setListener(() -> {
                finish();
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // The system Back key takes the same path as the toolbar back icon.
        showExitDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-running initData refreshes the subscription state and the plan rows when the matching
        // request returns RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == PAY_REQUEST) {
            initData();
        }
    }
}
