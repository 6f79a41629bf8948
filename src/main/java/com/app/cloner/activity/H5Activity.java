/*
 * Hosts a web page in a WebView built in code and lets page scripts call back into the activity
 * through a bridge named group. Callers start it with a title resource and a URL. onCreate reads
 * both before setContentView, because the base class calls setActionBar from there and
 * setActionBar reads the title. A WebViewClient tracks the current URL and a load-error flag that
 * decide what mLoadingView shows after each load. Bridge calls move to the UI thread to return a
 * message as a result, open web links or upload feedback.
 */
package com.app.cloner.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.app.cloner.api.UploadLog;
import com.ixdarex.android.R;
import com.loading.CustomLoadingView;

import java.lang.reflect.Field;
import java.util.List;

/**
 * H5页面
 */

public class H5Activity extends BaseActivity {
    /**
     * -1 means no title; setActionBar then shows an empty string.
     */
    private int mTitleId = -1;
    private String mUrl = "";

    private WebView mWebView;
    private CustomLoadingView mLoadingView;
    /**
     * Set by onReceivedError and read in onPageFinished; cleared only when the retry listener
     * reloads.
     */
    private boolean loadError;

    /**
     * URL of the page most recently started, updated in onPageStarted and checked by
     * onBackPressed.
     */
    private String currUrl = "";

