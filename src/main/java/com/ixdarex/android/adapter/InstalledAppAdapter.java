/*
 * Feeds a RecyclerView with AppInfo rows, each showing an icon from AppInfo.getIcon, a name and an
 * add control that passes that row's AppInfo to the OnAddListener. setList stores the list by
 * reference and must run before add, replace or remove; getItemCount reports zero until then. Each
 * mutator edits the shared list and then sends the matching RecyclerView notice so rows stay in
 * step with the data.
 */
package com.ixdarex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdarex.android.R;
import com.ixdarex.android.bean.AppInfo;
import com.ixdarex.android.interfaces.OnAddListener;

import java.util.List;

public class InstalledAppAdapter extends RecyclerView.Adapter {

    private final LayoutInflater mInflater;
    private final Context mContext;
    private final OnAddListener onAddListener;

    private List<AppInfo> mList;

    public InstalledAppAdapter(Context context, OnAddListener onAddListener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.onAddListener = onAddListener;
    }

    public void add(AppInfo model) {
        // Inserts just before the current last entry, so the last row stays last; with [X], index
        // 0 gives [model, X], while an empty list fails with an index of -1.
        int index = mList.size() - 1;
        mList.add(index, model);
        notifyItemInserted(index);
    }

    public void replace(int i, AppInfo model) {
        mList.set(i, model);
        notifyItemChanged(i);
    }

    public void remove(AppInfo model) {
        // Removal matches by AppInfo equality, and a full refresh is requested only when an
        // element was removed.
        if (mList.remove(model)) {
            notifyDataSetChanged();
        }
    }

    public void setList(List<AppInfo> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_installed_app, null);
        return new InstallAppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        InstallAppViewHolder h = (InstallAppViewHolder) holder;

        AppInfo info = mList.get(position);
        h.imgIcon.setImageDrawable(info.getIcon(mContext));
        h.tvName.setText(info.name);

        // The listener is set again on every bind because holders are recycled, so a click reports
        // the item bound most recently.
        h.tvAdd.setOnClickListener(v -> onAddListener.onAdd(info));
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    class InstallAppViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imgIcon;
        private final TextView tvName;
        private final TextView tvAdd;

        public InstallAppViewHolder(@NonNull View itemView) {
            super(itemView);

            imgIcon = itemView.findViewById(R.id.img_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            tvAdd = itemView.findViewById(R.id.tv_add);
        }
    }

}
