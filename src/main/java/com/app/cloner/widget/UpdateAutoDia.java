/*
 * Shows an app-update prompt whose behaviour depends on the state field of an UpdateBean. onCreate
 * inflates the layout and routes both buttons to onClick, which forwards each click to the handler
 * that setTipState installs for the state; with no handler, any click just closes the dialog.
 * setTipState writes to views found in initView, so it must be called after onCreate has run, for
 * example after show(). State 1 offers an optional download. State 5 forces one, keeping the
 * dialog open and locking the button while downloading. From API 30 the download starts at once;
 * below that it waits for storage permission.
 */
package com.app.cloner.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdarex.android.api.DownLoadManager;
import com.app.cloner.bean.UpdateBean;
import com.ixdarex.android.util.MLog;
import com.ixdarex.android.R;
import com.jayfeng.lesscode.core.ToastLess;
import com.tbruyelle.rxpermissions.RxPermissions;

public class UpdateAutoDia extends Dialog implements View.OnClickListener {
    /**
     * Handler chosen by setTipState. It stays null until a state of 1 or 5 is applied, and in that
     * case onClick dismisses instead of forwarding.
     */
    private LeaveMyDialogListener listener;
    /**
     * Cast to Activity for permission requests below API 30, so on those versions the dialog must
     * be built with an Activity context.
     */
    final Context mContext;
    TextView tv_sure;
    private TextView tv_title, tv_cancel, tv_content;

    public UpdateAutoDia(Context context) {
        super(context, R.style.MaterialDesignDialog);
        this.mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        // Touches outside never close it, but the back button does until state 5 calls
        // setCancelable(false).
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

    /**
     * Fills the title and text from the bean and picks the click handler. Any state other than 1
     * or 5 leaves the views and handler as they were.
     */
    public void setTipState(final UpdateBean bean) {
        switch (bean.state) {
            // optional update: the dialog can be cancelled
            case 1:
                tv_sure.setText(mContext.getResources().getString(R.string.update));
                // Pipe characters become line breaks, so "Fixes|Speedups" shows as two lines.
                tv_content.setText(bean.messageinfo.replaceAll("\\|", "\n"));
                tv_title.setText(bean.title);
                tv_title.setVisibility(View.VISIBLE);
                listener = v -> {
                    switch (v.getId()) {
                        case R.id.btn_cancel:
                            dismiss();
                            break;
                        case R.id.btn_download:
                            // From API 30 the download starts without asking for storage
                            // permission; below it, write access is requested first.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                ToastLess.$("start download...");
                                new DownLoadManager(mContext, bean.url).start();
                                dismiss();
                            } else {
                                // The subscription runs after the user answers the permission
                                // prompt.
                                RxPermissions rxPermissions = new RxPermissions((Activity) mContext);
                                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                                    if (granted) {
                                        ToastLess.$("start download...");
                                        new DownLoadManager(mContext, bean.url).start();
                                        dismiss();
                                    } else {
                                        // On denial the dialog stays open, so the user can press
                                        // update again.
                                        ToastLess.$("update download failed！");
                                    }
                                });
                            }
                            break;
                        default:
                            break;
                    }
                };
                break;
            // forced update: no cancel button and the dialog stays open
            case 5:
                tv_sure.setText(mContext.getResources().getString(R.string.update));
                tv_cancel.setVisibility(View.GONE);
                // Back no longer dismisses, the cancel button is hidden, and this handler has no
                // cancel case or dismiss call, so the dialog stays up after the download starts.
                setCancelable(false);
                tv_content.setText(bean.messageinfo.replaceAll("\\|", "\n"));
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(bean.title);
                listener = v -> {
                    switch (v.getId()) {

                        case R.id.btn_download:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                ToastLess.$("start download...");
                                // Both outcomes restore the update label and reattach onClick, so
                                // after a success or a failure the button can start another
                                // download.
                                DownLoadManager downLoadManager = new DownLoadManager(mContext, bean.url, new DownLoadManager.DownloadCallBack() {
                                    @Override
                                    public void onSuccess() {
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
                                // Clearing the click listener blocks repeated taps from starting
                                // parallel downloads until a callback reattaches it.
                                tv_sure.setText("downloading");
                                tv_sure.setOnClickListener(null);
                            } else {
                                RxPermissions rxPermissions = new RxPermissions((Activity) mContext);
                                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                                    if (granted) {
                                        ToastLess.$("start download...");
                                        // Same flow as the API 30+ branch, but run only once
                                        // permission has been granted.
                                        DownLoadManager downLoadManager = new DownLoadManager(mContext, bean.url, new DownLoadManager.DownloadCallBack() {
                                            @Override
                                            public void onSuccess() {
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
                                        tv_sure.setText("downloading");
                                        tv_sure.setOnClickListener(null);
                                    } else {
                                        ToastLess.$("download update need storage permission");
                                    }
                                });
                            }

                            break;
                        default:
                            break;
                    }
                };
                break;
            default:
                break;

        }


    }

    @Override
    public void onClick(View v) {
        // Reached when setTipState was never called or was given a state other than 1 or 5.
        if (listener == null) {
            dismiss();
            MLog.i("mylog", "listener is null");
        } else
            listener.onClick(v);
    }

    /**
     * Has a single method, so setTipState can assign a lambda for each state.
     */
    public interface LeaveMyDialogListener {
        void onClick(View view);
    }
}
