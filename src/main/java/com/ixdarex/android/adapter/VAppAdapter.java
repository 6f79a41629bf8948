/*
 * Drives the grid of cloned apps: setList appends a RelaxModel and then an AddButtonModel, and
 * every other entry is an app row. Binding picks a behaviour by entry type: the add tile asks for
 * storage permission where needed and calls onAdd, the relax tile opens a store page, and an app
 * row checks the subscription through GooglePay before opening its package. The isShowDelete flag,
 * toggled by showDelete and hideDelete, shows delete icons on app rows and blocks app and add
 * clicks. Confirmed deletions go out through onDelete and are not applied here.
 */
package com.ixdarex.android.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdarex.android.R;
import com.ixdarex.android.activity.VipActivity;
import com.ixdarex.android.bean.AddButtonModel;
import com.ixdarex.android.bean.AppInfo;
import com.ixdarex.android.bean.RelaxModel;
import com.ixdarex.android.googlepay.GooglePay;
import com.ixdarex.android.googlepay.base.PayBean;
import com.ixdarex.android.googlepay.base.PayCallBack;
import com.ixdarex.android.mult.utils.AppUtil;
import com.ixdarex.android.util.UtilTool;
import com.ixdarex.android.util.Utils;
import com.ixdarex.android.widget.BaseDialog;
import com.jayfeng.lesscode.core.ToastLess;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.List;

public class VAppAdapter extends RecyclerView.Adapter {

    private final LayoutInflater mInflater;
    final Activity mContext;
    private OnItemClickListener onItemClickListener;
    private List<AppInfo> mList;
    /**
     * Read during binding; change it only through showDelete or hideDelete so every row is
     * rebound.
     */
    boolean isShowDelete = false;
    private BaseDialog mDeleteDialog;

    public VAppAdapter(Activity context, OnItemClickListener onItemClickListener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.onItemClickListener = onItemClickListener;
    }

