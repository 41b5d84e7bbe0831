package com.oblavio.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

/**
 * Image loading for the home screen: app icons (already Drawables) and banner URLs through Glide.
 */
public class GlideMgr {
    private static RequestManager requestManager;

    /** Glide 3.7 cannot load a Drawable, so it is set directly; null clears the view. */
    public static void loadNormalDrawableImg(Context context, Drawable drawable, ImageView imageView) {
        imageView.setImageDrawable(drawable);
    }

    public static void loadBannerUrlDrawableImg(Context context, String url, ImageView imageView) {
        with(context).load(url).centerCrop().into(imageView);
    }

    /**
     * Glide.with goes through Glide's RequestManagerRetriever, which does not link without the
     * Android support library; this app-wide manager, always started, stands in for it.
     */
    private static RequestManager with(Context context) {
        if (null == requestManager) {
            requestManager = new RequestManager(context.getApplicationContext(), new Lifecycle() {
                @Override
                public void addListener(LifecycleListener listener) {
                    listener.onStart();
                }
            }, new RequestManagerTreeNode() {
                @Override
                public Set<RequestManager> getDescendants() {
                    return Collections.emptySet();
                }
            });
        }
        return requestManager;
    }
}
