/*
 * Shows a full-screen offer dialog for a free-trial subscription. Closing it opens VipActivity,
 * dismisses the dialog and reports onCancelClick. The trial button either hands the tap to a
 * FreeTrialListener or, when none is set, starts a GooglePay purchase itself, shows the result as
 * a toast and dismisses only on success. The Activity passed in is kept so it can start activities
 * and post payment callbacks to the UI thread.
 */
package com.ixdarex.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.ixdarex.android.R;
import com.ixdarex.android.activity.VipActivity;
import com.ixdarex.android.googlepay.GooglePay;
import com.ixdarex.android.googlepay.base.PayBean;
import com.ixdarex.android.googlepay.base.PayCallBack;
import com.ixdarex.android.util.UtilTool;

public class Free3DayDyDialog extends Dialog {
    private FreeTrialListener mListener;
    Activity mContext;
    public Free3DayDyDialog(Activity context) {
        super(context,R.style.dialogTransparent);
        mContext=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_3free_day_dy);
        // A back press cancels the dialog, but a touch outside does not.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A full-size window together with zero decor padding lets the layout reach the window
        // edges.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.getDecorView().setPadding(0,0,0,0);
        lp.gravity= Gravity.CENTER;
        window.setAttributes(lp);

        findViewById(R.id.iv_close).setOnClickListener(v -> {
            mContext.startActivity(new Intent(mContext, VipActivity.class));
            dismiss();
            if (mListener != null) {
                mListener.onCancelClick();
            }
        });

        findViewById(R.id.tv_free_trial).setOnClickListener(v -> {
            // A set listener replaces the built-in purchase entirely, and in that case the dialog
            // is not dismissed here.
            if (mListener != null) {
                mListener.onTrailClick();
            } else {
                PayBean payBean = new PayBean();
                payBean.sku = "3day_free_yearly_vip";
                payBean.isDy = true;
                GooglePay.getInstance().pay(mContext, payBean, new PayCallBack() {
                    @Override
                    public void onNext(String result) {
                        // Each callback is posted with runOnUiThread, so toasts and dismiss run on
                        // the main thread whichever thread the pay call reports on.
                        mContext.runOnUiThread(() -> {
                            // Only the exact result "paySuccess" dismisses the dialog. Any other
                            // result leaves it open with no message.
                            if (result.equals("paySuccess")) {
                                UtilTool.showToast(mContext, "You have subscribed successful!");
                                dismiss();
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        mContext.runOnUiThread(() -> {
                            // A null or empty error falls back to a generic message.
                            if (TextUtils.isEmpty(error)) {
                                UtilTool.showToast(mContext, "payment failure!");
                            } else {
                                UtilTool.showToast(mContext, error);
                            }
                        });
                    }

                    @Override
                    public String getBody(PayBean payBean) {
                        return null;
                    }
                });
            }
        });
    }

    public void setListener(FreeTrialListener listener) {
        mListener = listener;
    }

    public interface FreeTrialListener {
        void onTrailClick();

        void onCancelClick();
    }
}
