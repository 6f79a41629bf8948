/*
 * Runs the home screen that shows cloned apps in a three-column grid and lets the user add clones,
 * delete them and create launcher shortcuts for them. initVappData reads the virtual environment's
 * installed packages on a worker thread. It turns each package into one entry for user 0 and one
 * entry per extra user id, taking custom names from SpUtil under the key packageName for user 0 or
 * packageName + userId otherwise. Adding a clone runs onAdd → AppListActivity → onActivityResult →
 * subscription check → cloneApp → handleOptApp, and handleOptApp finally inserts the entry into
 * vAppAdapter. LauncherTouchCallback handles long-press dragging, and dropping an item on the left
 * or right zone of the bottom bar creates a shortcut or deletes the clone.
 */
package com.app.cloner.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.app.cloner.VCommends;
import com.app.cloner.adapter.VAppAdapter;
import com.app.cloner.api.ApiManager;
import com.app.cloner.bean.AppData;
import com.app.cloner.bean.AppInfoLite;
import com.app.cloner.bean.MultiplePackageAppData;
import com.app.cloner.bean.PackageAppData;
import com.app.cloner.bean.UpdateBean;
import com.ixdarex.android.db.SpUtil;
import com.ixdarex.android.interfaces.ICheckSubscribeListener;
import com.ixdarex.android.myHttpUtil.bean.CommCallback;
import com.app.cloner.util.GridSpacingItemDecoration;
import com.app.cloner.util.PackageAppDataStorage;
import com.ixdarex.android.googlepay.deprecated.GooglePayUtil;
import com.ixdarex.android.util.UtilTool;
import com.app.cloner.util.VUiKit;
import com.ixdarex.android.widget.BaseDialog;
import com.app.cloner.widget.UpdateAutoDia;
import com.ixdarex.android.R;
import com.elrozo.virtual.GmsSupport;
import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.helper.utils.VLog;
import com.elrozo.virtual.os.VUserManager;
import com.elrozo.virtual.remote.InstallResult;
import com.elrozo.virtual.remote.InstalledAppInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jonathanfinerty.once.Once;

/**
 * Registered as the adapter's click listener, so vAppAdapter calls onAdd for the add action and
 * onDelete for a delete from its own UI.
 */
public class MainActivity extends BaseActivity implements VAppAdapter.OnItemClickListener {
    /**
     * Request code that onActivityResult matches to recognise the app picker's answer.
     */
    private static final int CLONE_APP = 100;//选择克隆应用
    private GridSpacingItemDecoration itemDEcoration;
    private VAppAdapter vAppAdapter;
    private FrameLayout fl_root;
    private LinearLayout ll_top;
    /**
     * Bottom bar that holds the create-shortcut and delete zones; showBottomAction slides it in
     * when a drag starts, and hideBottomAction sets it back to GONE after the drop.
     */
    private View mBottomArea;
    private View mCreateShortcutBox;
    /**
     * Its left edge in window coordinates is the boundary of the create-shortcut zone in
     * onChildDraw.
     */
    private TextView mCreateShortcutTextView;
    private View mDeleteAppBox;
    /**
     * Half of its left edge in window coordinates is the boundary of the delete zone in
     * onChildDraw.
     */
    private TextView mDeleteAppTextView;
    /**
     * Bound to the main looper; clearView uses it to delay hideBottomAction by 200 ms.
     */
    private Handler mUiHandler;

