/*
 * Adapts a SparseArray of App entries into item views, each showing the app's icon, loaded through
 * GlideMgr, and its name. setApps stores a shallow clone of the caller's array, and release
 * empties it. listMode chooses between two item layouts when a view is first inflated. Recycled
 * views keep the holder and layout they were built with, so the mode should be set before views
 * are created.
 */
package com.oblavio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.oblavio.R;
import com.oblavio.data.App;
import com.oblavio.utils.AppMain;
import com.oblavio.utils.GlideMgr;

/**
 * 图标阵列适配器
 */
public class AppAdapter extends BaseAdapter {
    private SparseArray<App> apps;
    public Context mContext;
    private int listMode = 0;

    public AppAdapter(Context context) {
        this.apps = new SparseArray<>();
        this.mContext = context;
    }

    public void setListMode(int listMode) {
        this.listMode = listMode;
    }

    /**
     * A null argument leaves apps null, so getCount then returns 0.
     */
    public void setApps(SparseArray<App> apps) {
        if (this.apps != null) {
            this.apps.clear();
            this.apps = null;
        }
        if (apps != null)
            this.apps = apps.clone();
    }

    @Override
    public int getCount() {
        return apps != null ? apps.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Position is used as a key rather than an index, so this matches entries only when the
        // keys run from 0 to size-1.
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view stores its holder as a tag, so reused views skip the findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (listMode) {
                case 0:
                    convertView = LayoutInflater.from(AppMain.ctx()).inflate(R.layout.apps_item, null);
                    holder.iv = convertView.findViewById(R.id.app_icon);
                    holder.tv = convertView.findViewById(R.id.app_title);
                    break;
                case 1:
                    convertView = LayoutInflater.from(AppMain.ctx()).inflate(R.layout.chooseactivity_item, null);
                    holder.iv = convertView.findViewById(R.id.activity_icon);
                    holder.tv = convertView.findViewById(R.id.activity_title);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        App app = apps.get(position);
        GlideMgr.loadNormalDrawableImg(mContext, app.getIcon(), holder.iv);

        holder.tv.setText(app.getName());
        return convertView;
    }

    /**
     * After this call getCount returns 0 until setApps supplies new items.
     */
    public void release() {
        if (this.apps != null) {
            this.apps.clear();
            this.apps = null;
        }
    }
}
