/*
 * An update prompt dialog driven by an UpdateBean. onCreate inflates the layout and wires both
 * buttons to onClick. setTipState needs those views, so it must run after the dialog is created;
 * it fills the title and message and installs the listener that onClick forwards every tap to.
 * State 1 allows cancelling and dismisses once a download starts. State 5 hides cancel, blocks the
 * back press, and keeps the dialog open while the download button shows a status. Any other state
 * leaves no listener, so a tap just dismisses.
 */
package com.ixdarex.android.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdarex.android.R;
import com.ixdarex.android.api.DownLoadManager;
import com.ixdarex.android.bean.UpdateBean;
import com.ixdarex.android.util.MLog;
import com.jayfeng.lesscode.core.ToastLess;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Observable;

public class UpdateAutoDia extends Dialog implements View.OnClickListener {
    // Values of UpdateBean.state: optional update (cancellable) and forced update
    private static final int UPDATE_OPTION = 1;
    private static final int FORCE_UPDATE = 5;

    /**
     * This context is cast to Activity for permission requests. The forced path does this on every
     * download tap, and the optional path does it below API 30, so it must be an Activity there.
     */
    final Context mContext;
    private LeaveMyDialogListener listener;
    private TextView tv_cancel;
    TextView tv_sure;
    private TextView tv_content;
    private TextView tv_title;
    public UpdateAutoDia(Context context) {
        super(context, R.style.MaterialDesignDialog);
        mContext=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        // A back press may cancel the dialog unless setTipState turns that off for a forced
        // update. A touch outside never cancels it.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        initView();
    }

    private void initView() {
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_sure = (TextView) findViewById(R.id.btn_download);
        tv_cancel = (TextView) findViewById(R.id.btn_cancel);

        tv_cancel.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
    }

    public void setTipState(UpdateBean bean) {
        switch (bean.state) {
            case UPDATE_OPTION:
                tv_sure.setText(mContext.getResources().getString(R.string.update));
                // Pipes in the message become line breaks; for example "Fixes|Speed" shows on two
                // lines.
                tv_content.setText(bean.messageinfo.replaceAll("\\|", "\n"));
                tv_title.setText(bean.title);
                tv_title.setVisibility(View.VISIBLE);
                listener = v -> {
                    switch (v.getId()) {
                        case R.id.btn_cancel:
                            dismiss();
                            break;
                        case R.id.btn_download:
                            // From API 30 (R) the download starts without asking for storage
                            // permission. Below that, storage permission is requested first, and a
                            // refusal leaves the dialog open with a toast.
                            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
                                ToastLess.$("start download...");
                                DownLoadManager downLoadManager=new DownLoadManager(mContext,bean.url);
                                downLoadManager.start();
                                dismiss();
                            } else {
                                RxPermissions rxPermissions = new RxPermissions((Activity) mContext);
                                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(aBoolean -> {
                                    if (aBoolean) {
                                        ToastLess.$("start download...");
                                        DownLoadManager downLoadManager=new DownLoadManager(mContext,bean.url);
                                        downLoadManager.start();
                                        dismiss();
                                    } else {
                                        ToastLess.$("update download failed！");
                                    }
                                });
                            }

                            break;
                    }
                };
                break;
            case FORCE_UPDATE:
                tv_sure.setText(mContext.getResources().getString(R.string.update));
                // Cancel is hidden, the back press is disabled, and this listener never calls
                // dismiss, so the dialog stays up.
                tv_cancel.setVisibility(View.GONE);
                setCancelable(false);
                tv_content.setText(bean.messageinfo.replaceAll("\\|", "\n"));
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(bean.title);
                listener = v -> {
                    // Only the download button reacts; the dialog stays open. As for the optional
                    // update, from API 30 the download starts without asking for storage permission.
                    if (v.getId()==R.id.btn_download) {
                        // This is created even when it is not used, so mContext is cast to
                        // Activity on every tap.
                        RxPermissions rxPermissions = new RxPermissions((Activity) mContext);
                        (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R ? Observable.just(true) : rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)).subscribe(aBoolean -> {
                            if (aBoolean) {
                                ToastLess.$("start download...");
                                DownLoadManager downLoadManager=new DownLoadManager(mContext,bean.url, new DownLoadManager.DownloadCallBack() {
                                    @Override
                                    public void onSuccess() {
                                        // Whether the download succeeds or fails, the button text
                                        // is restored and this dialog's onClick is reattached, so
                                        // the user can tap again to restart.
                                        tv_sure.setText(mContext.getResources().getString(R.string.update));
                                        tv_sure.setOnClickListener(UpdateAutoDia.this);
                                    }

                                    @Override
                                    public void onFail() {
                                        tv_sure.setText(mContext.getResources().getString(R.string.update));
                                        tv_sure.setOnClickListener(UpdateAutoDia.this);
                                    }
                                });
                                downLoadManager.start();
                                // While the download runs, the button shows a status text and has
                                // no click listener, so repeated taps do not start more downloads.
                                tv_sure.setText("downloading");
                                tv_sure.setOnClickListener(null);
                            } else {
                                ToastLess.$("download update need storage permission");
                            }
                        });
                    }
                };
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A null listener means setTipState was not called or saw a state other than 1 or 5. The
        // tap then only dismisses.
        if (listener == null) {
            dismiss();
            MLog.i("mylog","listener is null");
        } else
            listener.onClick(v);
    }

    public interface LeaveMyDialogListener {
        void onClick(View view);
    }

}