    public void add(AppInfo model) {
        try {
            // Inserting at size-1 keeps the add tile last; with [A, Relax, Add] the model lands at
            // index 2, giving [A, Relax, model, Add]. An empty list throws here and the catch only
            // prints it.
            int index = mList.size() - 1;
            mList.add(index, model);
            notifyItemInserted(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void replace(int i, AppInfo model) {
        mList.set(i, model);
        notifyItemChanged(i);
    }

    public void remove(AppInfo model, int i) {
        // Nothing happens when i is the last index, which holds the add tile; otherwise the first
        // element equal to model is removed, matched by equality rather than by i.
        if (mList.size()-1 > i) {
            mList.remove(model);
            notifyDataSetChanged();
        }
    }

    public void setList(List<AppInfo> list) {
        this.mList = list;
        // The caller's list is extended in place, relax tile first and add tile second, so the add
        // tile ends up last.
        AppInfo appInfo=new AddButtonModel(mContext);
        RelaxModel relaxModel=new RelaxModel(mContext);
        mList.add(relaxModel);
        mList.add(appInfo);

        notifyDataSetChanged();
    }

    public List<AppInfo> getList(){
        return mList;
    }

    public AppInfo getItem(int index){
        return mList.get(index);
    }

    public void moveItem(int oldIndex, int newIndex){
        // Removes before inserting, so newIndex counts positions in the shortened list; moving 0
        // to 2 in [A, B, C] gives [B, C, A]. Only a move notice is sent, so rows are not rebound.
        AppInfo info = mList.remove(oldIndex);
        mList.add(newIndex, info);
        notifyItemMoved(oldIndex, newIndex);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_vapp, null);
        return new VappViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VappViewHolder h = (VappViewHolder) holder;
        AppInfo info = mList.get(position);
        // Icon and name are set for every entry first; the tile branches below replace the icon.
        h.imgIcon.setImageDrawable(info.getIcon(mContext));
        h.tvName.setText(info.getName());

        //添加按钮
        if (info instanceof AddButtonModel) {
            h.img_delete.setVisibility(View.GONE);
            h.imgIcon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_add));
            h.imgIcon.setPadding(UtilTool.dip2px(2), UtilTool.dip2px(2), UtilTool.dip2px(2), UtilTool.dip2px(2));
            h.ll_vapp.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            h.ll_vapp.setOnClickListener(view -> {
                // Add clicks are ignored while delete mode is on.
                if (isShowDelete()){
                    return;
                }

                // From API level 30 (R) no storage permission is requested; below it, onAdd runs
                // only when RxPermissions reports both read and write granted, and a denial only
                // shows a toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    onItemClickListener.onAdd();
                }else {
                    new RxPermissions(mContext).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(granted -> {
                        if (granted) {
                            onItemClickListener.onAdd();
                        } else {
                            ToastLess.$("Clone the application, you need to collect read and write permissions");
                        }
                    });
                }
            });
            h.tvName.setTextColor(mContext.getResources().getColor(R.color.gray));
        } else if (info instanceof RelaxModel) {
            //Relax
            h.imgIcon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_relax));
            h.img_delete.setVisibility(View.GONE);
            h.imgIcon.setPadding(UtilTool.dip2px(2), UtilTool.dip2px(2), UtilTool.dip2px(2), UtilTool.dip2px(2));
            h.ll_vapp.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            // This listener does not check the delete flag, so the relax tile stays clickable in
            // delete mode.
            h.ll_vapp.setOnClickListener(view -> gotoRelax());
            h.tvName.setTextColor(mContext.getResources().getColor(R.color.gray));
        } else {
            //应用图标
            h.imgIcon.setPadding(0, 0, 0, 0);
            // App rows reset padding, text colour and delete icon visibility because a recycled
            // holder may last have shown a tile.
            h.tvName.setTextColor(mContext.getResources().getColor(R.color.black));
            h.ll_vapp.setBackgroundColor(mContext.getResources().getColor(R.color.white));

            h.ll_vapp.setOnClickListener(v -> {
                Log.i("ROM_DEBUG", "AppIcon Click.");

                // Work proceeds only when Utils.isFastClick returns false; in delete mode the
                // click shows a toast instead of opening the app.
                if (!Utils.isFastClick()) {
                    if (isShowDelete()) {
                        UtilTool.showToast(mContext, "请先点击取消，取消分身管理");
                        return;
                    }

                    GooglePay.getInstance().isSubScribed(mContext, new PayCallBack() {
                        @Override
                        public String getBody(PayBean payBean) {
                            return null;
                        }

                        @Override
                        public void onNext(String respJson) {
                            // Handled on the UI thread because this path shows a dialog or starts
                            // an activity.
                            mContext.runOnUiThread(() -> {
                                // Only the exact reply NO means not subscribed, which shows a
                                // dialog leading to VipActivity; any other reply opens
                                // info.packageName through AppUtil.openApp.
                                boolean isSubscribed = !respJson.equals("NO");
                                Log.i("ROM_DEBUG", "PayHelper.onSuccess isSubscribed:" + isSubscribed);
                                if (!isSubscribed) {
                                    BaseDialog dialog = new BaseDialog(mContext);
                                    dialog.setTitleText("");
                                    dialog.setContentText(R.string.need_subscription);
                                    dialog.setLeftButton(R.string.cancel, -1, (v1) -> dialog.dismiss());
                                    dialog.setRightButton(R.string.subscribe, -1, (v12) -> {
                                        dialog.dismiss();
                                        //跳转至订阅页面
                                        UtilTool.startAct(mContext, VipActivity.class);
                                    });
                                    dialog.show();
                                } else {
                                    AppUtil.openApp(mContext, info.packageName);
                                }
                            });
                        }

                        @Override
                        public void onError(String errMassage) {
                            // A failed check only shows a toast and logs the message; the app is
                            // not opened.
                            mContext.runOnUiThread(() -> {
                                Utils.showToast(mContext, "There is a problem with the payment environment. Please check and try again");
                                Log.e("ROM_DEBUG", "检查失败" + errMassage);
                            });
                        }
                    });
                }
            });

            // Only app rows can show the delete icon, and only while delete mode is on.
            h.img_delete.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
            // The position captured here is the one at bind time and is passed unchanged to
            // onDelete.
            h.img_delete.setOnClickListener(view -> showDeleteDialog(info, position));
        }
    }

    private void showDeleteDialog(AppInfo info, int position) {
        // A new dialog is built on each request and kept in mDeleteDialog so the button lambdas
        // can dismiss it.
        mDeleteDialog = new BaseDialog(mContext);
        mDeleteDialog.setTitleText("提示");
        mDeleteDialog.setContentText("删除分身应用后数据无法恢复，确认删除吗？");
        mDeleteDialog.setLeftButton(R.string.cancel, -1, v1 -> mDeleteDialog.dismiss());
        // Confirming dismisses the dialog and hands the entry to the listener; the adapter's list
        // is not changed here.
        mDeleteDialog.setRightButton(R.string.sure, -1, v1 -> {
            mDeleteDialog.dismiss();
            onItemClickListener.onDelete(info, position);
        });
        if (!mDeleteDialog.isShowing()){
            mDeleteDialog.show();
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public void showDelete() {
        // Every row is rebound because the flag changes delete icons and click behaviour on all of
        // them.
        isShowDelete = true;
        notifyDataSetChanged();
    }

    public void hideDelete() {
        isShowDelete = false;
        notifyDataSetChanged();
    }

    public boolean isShowDelete() {
        return isShowDelete;
    }

    private void gotoRelax() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.felix.calm"));

        // The store page opens only if some activity resolves the VIEW intent; otherwise a
        // notify_install toast is shown.
        if (i.resolveActivity(mContext.getPackageManager()) != null) {
            mContext.startActivity(i);
        } else {
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.felix.calm"));
            if (i.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(i);
            } else {
                Toast.makeText(mContext, mContext.getText(R.string.notify_install), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class VappViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imgIcon;
        private final TextView tvName;
        private final LinearLayout ll_vapp;
        private final ImageView img_delete;

        public VappViewHolder(@NonNull View itemView) {
            super(itemView);

            imgIcon = itemView.findViewById(R.id.img_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            ll_vapp = itemView.findViewById(R.id.ll_vapp);
            img_delete = itemView.findViewById(R.id.img_delete);
        }
    }

    public interface OnItemClickListener {
        void onDelete(AppInfo info, int position);

        void onAdd();
    }
}
