/*
 * Adapter for the grid of cloned apps. The list always ends with an AddButtonModel that setList
 * appends, add inserts before it, and remove refuses its position. Tapping the add row calls
 * OnItemClickListener.onAdd. Tapping an app row checks the subscription: without one it offers
 * VipActivity, otherwise it launches the app through LoadingActivity with its package name and
 * user id. showDelete and hideDelete toggle a delete mode that shows delete icons and blocks the
 * normal taps, and a confirmed delete is reported through onDelete.
 */
package com.app.cloner.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.cloner.activity.LoadingActivity;
import com.app.cloner.activity.VipActivity;
import com.app.cloner.bean.AddButtonModel;
import com.app.cloner.bean.AppData;
import com.app.cloner.bean.MultiplePackageAppData;
import com.app.cloner.bean.PackageAppData;
import com.ixdarex.android.interfaces.ICheckSubscribeListener;
import com.ixdarex.android.googlepay.deprecated.GooglePayUtil;
import com.ixdarex.android.util.UtilTool;
import com.ixdarex.android.widget.BaseDialog;
import com.ixdarex.android.R;

import java.util.List;

public class VAppAdapter extends RecyclerView.Adapter {
    /**
     * An Activity rather than a plain Context, because it is used to build dialogs and start
     * activities.
     */
    final Activity mContext;
    private final LayoutInflater mInflater;
    private OnItemClickListener onItemClickListener;
    private List<AppData> mList;
    /**
     * Replaced by a new dialog on each showDeleteDialog call.
     */
    private BaseDialog mDeleteDialog;
    /**
     * Delete mode flag. It is read in the click lambdas when they fire, not when they are bound.
     */
    boolean isShowDelete = false;

    public VAppAdapter(Activity context, OnItemClickListener onItemClickListener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.onItemClickListener = onItemClickListener;
    }

