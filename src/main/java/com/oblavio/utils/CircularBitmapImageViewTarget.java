/*
 * Glide bitmap target for an ImageView whose setResource override only passes the bitmap to the
 * parent, so the image is shown as loaded.
 */
package com.oblavio.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class CircularBitmapImageViewTarget extends BitmapImageViewTarget {

    public CircularBitmapImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(Bitmap resource) {
        super.setResource(resource);
    }
}
