/*
 * RecyclerView adapter that shows AppInfo entries as rows with an icon, a name and an add button.
 * Tapping a row's add button hands that row's AppInfo to the OnAddListener given to the
 * constructor. The list comes only from setList. add, replace and remove change that same list and
 * notify the view, so setList must be called before any of them.
 */
package com.app.cloner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.cloner.bean.AppInfo;
import com.app.cloner.interfaces.OnAddListener;
import com.ixdarex.android.R;

import java.util.List;

public class InstalledAppAdapter extends RecyclerView.Adapter {

    private final Context mContext;

    private List<AppInfo> mList;
    private final LayoutInflater mInflater;
    private final OnAddListener onAddListener;

    public InstalledAppAdapter(Context context, OnAddListener onAddListener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.onAddListener = onAddListener;
    }

    public void add(AppInfo data) {
        // Inserts just before the current last item, so the last item stays last. For example,
        // size 3 gives pos 2. On an empty list pos is -1 and List.add throws
        // IndexOutOfBoundsException.
        int pos = mList.size() - 1;
        mList.add(pos, data);
        notifyItemInserted(pos);
    }

    public void replace(int pos, AppInfo data) {
        mList.set(pos, data);
        notifyItemChanged(pos);
    }

    public void remove(AppInfo data) {
        // Removes the first entry equal to data by equals(), and refreshes the view only when
        // something was removed.
        if (mList.remove(data)) {
            notifyDataSetChanged();
        }
    }

    public void setList(List<AppInfo> l) {
        // Keeps the caller's list itself, so later add, replace and remove calls also change the
        // caller's list.
        mList = l;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = mInflater.inflate(R.layout.item_installed_app, null);
        return new InstallAppViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InstallAppViewHolder h = (InstallAppViewHolder) holder;
        AppInfo info = mList.get(position);
        // The icon is loaded through AppInfo.getIcon on every bind.
        h.imgIcon.setImageDrawable(info.getIcon(mContext));
        h.tvName.setText(info.name);
        // The lambda captures this bind's info, and rebinding a recycled holder replaces the
        // listener.
        h.tvAdd.setOnClickListener(v -> onAddListener.onAdd(info));
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }


    class InstallAppViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private ImageView imgIcon;
        private TextView tvAdd;

        public InstallAppViewHolder(View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.img_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            tvAdd = itemView.findViewById(R.id.tv_add);
        }
    }

}
