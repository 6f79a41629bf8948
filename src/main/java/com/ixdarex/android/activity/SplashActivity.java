/*
 * Acts as the launch screen and chooses between a first-run consent flow and going straight to
 * MainActivity. On later launches it waits 1.5 seconds, then starts MainActivity and finishes
 * itself. On first use it fetches the agreement and privacy-policy URLs through ApiManager, stores
 * them with AppUtil, and shows a consent dialog that cannot be cancelled and whose policy link
 * opens H5Activity. Declining leads to a second dialog that either exits or reopens the consent
 * dialog. Only the "agree" button clears the first-use flag, so the consent flow repeats on each
 * launch until it is accepted.
 */
package com.ixdarex.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixdarex.android.R;
import com.ixdarex.android.api.ApiManager;
import com.ixdarex.android.api.OkHttpClientManager;
import com.ixdarex.android.mult.utils.AppUtil;
import com.ixdarex.android.util.UtilTool;
import com.app.cloner.activity.MainActivity;
import com.app.cloner.activity.H5Activity;
import com.ixdarex.android.widget.BaseDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launch intent only brings an already running task to the front, the splash
        // finishes at once so the flow does not start a second time on top of the existing
        // screens.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        if(AppUtil.getIsFirstUse(this)){
            showAgreementProtocol();
        }else{
            goHomePage();
        }
    }



    private void goHomePage() {
        // The timer is fixed-rate with a 500 ms period, but the task cancels the timer on its
        // first run at 1500 ms, so navigation happens once. The task runs on the timer's own
        // thread, not the UI thread.
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                UtilTool.startAct(SplashActivity.this, MainActivity.class);
                SplashActivity.this.finish();
                timer.cancel();
            }
        }, 1500, 500);
    }

    private void showAgreementProtocol() {
        Log.i("ROM_DEBUG","[showAgreementProtocol] Enter");
        ApiManager.getAgreementProtocol(this, new OkHttpClientManager.OnResponseListener() {
            @Override
            public void onSuccess(Object obj) {
                Log.i("ROM_DEBUG","[getAgreementProtocol] onSuccess. obj:"+obj.toString());
                try {
                    // The response must be a JSON object with string keys "agreement" and
                    // "protocolurl". If either is missing, getString throws and the catch block
                    // below sends the flow to onFail.
                    JSONObject agreementProtocolObj = new JSONObject(obj.toString());
                    AppUtil.setAgreement(SplashActivity.this, agreementProtocolObj.getString("agreement"));
                    AppUtil.setProtocol(SplashActivity.this, agreementProtocolObj.getString("protocolurl"));
                    Log.i("getAgreementProtocol>>>", agreementProtocolObj.getString("agreement") + "---" + agreementProtocolObj.getString("protocolurl"));
                    // The URLs are read back from AppUtil rather than taken from the parsed
                    // object, so the dialog shows exactly what was stored. That stored pair is
                    // also what the retention dialog's "detail" button uses later.
                    privacyGuidelinesDlg(AppUtil.getAgreement(SplashActivity.this),AppUtil.getProtocol(SplashActivity.this));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An answer without the two URLs is handled like no answer: built-in URLs.
                    onFail(e.getMessage());
                }
            }

            @Override
            public void onFail(String msg) {
                Log.i("ROM_DEBUG","[getAgreementProtocol] onFail. ");
                // The fallback policy URL is stored, not just passed along, so a later read
                // through AppUtil.getProtocol returns it.
                AppUtil.setProtocol(SplashActivity.this, "https://static.vendor.example/protocal/AppCloner/AppCloner.html");
                Log.e("getAgreementProtocol>>>", msg);
                privacyGuidelinesDlg("http://static.vendor.example/protocal/weixinduokaizhushou/wxdkzsyhxy.html", "https://static.vendor.example/protocal/AppCloner/AppCloner.html");
            }
        });
    }


    private void privacyGuidelinesDlg(String agreement, String protocolurl) {
        Log.i("ROM_DEBUG","privacyGuidelinesDlg Enter protocolurl:"+ protocolurl);
        BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setTitleText("Personal Privacy Guidelines");
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("    Welcome to " + getString(R.string.app_name) + "！In order to ensure we provide you full functional services，we need following permissions：");
        ssb.append("SD card read and write data function, used to store data;");
        ssb.append("permission for install the package function;");
        ssb.append("all of permissions usage. you can refer to");
        // startIndex and endIndex bracket the link text. For example, if the text before it is 200
        // characters long, both spans cover 200 to 216, the 16 characters of "《Privacy policy》".
        // The length before the link depends on the app_name string.
        int startIndex = ssb.length();
        ssb.append("《Privacy policy》");
        int endIndex = ssb.length();

        // The local class captures protocolurl from this call, so each dialog instance opens the
        // URL it was built with. A tap that UtilTool.isFastClick reports as too fast is ignored,
        // which keeps a double tap from opening H5Activity twice.
        class PrivacyPolicyClickableSpan extends ClickableSpan{
            @Override
            public void onClick(View widget) {
                Log.i("ROM_DEBUG","click Span... protocolurl:"+protocolurl);
                if (UtilTool.isFastClick())
                    return;
                H5Activity.startH5Activity(SplashActivity.this, R.string.agreement, protocolurl);
            }
        }
        ClickableSpan clickPrivacyPolicySpan = new PrivacyPolicyClickableSpan();
        Log.i("ROM_DEBUG","startIndex:"+startIndex+", endIndex:"+endIndex);
        // Both spans cover the same range: the colour marks the link and the ClickableSpan handles
        // taps on it.
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_bg)), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(clickPrivacyPolicySpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        baseDialog.setContentText(ssb);
        // "not now" leaves the first-use flag untouched and replaces this dialog with the
        // retention dialog.
        baseDialog.setLeftButton("not now", -1, v -> {
            baseDialog.dismiss();
            showAgreementRetention();
        });
        // Accepting clears the first-use flag, so the next launch takes the timer path in
        // goHomePage. It then opens MainActivity with no transition animation.
        baseDialog.setRightButton("agree", -1, v -> {
            AppUtil.setIsFirstUse(SplashActivity.this, false);
            baseDialog.dismiss();
            thirdSDKInit();
            Log.i("ROM_DEBUG","startActivity Act_Guide Enter.");
            UtilTool.startActJump(SplashActivity.this, MainActivity.class);
            overridePendingTransition(0, 0);
        });
        // Swallowing the Back key, together with setCancelable(false) below, means this dialog can
        // only be closed through its two buttons.
        baseDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode== KeyEvent.KEYCODE_BACK){
                    return true;
                }else {
                    return false;
                }
            }
        });
        baseDialog.show();
        baseDialog.setCancelable(false);
        baseDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * "exit" finishes the activity without clearing the first-use flag, so the consent dialog
     * appears again on the next launch. "detail" rebuilds the consent dialog from the URLs stored
     * in AppUtil. Cancelling by touch or Back is turned off after show().
     */
    private void showAgreementRetention() {
        BaseDialog privacyPolicyRetention = new BaseDialog(this);
        privacyPolicyRetention.setTitleText("Agree to this policy will continue to use " + getString(R.string.app_name));
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("\nif you don't agree to this privacy policy, we will not be able to continue provide services to you.");
        privacyPolicyRetention.setContentText(ssb);
        privacyPolicyRetention.setRightButton("exit", -1, v -> {
            privacyPolicyRetention.dismiss();
            finish();
        });
        privacyPolicyRetention.setLeftButton("detail", -1, v -> {
            privacyPolicyRetention.dismiss();
            privacyGuidelinesDlg(AppUtil.getAgreement(this),AppUtil.getProtocol(this));
        });
        privacyPolicyRetention.show();
        privacyPolicyRetention.setCancelable(false);
        privacyPolicyRetention.setCanceledOnTouchOutside(false);
    }

    private void thirdSDKInit() {
    }
}
