/*
 * Supplies a RecyclerView with recommended app rows built from a fixed in-code catalogue, each
 * showing a bundled icon, a name and an add control that passes the row's AppInfo to the
 * OnAddListener. initRecommendApps only builds and returns the catalogue; the caller must pass it
 * to setList, which stores the list by reference and refreshes every row. add, replace and remove
 * then edit that same list and send the matching change notice, so setList has to run before any
 * of them.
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

import java.util.ArrayList;
import java.util.List;

public class RecommendAppAdapter extends RecyclerView.Adapter {

    private final LayoutInflater mInflater;
    private final Context mContext;
    private final OnAddListener onAddListener;

    private List<AppInfo> mList;

    public RecommendAppAdapter(Context context, OnAddListener onAddListener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.onAddListener = onAddListener;
    }

    /**
     * Returns a new list of three entries on each call, each carrying a display name, a package
     * name and a mipmap icon id; mList is left untouched.
     */
    public List<AppInfo> initRecommendApps() {
        List<AppInfo> data = new ArrayList<>();

        AppInfo twitter = new AppInfo();
        twitter.name = "Twitter";
        twitter.packageName = "com.twitter.android";
        twitter.iconId = R.mipmap.ic_twitter;
        data.add(twitter);

        AppInfo snapchat = new AppInfo();
        snapchat.name = "Snapchat";
        snapchat.packageName = "com.snapchat.android";
        snapchat.iconId = R.mipmap.ic_snapchat;
        data.add(snapchat);

        AppInfo tiktok = new AppInfo();
        tiktok.name = "Tiktok";
        tiktok.packageName = "com.zhiliaoapp.musically";
        tiktok.iconId = R.mipmap.ic_tiktok;
        data.add(tiktok);

        return data;
    }

    public void add(AppInfo model) {
        // Inserts before the last entry so it stays last; with the three catalogue entries, index
        // 2 makes the new model third and pushes the former third entry to position 3.
        int index = mList.size() - 1;
        mList.add(index, model);
        notifyItemInserted(index);
    }

    public void replace(int i, AppInfo model) {
        mList.set(i, model);
        notifyItemChanged(i);
    }

    public void remove(AppInfo model) {
        // Matches by AppInfo equality; nothing is redrawn when no element matched.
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
        View view = mInflater.inflate(R.layout.item_recommend_app, null);
        return new InstallAppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        InstallAppViewHolder h = (InstallAppViewHolder) holder;

        AppInfo info = mList.get(position);
        // Icons come from the resource id set in initRecommendApps, not from AppInfo.getIcon as in
        // the installed list.
        h.imgIcon.setImageResource(info.iconId);
        h.tvName.setText(info.name);

        // Rebound on every bind since holders are recycled, so the click reports the AppInfo bound
        // most recently.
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