    public void add(AppData data) {
        try {
            // pos is the index of the trailing add button, so the new item goes just before it.
            // For example, [A, B, Add] becomes [A, B, C, Add] with pos 2. Any exception, such as a
            // null list, is printed and nothing is inserted.
            int pos = mList.size() - 1;
            mList.add(pos, data);
            notifyItemInserted(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void replace(int pos, AppData data) {
        mList.set(pos, data);
        notifyItemChanged(pos);
    }

    public void remove(AppData data, int pos) {
        // Acts only when pos is before the last index, which is the add button's place. For
        // example, with size 3, pos 2 is ignored. The item is then removed by equals(), not by
        // pos.
        if (mList.size() - 1 > pos) {
            mList.remove(data);
            notifyDataSetChanged();
        }
    }

    public void setList(List<AppData> l) {
        mList = l;
        // Each call appends a new AddButtonModel to the caller's list itself, so that list ends
        // with the add row from then on.
        AppData addButtonModel = new AddButtonModel(mContext);
        mList.add(addButtonModel);
        notifyDataSetChanged();
    }

    public List<AppData> getList() {
        return mList;
    }

    public AppData getItem(int pos) {
        return mList.get(pos);
    }


    public void moveItem(int from, int to) {
        // to is an index in the list after the removal, which matches what notifyItemMoved expects
        // for a single move. Nothing stops the add button from being moved.
        AppData data = mList.remove(from);
        mList.add(to, data);
        notifyItemMoved(from, to);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = mInflater.inflate(R.layout.item_vapp, null);
        return new VappViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VappViewHolder h = (VappViewHolder) holder;
        AppData data = mList.get(position);
        h.imgIcon.setImageDrawable(data.getIcon());
        h.tvName.setText(data.getName());


        // The add row never shows a delete icon and gets a 2dp icon padding. The else branch
        // resets the padding to 0, because holders are recycled between row kinds.
        if (data instanceof AddButtonModel) {
            h.img_delete.setVisibility(View.GONE);
            h.imgIcon.setPadding(UtilTool.dip2px(2), UtilTool.dip2px(2), UtilTool.dip2px(2), UtilTool.dip2px(2));
            h.ll_vapp.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            h.ll_vapp.setOnClickListener(view -> {
                // In delete mode, taps on the add row are ignored.
                if (isShowDelete()) return;
                onItemClickListener.onAdd();
            });
            h.tvName.setTextColor(mContext.getResources().getColor(R.color.gray));
        } else {
            h.imgIcon.setPadding(0, 0, 0, 0);
            h.tvName.setTextColor(mContext.getResources().getColor(R.color.black));
            h.ll_vapp.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            h.ll_vapp.setOnClickListener(view -> {
                // In delete mode an app tap only shows a toast and does not launch anything.
                if (isShowDelete()) {
                    UtilTool.showToast(mContext, "请先点击取消，取消分身管理");
                    return;
                }
                // The check is asynchronous. onFail is empty, so a failed check neither launches
                // the app nor shows a dialog.
                GooglePayUtil.getInstance().isSubscribed(mContext, new ICheckSubscribeListener() {
                    @Override
                    public void onSuccess(boolean isSubscribed) {
                        if (!isSubscribed) {
                            BaseDialog dialog = new BaseDialog(mContext);
                            dialog.setTitleText("");
                            dialog.setContentText(R.string.need_subscription);
                            dialog.setLeftButton(R.string.cancel, -1, v -> dialog.dismiss());
                            dialog.setRightButton(R.string.subscribe, -1, v -> {
                                dialog.dismiss();
                                UtilTool.startAct(mContext, VipActivity.class);
                            });
                            dialog.show();
                            return;
                        }
                        String packageName = null;
                        int userId = 0;
                        // A PackageAppData launches with userId 0. Any other app row is cast to
                        // MultiplePackageAppData and launches with its own userId.
                        if (data instanceof PackageAppData) {
                            packageName = ((PackageAppData) data).packageName;
                        } else {
                            packageName = ((MultiplePackageAppData) data).appInfo.packageName;
                            userId = ((MultiplePackageAppData) data).userId;
                        }
                        LoadingActivity.launch(mContext, packageName, userId);
                    }

                    @Override
                    public void onFail(int errCode) {

                    }
                });

            });
            // Set on every bind, so toggling delete mode with a full refresh updates every app
            // row.
            h.img_delete.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);//删除按钮
            h.img_delete.setOnClickListener(v -> {
                // position is captured at bind time and is what onDelete receives.
                showDeleteDialog(data, position);
            });
        }

    }

    /**
     * 显示删除分身对话框
     */
    private void showDeleteDialog(AppData data, int position) {

        // A new dialog is built on each call and overwrites the previous reference. The confirm
        // button dismisses it before reporting the deletion.
        mDeleteDialog = new BaseDialog(mContext);
        mDeleteDialog.setTitleText("提示");
        mDeleteDialog.setContentText("删除分身应用后数据无法恢复，确认删除吗？");
        mDeleteDialog.setLeftButton(R.string.cancel, -1, v -> {
            mDeleteDialog.dismiss();
        });
        mDeleteDialog.setRightButton(R.string.sure, -1, v -> {
            mDeleteDialog.dismiss();
            onItemClickListener.onDelete(data, position);
        });
        // The dialog was just created, so this check sees the new dialog, not an earlier one.
        if (!mDeleteDialog.isShowing()) {
            mDeleteDialog.show();
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public void showDelete() {
        // notifyDataSetChanged rebinds every row so the delete icons appear.
        isShowDelete = true;
        notifyDataSetChanged();
    }

    public void hideDelete() {
        isShowDelete = false;
        notifyDataSetChanged();
    }

    public class VappViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private ImageView imgIcon;
        private LinearLayout ll_vapp;
        private ImageView img_delete;

        public VappViewHolder(View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.img_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            ll_vapp = itemView.findViewById(R.id.ll_vapp);
            img_delete = itemView.findViewById(R.id.img_delete);
        }
    }

    public boolean isShowDelete() {
        return isShowDelete;
    }

    /**
     * Implemented by the screen that owns the grid. onAdd comes from the add row, and onDelete
     * comes after a confirmed delete.
     */
    public interface OnItemClickListener {
        void onAdd();

        /**
         * 删除分身功能
         */
        void onDelete(AppData data, int position);
    }


}
