/*
 * Holds one item view's icon and title views for reuse.
 */
package com.oblavio.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 图标卡样式
 */
public class ViewHolder {
    public ImageView iv;
    public TextView tv;
}
