/*
 * Lets the user pick an app to clone and hands the choice back to the caller as an activity
 * result. On creation it fills a three-column grid of recommended apps at once. It then loads the
 * installed-app list on a background thread and swaps the loading view for that list when it
 * arrives. Both adapters report a tap through onAdd, which checks that the package is on the
 * device and then asks for a display name before returning RESULT_OK and finishing.
 */
package com.app.cloner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.cloner.adapter.InstalledAppAdapter;
import com.app.cloner.adapter.RecommendAppAdapter;
import com.app.cloner.bean.AppInfo;
import com.app.cloner.bean.AppInfoLite;
import com.app.cloner.interfaces.OnAddListener;
import com.ixdarex.android.util.UtilTool;
import com.app.cloner.util.VAppUtils;
import com.ixdarex.android.widget.BaseDialog;
import com.app.cloner.widget.RenameDialog;
import com.ixdarex.android.R;
import com.loading.mview.LoadingView;

import java.util.List;

public class AppListActivity extends BaseActivity implements View.OnClickListener, OnAddListener {

    private AppListActivity mContext;
    private InstalledAppAdapter installedAdapter;
    private RecommendAppAdapter recommendAppAdatper;
    private ScrollView sl_root;
    private LoadingView loadView;
    private RecyclerView rv_installed_apps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);
        mContext = this;
        initView();
        // initView must run first, because this uses loadView, rv_installed_apps and
        // installedAdapter, all of which initView assigns.
        initInstalledApps();
    }

    @Override
    public void setActionBar() {
        setToolbarTitle(getString(R.string.app_list));
        setLeftImg(R.mipmap.ic_back, View.VISIBLE, this);
        setRightImg(0, View.GONE, null);
    }

    private void initView() {
        sl_root = (ScrollView) findViewById(R.id.sl_root);
        loadView = findViewById(R.id.loadView);
        //已安装的应用列表
        rv_installed_apps = (RecyclerView) findViewById(R.id.rv_installed_apps);
        rv_installed_apps.setLayoutManager(new LinearLayoutManager(this));
        // The activity passes itself as the OnAddListener, so taps in this list arrive in onAdd.
        installedAdapter = new InstalledAppAdapter(mContext, this);
        rv_installed_apps.setAdapter(installedAdapter);

        //推荐应用列表
        RecyclerView rv_recommend_apps = (RecyclerView) findViewById(R.id.rv_recommend_apps);
        recommendAppAdatper = new RecommendAppAdapter(mContext, this);
        rv_recommend_apps.setLayoutManager(new GridLayoutManager(this, 3));
        rv_recommend_apps.setAdapter(recommendAppAdatper);
        rv_recommend_apps.setHasFixedSize(true);
        // Nested scrolling is off so the grid scrolls with the outer ScrollView instead of on its
        // own.
        rv_recommend_apps.setNestedScrollingEnabled(false);

        // The recommended list comes from the adapter itself and is set synchronously, unlike the
        // installed list.
        recommendAppAdatper.setList(recommendAppAdatper.initRecommendApps());
    }

    private void initInstalledApps() {
        showLoading(true);
        new Thread(() -> {
            // The query runs off the UI thread; the adapter and views are only touched inside
            // runOnUiThread below.
            List<AppInfo> installedApps = VAppUtils.getInstalledAppList(mContext);
            mContext.runOnUiThread(() -> {
                installedAdapter.setList(installedApps);
                rv_installed_apps.setHasFixedSize(true);
                rv_installed_apps.setNestedScrollingEnabled(false);

                // The ScrollView root becomes visible only once the installed list is in, and
                // showLoading(false) then hides loadView.
                sl_root.setVisibility(View.VISIBLE);
                showLoading(false);
            });
        }).start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImg:
                finish();
                break;
        }
    }

    @Override
    public void onAdd(final AppInfo appInfo) {
        // An app missing from the device is not offered for cloning: only a dialog with an OK
        // button that dismisses it is shown, and no result is set.
        boolean appInstalled = UtilTool.isAppInstalled(this, appInfo.packageName);
        if (!appInstalled) {
            //未安装官方app
            BaseDialog baseDialog = new BaseDialog(this);
            baseDialog.setTitleText("");
            baseDialog.setContentText(R.string.not_installed_official_app);
            baseDialog.setRightButton(R.string.ok, -1, v -> {
                baseDialog.dismiss();
            });
            baseDialog.show();
            return;
        }
        //弹出提示对话框，输入应用名称
        RenameDialog dialog = new RenameDialog(this);
        dialog.setListener(new RenameDialog.RenameListener() {
            @Override
            public void onSaved(String name) {
                // The result carries the package name, the path from AppInfo.getPath and the
                // fastOpen flag under key vapp, and the typed name under key vname.
                AppInfoLite info = new AppInfoLite(appInfo.packageName, appInfo.getPath(mContext), appInfo.fastOpen);
                Intent data = new Intent();
                data.putExtra("vapp", info);
                data.putExtra("vname", name);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Shows exactly one of loadView and the installed list: true hides the list, false hides the
     * loading view.
     */
    private void showLoading(boolean isLoading) {
        if (isLoading) {
            loadView.setVisibility(View.VISIBLE);
            rv_installed_apps.setVisibility(View.GONE);
        } else {
            loadView.setVisibility(View.GONE);
            rv_installed_apps.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