    /**
     * Always this activity; passed wherever a Context is needed, including from the worker thread
     * and callbacks.
     */
    private MainActivity mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        mUiHandler = new Handler(Looper.getMainLooper());
        initView();
        // Starts the first asynchronous load; the grid is filled later on the UI thread.
        initVappData();
        getMessageTip();
    }

    private void initView() {
        findViewById(R.id.iv_setting).setOnClickListener(v -> UtilTool.startAct(MainActivity.this, SettingActivity.class));
        findViewById(R.id.iv_subscription).setOnClickListener(v -> UtilTool.startAct(mContext, VipActivity.class));


        fl_root = (FrameLayout) findViewById(R.id.fl_root);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        mBottomArea = this.findViewById(R.id.bottom_area);
        mCreateShortcutBox = findViewById(R.id.create_shortcut_area);
        mCreateShortcutTextView = (TextView) findViewById(R.id.create_shortcut_text);
        mDeleteAppBox = findViewById(R.id.delete_app_area);
        mDeleteAppTextView = (TextView) findViewById(R.id.delete_app_text);

        RecyclerView rv_virtualApps = (RecyclerView) findViewById(R.id.rv_virtual_apps);
        rv_virtualApps.setLayoutManager(new GridLayoutManager(mContext, 3));

        // Uses the same column count, 3, as the grid layout manager above.
        itemDEcoration = new GridSpacingItemDecoration(3, UtilTool.dip2px(1), true);
        rv_virtualApps.addItemDecoration(itemDEcoration);

        vAppAdapter = new VAppAdapter(mContext, this);
        rv_virtualApps.setAdapter(vAppAdapter);

        // Gives long-press drag to the grid: items can be reordered, or dropped on the bottom bar
        // zones.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new LauncherTouchCallback());
        itemTouchHelper.attachToRecyclerView(rv_virtualApps);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when the adapter holds fewer than two entries; if getList() returns null,
        // nothing is reloaded, which is the case while the first background load has not set a
        // list yet.
        if (vAppAdapter.getList() != null && vAppAdapter.getList().size() < 2) {
            initVappData();
        }
    }

    private void initVappData() {
        // The dialog is closed by the UI-thread block at the end of the worker below.
        showLoadingDlg(true);
        new Thread(() -> {
            // Queries the virtual environment off the main thread, since building every entry for
            // every package can take a while.
            List<InstalledAppInfo> installedApps = VirtualCore.get().getInstalledApps(0);
            List<AppData> list = new ArrayList<>();
            for (InstalledAppInfo info : installedApps) {
                // Packages with no launchable entry are skipped for every user, so neither user 0
                // nor any extra user gets an entry.
                if(!VirtualCore.get().isPackageLaunchable(info.packageName)){
                    continue;
                }
                PackageAppData data = new PackageAppData(mContext, info);
                String name = data.getName();
                // Only a copy installed for user 0 gets a plain entry, and its custom name
                // overrides the label; name keeps the label read before that override.
                if (VirtualCore.get().isAppInstalledAsUser(0, info.packageName)) {
                    String s = SpUtil.getString(MainActivity.this, data.packageName, "");
                    if (!TextUtils.isEmpty(s)) {
                        data.name = s;
                    }
                    // Inserts before the current last element, clamped to 0 for an empty list: A
                    // goes to [A], B to [B,A], C to index 1 giving [B,C,A], so the first entry
                    // built stays last. data itself is not stored because the loop below keeps
                    // writing data.name.
                    list.add(list.size() - 1 < 0 ? 0 : list.size() - 1, data.clone());
                }
                for (int uid : info.getInstalledUsers()) {
                    // Each extra user id gets its own entry. With no stored name, the label is the
                    // base name plus uid + 1: "Chat" for uid 2 becomes "Chat3". data.name is set
                    // only for the constructor call and is then put back.
                    if (uid != 0) {
                        String s = SpUtil.getString(MainActivity.this, data.packageName + uid, "");
                        if (TextUtils.isEmpty(s)) {
                            s = name + (uid + 1);
                        }
                        data.name = s;
                        list.add(list.size() - 1 < 0 ? 0 : list.size() - 1, new MultiplePackageAppData(data, uid));
                        data.name = name;
                    }
                }
            }

            // The adapter is touched only on the UI thread; the list is built privately on the
            // worker thread and handed over whole.
            mContext.runOnUiThread(() -> {
                vAppAdapter.setList(list);
                refreshDataView();
                showLoadingDlg(false);
            });
        }).start();

        // The Once flag is set as soon as the install is queued, not when it finishes, so later
        // calls from onResume never queue it again, whether or not it succeeded.
        if (!Once.beenDone(VCommends.TAG_ASK_INSTALL_GMS) && GmsSupport.isOutsideGoogleFrameworkExist()) {
            VUiKit.defer().when(() -> {
                GmsSupport.installGApps(0);
            }).done(result -> {

            });
            Once.markDone(VCommends.TAG_ASK_INSTALL_GMS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns the chosen app as the "vapp" parcelable and an optional custom label
        // as "vname"; an empty or null label later means that the default name is kept.
        if (requestCode == CLONE_APP && resultCode == RESULT_OK) {
            AppInfoLite info = data.getParcelableExtra("vapp");
            String vname = data.getStringExtra("vname");

            VLog.e("QQQ", "packageName-->" + info.packageName);
            VLog.e("QQQ", "path-->" + info.path);

            // Cloning only goes ahead for a subscribed user. Otherwise a dialog offers the VIP
            // screen, and a failed check does nothing, so no clone is made and no message is
            // shown.
            GooglePayUtil.getInstance().isSubscribed(mContext, new ICheckSubscribeListener() {
                @Override
                public void onSuccess(boolean isSub) {
                    if (isSub){
                        cloneApp(info, vname);
                    }else {
                        BaseDialog dialog = new BaseDialog(mContext);
                        dialog.setTitleText("");
                        dialog.setContentText(R.string.need_subscription);
                        dialog.setLeftButton(R.string.cancel, -1, v ->
                                dialog.dismiss());
                        dialog.setRightButton(R.string.subscribe, -1, v -> {
                            dialog.dismiss();
                            UtilTool.startAct(mContext,VipActivity.class);
                        });
                        dialog.show();
                    }
                }

                @Override
                public void onFail(int code) {

                }
            });
        }
    }

    @Override
    public void setActionBar() {
        showToolbar(false);
    }

    /**
     * Has two paths. If the package is already installed for user 0 of the virtual environment, it
     * is installed again for a free user id; otherwise it is installed fresh from its path. The
     * loading dialog stays up until handleOptApp or fail closes it.
     */
    public void cloneApp(AppInfoLite info, String vname) {
        showLoadingDlg("Cloning applications...");
        // Carries results between the deferred stages, because the when, then and done lambdas can
        // only share state through an effectively final object.
        class AddResult {
            private PackageAppData appData;
            private boolean justEnableHidden;
            private int userId;
        }
        AddResult addResult = new AddResult();
        VUiKit.defer().when(() -> {
            InstalledAppInfo installedAppInfo = VirtualCore.get().getInstalledAppInfo(info.packageName, 0);

            addResult.justEnableHidden = installedAppInfo != null;

            if (addResult.justEnableHidden) {
                int[] installedUsers = installedAppInfo.getInstalledUsers();
                // Takes the first index whose user id differs from it, or the array length if
                // there is no gap: [0,1,3] gives 2, [0,1,2] gives 3, and [1,2] gives 0.
                int userId = installedUsers.length;
                for (int i = 0; i < installedUsers.length; i++) {
                    if (installedUsers[i] != i) {
                        userId = i;
                        break;
                    }
                }
                addResult.userId = userId;

                // The user is created on demand and named from the id, so user id 2 becomes "Space
                // 3". Every failure here is signalled by throwing, and fail() below closes the
                // loading dialog and tells the user.
                if (VUserManager.get().getUserInfo(userId) == null) {
                    String nextUserName = "Space " + (userId + 1);
                    if (VUserManager.get().createUser(nextUserName, 2) == null) {
                        throw new IllegalStateException();
                    }
                }
                boolean success = VirtualCore.get().installPackageAsUser(userId, info.packageName);
                if (!success) {
                    throw new IllegalStateException();
                }
            } else {
                // A failed fresh install throws as well, which sends the flow to fail().
                InstallResult res = addVirtualApp(info);
                if (!res.isSuccess) {
                    throw new IllegalStateException();
                }
            }
        }).then((result) -> {
            // Runs for both paths, so appData always describes the base package whatever userId
            // was chosen.
            addResult.appData = PackageAppDataStorage.get().acquire(info.packageName);
        }).done((res) -> {
            // Only an added user id other than 0 makes a per-user entry; a fresh install, or a
            // reinstall into the free slot 0, makes a plain entry and gets pre-optimized because
            // updateCache is true.
            boolean multipleVersion = addResult.justEnableHidden && addResult.userId != 0;

            if (!multipleVersion) {
                PackageAppData appData = addResult.appData;
                // The flag is set here and cleared again in handleOptApp just before the entry is
                // added to the adapter.
                appData.isLoading = true;
                handleOptApp(appData, info.packageName, vname, true);
            } else {
                MultiplePackageAppData data = new MultiplePackageAppData(addResult.appData, addResult.userId);
                data.isLoading = true;
                handleOptApp(data, info.packageName, vname, false);
            }
        }).fail((e) -> {
            showLoadingDlg(false);
            sendMsg("Clone failed");
        });
    }

    public InstallResult addVirtualApp(AppInfoLite info) {
        // Installs from the file path carried in info, using the install flags value 32.
        return VirtualCore.get().installPackage(info.path, 32);
    }

    /**
     * Pre-optimizes a fresh install when updateCache is set, then pads the background step to at
     * least 1.5 s. For example, a preOpt of 400 ms is followed by 1100 ms of sleep, and one of
     * 2000 ms by none. An IOException or an interrupt is only logged, so the entry is still added.
     */
    private void handleOptApp(AppData data, String packageName, String vname, boolean updateCache) {
        VUiKit.defer().when(() -> {
            long time = System.currentTimeMillis();
            if (updateCache) {
                // Pre-optimize the newly installed package.
                try {
                    VirtualCore.get().preOpt(packageName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            long delta = System.currentTimeMillis() - time;
            long thresHold = 1500L;
            if (delta < thresHold) {// keep the loading state for at least 1.5 s
                try {
                    Thread.sleep(thresHold - delta);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).done((res) -> {
            // A custom label is saved under the same key scheme that initVappData reads:
            // packageName for user 0, and packageName + userId for an extra user.
            if (data instanceof PackageAppData) {
                PackageAppData appData = (PackageAppData) data;
                appData.isLoading = false;
                appData.isFirstOpen = true;

                if (!TextUtils.isEmpty(vname)) {
                    appData.name = vname;
                    SpUtil.putString(MainActivity.this, appData.packageName, vname);
                }
            } else if (data instanceof MultiplePackageAppData) {
                MultiplePackageAppData appData = (MultiplePackageAppData) data;
                appData.isLoading = false;
                appData.isFirstOpen = true;

                if (!TextUtils.isEmpty(vname)) {
                    appData.name = vname;
                    SpUtil.putString(MainActivity.this, appData.appInfo.packageName + appData.userId, vname);
                } else {
                    // With no custom label, the user number is appended to the base name: "Chat"
                    // for userId 1 becomes "Chat2", which matches the default label that
                    // initVappData builds.
                    appData.name += (appData.userId + 1);
                }
            }
            vAppAdapter.add(data);
            System.gc();
            refreshDataView();
            showLoadingDlg(false);
        });
    }


    /**
     * Leaves delete mode once at most one item is left, for example after the last clone is
     * removed.
     */
    private void refreshDataView() {
        if (vAppAdapter.getItemCount() <= 1) {
            vAppAdapter.hideDelete();
        }
    }

    @Override
    public void onDelete(AppData data, int pos) {
        // Must run before vAppAdapter.remove, because removeShortcut reads the entry at pos from
        // the adapter's list.
        removeShortcut(pos);
        if (data instanceof PackageAppData) {
            VirtualCore.get().uninstallPackageAsUser(((PackageAppData) data).packageName, 0);
            // Clearing the stored name to "" makes the default label come back if the package is
            // cloned again.
            SpUtil.putString(this, ((PackageAppData) data).packageName, "");
        } else {
            VirtualCore.get().uninstallPackageAsUser(((MultiplePackageAppData) data).appInfo.packageName, ((MultiplePackageAppData) data).userId);
            SpUtil.putString(this, ((MultiplePackageAppData) data).appInfo.packageName + ((MultiplePackageAppData) data).userId, "");
        }
        vAppAdapter.remove(data, pos);
        refreshDataView();
    }

    @Override
    public void onAdd() {
        addCloneApp();
    }

    private void addCloneApp() {
        // Leaves delete mode before the picker opens; the picker's result arrives in
        // onActivityResult under CLONE_APP.
        vAppAdapter.hideDelete();
        startActivityForResult(new Intent(mContext, AppListActivity.class), CLONE_APP);
    }


    private void createShortcut(int position) {
        AppData appData = vAppAdapter.getList().get(position);
        // Labels the shortcut with the stored custom name, or else the original label plus
        // "(clone)", so "Chat" becomes "Chat(clone)"; the icon is left unchanged.
        VirtualCore.OnEmitShortcutListener listener = new VirtualCore.OnEmitShortcutListener() {
            @Override
            public String getName(String originName) {
                String name = "";
                if (appData instanceof PackageAppData) {
                    name = SpUtil.getString(mContext, ((PackageAppData) appData).packageName, "");
                } else if (appData instanceof MultiplePackageAppData) {
                    name = SpUtil.getString(mContext, ((MultiplePackageAppData) appData).appInfo.packageName + ((MultiplePackageAppData) appData).userId, "");
                }
                if (TextUtils.isEmpty(name)) {
                    name = originName + "(clone)";
                }
                return name;
            }

            @Override
            public Bitmap getIcon(Bitmap originIcon) {
                return originIcon;
            }
        };
        // A plain entry is always user 0; a per-user entry passes its own user id.
        if (appData instanceof PackageAppData) {
            VirtualCore.get().createShortcut(0, ((PackageAppData) appData).packageName, listener);
        } else if (appData instanceof MultiplePackageAppData) {
            VirtualCore.get().createShortcut(((MultiplePackageAppData) appData).userId, ((MultiplePackageAppData) appData).appInfo.packageName, listener);
        }
    }

    private void removeShortcut(int position) {
        AppData appData = vAppAdapter.getList().get(position);
        // Builds the same name and icon listener as createShortcut before asking the virtual
        // environment to remove the shortcut for that user and package.
        VirtualCore.OnEmitShortcutListener listener = new VirtualCore.OnEmitShortcutListener() {
            @Override
            public String getName(String originName) {
                String name = "";
                if (appData instanceof PackageAppData) {
                    name = SpUtil.getString(mContext, ((PackageAppData) appData).packageName, "");
                } else if (appData instanceof MultiplePackageAppData) {
                    name = SpUtil.getString(mContext, ((MultiplePackageAppData) appData).appInfo.packageName + ((MultiplePackageAppData) appData).userId, "");
                }
                if (TextUtils.isEmpty(name)) {
                    name = originName + "(clone)";
                }
                return name;
            }

            @Override
            public Bitmap getIcon(Bitmap originIcon) {
                return originIcon;
            }
        };
        if (appData instanceof PackageAppData) {
            VirtualCore.get().removeShortcut(0, ((PackageAppData) appData).packageName, null, listener);
        } else if (appData instanceof MultiplePackageAppData) {
            VirtualCore.get().removeShortcut(((MultiplePackageAppData) appData).userId, ((MultiplePackageAppData) appData).appInfo.packageName, null, listener);
        }
    }

    public void showBottomAction() {
        // Starts one bar height below its resting spot and slides up to 0 in 500 ms; if the bar
        // has not been laid out yet, its height is 0 and no slide is visible.
        mBottomArea.setTranslationY(mBottomArea.getHeight());
        mBottomArea.setVisibility(View.VISIBLE);
        mBottomArea.animate()
                .translationY(0)
                .setDuration(500)
                .start();
    }

    public void hideBottomAction() {
        mBottomArea.setTranslationY(0);
        // Slides the bar down by its own height in 500 ms, then sets it to GONE, so the next drag
        // start sees GONE and shows it again.
        ObjectAnimator animator = ObjectAnimator
                .ofFloat(mBottomArea, "translationY", 0, mBottomArea.getHeight());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mBottomArea.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mBottomArea.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(500);
        animator.start();
    }

    /**
     * The drag state is shared across callbacks. onChildDraw sets the two zone flags on each
     * frame, and canDropOver and clearView read them; dragHolder marks the one holder whose drop
     * should act on them.
     */
    private class LauncherTouchCallback extends ItemTouchHelper.SimpleCallback {

        RecyclerView.ViewHolder dragHolder;

        /**
         * A reused buffer for getLocationInWindow, overwritten by each call in onChildDraw.
         */
        int[] location = new int[2];
        boolean upAtCreateShortcutArea, upAtDeleteAppArea;

        LauncherTouchCallback() {
            // Swipe directions are 0, so items can only be dragged.
            super(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | Gravity.START | Gravity.END, 0);
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            try {
                AppData data = vAppAdapter.getList().get(viewHolder.getAdapterPosition());
                if (!data.canReorder()) {
                    return makeMovementFlags(0, 0);
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return super.getMovementFlags(recyclerView, viewHolder);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            int from = source.getAdapterPosition();
            int to = target.getAdapterPosition();
            vAppAdapter.moveItem(from, to);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (viewHolder instanceof VAppAdapter.VappViewHolder && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                // The check keeps repeated drag callbacks for the same holder from rescaling it or
                // re-showing the bar.
                if (dragHolder != viewHolder) {

                    dragHolder = viewHolder;
                    viewHolder.itemView.setScaleX(1.2f);
                    viewHolder.itemView.setScaleY(1.2f);

                    if (mBottomArea.getVisibility() == View.GONE) {
                        showBottomAction();
                    }
                }
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            if (upAtCreateShortcutArea || upAtDeleteAppArea) {
                return false;
            }

            try {
                AppData data = vAppAdapter.getList().get(target.getAdapterPosition());
                return data.canReorder();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (viewHolder instanceof VAppAdapter.VappViewHolder) {
                viewHolder.itemView.setScaleX(1f);
                viewHolder.itemView.setScaleY(1f);
            }

            super.clearView(recyclerView, viewHolder);
            final View itemView = viewHolder.itemView;
            if (dragHolder == viewHolder) {
                if (mBottomArea.getVisibility() == View.VISIBLE) {
                    mUiHandler.postDelayed(MainActivity.this::hideBottomAction, 200);
                    if (upAtCreateShortcutArea) {
                        itemView.findViewById(R.id.tv_name).setVisibility(View.VISIBLE);
                        // Puts back the label and the white background that onChildDraw hid while
                        // the item was over the bar.
                        itemView.findViewById(R.id.ll_vapp).setBackgroundColor(getResources().getColor(R.color.white));

                        createShortcut(viewHolder.getAdapterPosition());
                    } else if (upAtDeleteAppArea) {
                        itemView.findViewById(R.id.tv_name).setVisibility(View.VISIBLE);
                        itemView.findViewById(R.id.ll_vapp).setBackgroundColor(getResources().getColor(R.color.white));
                        int position = viewHolder.getAdapterPosition();
                        // Takes the position at drop time and uses the same path as a delete from
                        // the adapter: shortcut removal, uninstall, stored-name reset, then
                        // removal from the grid.
                        onDelete(vAppAdapter.getItem(position), position);
                    }
                }

                dragHolder = null;
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX,
                                float dY, int actionState, boolean isCurrentlyActive) {
            // Acts only while a drag is active. The item counts as over the bar once its top
            // reaches half a bar height above the bar's top edge.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            if (ItemTouchHelper.ACTION_STATE_DRAG == actionState && isCurrentlyActive) {
                final View itemView = viewHolder.itemView;

                itemView.getLocationInWindow(location);
                // The item's own position is read before location is overwritten with the bar's
                // position.
                int left = (int) (location[0] + dX);
                int top = (int) (location[1] + dY);


                mBottomArea.getLocationInWindow(location);
                if (top >= (location[1] - mBottomArea.getHeight() / 2)) {
					// Raises the item in each parent so that it draws above the bar instead of
					// underneath it.
					recyclerView.bringChildToFront(itemView);
					ll_top.bringChildToFront(itemView);
					fl_root.bringChildToFront(itemView);
					ll_top.postInvalidate();
                    itemView.findViewById(R.id.tv_name).setVisibility(View.GONE);
                    itemView.findViewById(R.id.ll_vapp).setBackgroundColor(getResources().getColor(R.color.transparent));

                    mDeleteAppTextView.getLocationInWindow(location);
                    int deleteLeft = location[0];

                    mCreateShortcutTextView.getLocationInWindow(location);
                    // Picks the zone from the item's left edge. With the create text at x=100 and
                    // the delete text at x=700, left 50 selects create and left 400 (> 350)
                    // selects delete. Between 100 and 350, neither branch runs and both flags keep
                    // their last values.
                    if (left < location[0]) {
                        upAtCreateShortcutArea = true;
                        upAtDeleteAppArea = false;
                        mCreateShortcutBox.setBackgroundColor(getResources().getColor(R.color.drag_on));
                        mDeleteAppBox.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    } else if (left > deleteLeft / 2) {
                        upAtDeleteAppArea = true;
                        upAtCreateShortcutArea = false;
                        mCreateShortcutBox.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        mDeleteAppBox.setBackgroundColor(getResources().getColor(R.color.drag_on));
                    }
                } else {
                    // Back above the bar, both flags are cleared, so a drop here only reorders;
                    // colours, the label and the bar's z-order are restored.
                    upAtCreateShortcutArea = false;
                    upAtDeleteAppArea = false;

                    mDeleteAppTextView.setTextColor(Color.WHITE);
                    mCreateShortcutTextView.setTextColor(Color.WHITE);
                    mCreateShortcutBox.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    mDeleteAppBox.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
					fl_root.bringChildToFront(mBottomArea);
                    itemView.findViewById(R.id.tv_name).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.ll_vapp).setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        }

        @Override
        public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds,
                                                int totalSize, long msSinceStartScroll) {
            // Returning 0 stops ItemTouchHelper from auto-scrolling the grid when an item is
            // dragged to its edges.
            return 0;
        }
    }

    private void getMessageTip() {
        // Failures are ignored. On success the loading dialog is closed, and the tip dialog is
        // shown only when isopen equals 1.
        ApiManager.getMessageInfo(mContext, new CommCallback<UpdateBean>() {
            @Override
            public void onSucceed(UpdateBean data) {
                showLoadingDlg(false);
                if (data.isopen == 1) {
                    showMessageTipDialog(data);
                }
            }

            @Override
            public void onFailed(Throwable e) {
            }
        });
    }

    private void showMessageTipDialog(UpdateBean updateBean) {
        UpdateAutoDia updateAutoDia = new UpdateAutoDia(mContext);
        // The dialog is shown first, and its content is filled from updateBean afterwards.
        updateAutoDia.show();
        updateAutoDia.setTipState(updateBean);
    }
}
