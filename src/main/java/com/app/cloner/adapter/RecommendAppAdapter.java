/*
 * RecyclerView adapter for a fixed list of suggested apps, each shown with an icon resource, a
 * name and an add button that passes the entry to OnAddListener. initRecommendApps only builds the
 * six entries. They appear once the returned list is handed to setList, which keeps it as the
 * adapter's list. add, replace and remove then change that list in place and notify the view.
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

import java.util.ArrayList;
import java.util.List;

public class RecommendAppAdapter extends RecyclerView.Adapter {

    private final Context mContext;

    private List<AppInfo> mList;
    private final LayoutInflater mInflater;
    private final OnAddListener onAddListener;

    public RecommendAppAdapter(Context context, OnAddListener onAddListener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.onAddListener = onAddListener;
    }

    /**
     * 初始化推荐APP
     */
    public List<AppInfo> initRecommendApps() {

        // Builds a new list on every call. Each entry sets only name, packageName and iconId, and
        // the icon comes from a mipmap resource instead of an installed package.
        List<AppInfo> list = new ArrayList<>();

        AppInfo recommendFacebook = new AppInfo();
        recommendFacebook.name = "facebook";
        recommendFacebook.packageName = "com.facebook.katana";
        recommendFacebook.iconId = R.mipmap.ic_facebook;

        AppInfo recommendTwitter = new AppInfo();
        recommendTwitter.name = "Twitter";
        recommendTwitter.packageName = "com.twitter.android";
        recommendTwitter.iconId = R.mipmap.ic_twitter;

        AppInfo recommendSnapchat = new AppInfo();
        recommendSnapchat.name = "Snapchat";
        recommendSnapchat.packageName = "com.snapchat.android";
        recommendSnapchat.iconId = R.mipmap.ic_snapchat;

        AppInfo recommendInstagram = new AppInfo();
        recommendInstagram.name = "Instagram";
        recommendInstagram.packageName = "com.instagram.android";
        recommendInstagram.iconId = R.mipmap.ic_instagram;

        AppInfo recommendPinterest = new AppInfo();
        recommendPinterest.name = "Pinterest";
        recommendPinterest.packageName = "com.pinterest";
        recommendPinterest.iconId = R.mipmap.ic_pinterest;

        AppInfo recommendTiktok = new AppInfo();
        recommendTiktok.name = "Tiktok";
        recommendTiktok.packageName = "com.ss.android.ugc.trill";
        recommendTiktok.iconId = R.mipmap.ic_tiktok;


        // The order of these adds is the display order, from position 0 to position 5.
        list.add(recommendFacebook);
        list.add(recommendTwitter);
        list.add(recommendSnapchat);
        list.add(recommendInstagram);
        list.add(recommendPinterest);
        list.add(recommendTiktok);

        return list;
    }

    public void add(AppInfo data) {
        // Inserts before the last entry. For example, with the six built-in entries a new item
        // lands at index 5 and the last built-in one moves to 6. An empty list gives pos -1, and
        // List.add throws.
        int pos = mList.size() - 1;
        mList.add(pos, data);
        notifyItemInserted(pos);
    }

    public void replace(int pos, AppInfo data) {
        mList.set(pos, data);
        notifyItemChanged(pos);
    }

    public void remove(AppInfo data) {
        // Matches by equals() and rebinds everything only when an entry was actually removed.
        if (mList.remove(data)) {
            notifyDataSetChanged();
        }
    }

    public void setList(List<AppInfo> l) {
        // The list is kept without copying, so changes made through the adapter show up in the
        // caller's list.
        mList = l;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses its own row layout but reuses the holder class, which looks up the same three view
        // ids.
        View contentView = mInflater.inflate(R.layout.item_recommend_app, null);
        return new InstallAppViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InstallAppViewHolder h = (InstallAppViewHolder) holder;
        AppInfo info = mList.get(position);
        // Binds from iconId, so every entry must carry a valid drawable resource id, as the
        // entries from initRecommendApps do.
        h.imgIcon.setImageResource(info.iconId);
        h.tvName.setText(info.name);
        // The listener captures the entry bound at this moment and is replaced when the holder is
        // rebound.
        h.tvAdd.setOnClickListener(v -> onAddListener.onAdd(info));
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty, so the view can be attached before setList.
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
