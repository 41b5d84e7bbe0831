package com.oblavio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.oblavio.bridge.SelEffectBridge;

/**
 * Full-size layer over the home tiles that draws the focus frame of its SelEffectBridge.
 */
public class MainUpView extends View {
    private final SelEffectBridge effectBridge;

    public MainUpView(Context context) {
        this(context, null);
    }

    public MainUpView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainUpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        effectBridge = new SelEffectBridge(this);
    }

    public SelEffectBridge getEffectBridge() {
        return effectBridge;
    }

    /** Frames newFocus; scale enlarges the frame when above 0. */
    public void setFocusView(View newFocus, View oldFocus, float scale) {
        effectBridge.setFocusView(newFocus, scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        effectBridge.draw(canvas);
    }
}