    /**
     * Extras titleResId and h5Url are the keys onCreate reads back; a missing titleResId becomes
     * -1 there.
     */
    public static void startH5Activity(Context context, int titleId, String url) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra("titleResId", titleId);
        intent.putExtra("h5Url", url);
        context.startActivity(intent);
    }

    /**
     * Same extras as startH5Activity, but the caller receives the result that getMessage sets.
     */
    public static void startH5ActivityForResult(Activity activity, int titleId, String url, int requestCode) {
        Intent intent = new Intent(activity, H5Activity.class);
        intent.putExtra("titleResId", titleId);
        intent.putExtra("h5Url", url);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mTitleId = intent.getIntExtra("titleResId", -1);
            mUrl = intent.getStringExtra("h5Url");
        }
        setContentView(R.layout.activity_h5);
        // Points the reflected WebView config callback at the application's WindowManager;
        // onDestroy sets it back to null.
        setConfigCallback((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        initView();
    }

    private void initView() {
        // The WebView uses the application context, not the activity, and is added to the
        // FrameLayout by code instead of being declared in the layout.
        mWebView = new WebView(getApplicationContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(params);

        FrameLayout fl_h5 = findViewById(R.id.app_h5_fl_root);  //用于动态加载webview
        mLoadingView = findViewById(R.id.app_h5_fl_root2); //页面的loadView，静态布局
        // Retry from the loading view: the error flag is cleared before the reload so the next
        // onPageFinished shows the page instead of type 2 again.
        mLoadingView.setLoadingListener(v -> {
            loadError = false;
            showLoading(true);
            mWebView.reload();
        });
        fl_h5.addView(mWebView);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        //把网页设置为自适应屏幕大小。
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //设置UA标识
        String ua = settings.getUserAgentString();
        // A fixed suffix is appended to the default user agent, so the page can tell requests from
        // this screen apart.
        settings.setUserAgentString(ua + "@acme");
        showLoading(true);
        // Exposes this activity's @JavascriptInterface methods to page scripts under the name
        // group; the SSL dialog's continue button removes it again.
        mWebView.addJavascriptInterface(H5Activity.this, "group");
        mWebView.setWebViewClient(new MyWebviewclient());
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not fetched in the WebView; the URL is handed to an external app
                // through openBrowser.
                openBrowser(url);
            }
        });
        mWebView.loadUrl(mUrl);
    }

    /**
     * 是否显示加载对话框。
     */
    protected void showLoading(boolean isShowloading) {
        // Type 1 is set while loading and type 0 afterwards; onPageFinished switches to type 2
        // when loadError is set.
        if (isShowloading) {
            mLoadingView.setType(1);
            mWebView.setVisibility(View.GONE);
        } else {
            mLoadingView.setType(0);
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setActionBar() {
        setToolbarTitle(mTitleId != -1 ? getString(mTitleId) : "");
        setLeftImg(R.mipmap.ic_back, View.VISIBLE, v -> onBackPressed());
        setRightImg(0, View.GONE, null);
    }

    @Override
    protected void onDestroy() {
        try {
            // Clears the reflected WindowManager reference before the WebView is torn down.
            setConfigCallback(null);
            if (mWebView != null) {
                ViewParent parent = mWebView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(mWebView);
                }
                mWebView.stopLoading();
                mWebView.getSettings().setJavaScriptEnabled(false);
                mWebView.clearHistory();
                mWebView.clearView();
                mWebView.removeAllViews();
                // 先从父容器移除，再调用destroy()
                mWebView.destroy();
            }
        } catch (Exception e) {
            // Any teardown failure is only logged, so super.onDestroy below still runs.
            Log.i("H5Page", "e:" + e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Walks WebView's internal fields to a static config callback and replaces its window manager;
     * if a field is absent or the callback is null, nothing changes, because every exception is
     * dropped.
     */
    public void setConfigCallback(WindowManager windowManager) {
        try {
            //通过反射替换WebView内部静态sConfigCallback持有的WindowManager
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);
            if (null == configCallback) {
                return;
            }
            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void getMessage(final String message) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The message rides back on the launching intent, so a caller of
                    // startH5ActivityForResult gets its original extras plus message with
                    // RESULT_OK.
                    Intent intent = getIntent();
                    intent.putExtra("message", message);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void compareprofile() {
    }

    @JavascriptInterface
    public void myincome() {
    }

    @JavascriptInterface
    public void shareUrl(String url) {
    }

    @JavascriptInterface
    public void download(String msg) {
        try {
            Log.i("H5Page", "msg:" + msg);
            // Bridge methods run on a script thread, so starting the activity is posted to the
            // main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(msg);
                    // Only web addresses are opened; other schemes from the page are ignored.
                    if (!"http".equalsIgnoreCase(content_url.getScheme()) && !"https".equalsIgnoreCase(content_url.getScheme())) {
                        return;
                    }
                    intent.setData(content_url);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            Log.i("H5Page", "e:" + e.getMessage());
        }
    }

    @JavascriptInterface
    public void commitFeedback(String msg) {
        // The page calls this on its script thread: the dialog and UploadLog's handler need the UI
        // thread.
        runOnUiThread(() -> {
            showLoadingDlg("正在提交...");
            UploadLog uploadLog = new UploadLog(this, msg, new UploadLog.OnResponseListener() {
                @Override
                public void onSuccess() {
                    finish();
                }

                @Override
                public void onFail() {
                    showLoadingDlg(false);
                }
            });
            uploadLog.start();
        });
    }

    @JavascriptInterface
    public void transmitProduct(List<String> productIds, String title) {
    }

    @JavascriptInterface
    public void addWechat(String wechat) {
    }

    private void openBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // The chooser opens only when some app can handle the URL; otherwise a toast is shown and
        // nothing is started.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(this, "请下载浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // With history, backing out from the fixed start address closes the screen, and a screen
        // opened on that address reloads it instead of stepping back one page. Otherwise back
        // steps through the history. With no history the screen closes.
        if (mWebView.canGoBack()) {
            if (currUrl.equalsIgnoreCase("http://academy.example/")) {
                super.onBackPressed();
            } else if (mUrl.equalsIgnoreCase("http://academy.example/")) {
                mWebView.loadUrl(mUrl);
            } else {
                mWebView.goBack();
            }
        } else {
            super.onBackPressed();
        }
    }

    private class MyWebviewclient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The loading view is first reset, then switched to type 2 with the page hidden if an
            // error was recorded during this load.
            showLoading(false);
            if (loadError) {
                mLoadingView.setType(2);
                mWebView.setVisibility(View.GONE);
            } else {
                mWebView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Recorded for onBackPressed as soon as the page starts, before it finishes.
            currUrl = url;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only sets the flag; the view switches when onPageFinished follows.
            loadError = true;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The load waits for the user's choice: continue proceeds without the group bridge,
            // cancel stops the load.
            AlertDialog.Builder builder = new AlertDialog.Builder(H5Activity.this);
            builder.setMessage("SSL authentication failed. Do you want to continue accessing?");
            builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A page whose certificate failed gets no script bridge.
                    view.removeJavascriptInterface("group");
                    handler.proceed();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
