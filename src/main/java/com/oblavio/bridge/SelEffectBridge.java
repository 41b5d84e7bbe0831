package com.oblavio.bridge;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.oblavio.R;

/**
 * Draws the focus frame of a MainUpView: its drawable around the focused view's rectangle, a few
 * px larger and scaled about the view's centre.
 */
public class SelEffectBridge {
    private final View upView;
    private final int framePad;
    private final Rect frame = new Rect();
    private final int[] upLoc = new int[2];
    private final int[] focusLoc = new int[2];
    private Drawable upRectDrawable;
    private View focusView;
    private float scale;
    private boolean hide;

    public SelEffectBridge(View upView) {
        this.upView = upView;
        this.framePad = upView.getResources().getDimensionPixelSize(R.dimen.sel_frame_pad);
    }

    public void setUpRectResource(int drawableId) {
        upRectDrawable = upView.getResources().getDrawable(drawableId, null);
        upView.invalidate();
    }

    /** true hides the frame, false shows it. */
    public void setVisibleWidget(boolean hide) {
        this.hide = hide;
        upView.invalidate();
    }

    public void setFocusView(View focusView, float scale) {
        this.focusView = focusView;
        this.scale = scale;
        upView.invalidate();
    }

    /** The rectangle is taken at draw time, so it follows the focused view's layout. */
    public void draw(Canvas canvas) {
        if (hide || null == upRectDrawable || null == focusView) {
            return;
        }
        upView.getLocationInWindow(upLoc);
        focusView.getLocationInWindow(focusLoc);
        float s = scale > 0 ? scale : 1f;
        int dx = Math.round(focusView.getWidth() * (s - 1) / 2) + framePad;
        int dy = Math.round(focusView.getHeight() * (s - 1) / 2) + framePad;
        int left = focusLoc[0] - upLoc[0];
        int top = focusLoc[1] - upLoc[1];
        frame.set(left - dx, top - dy, left + focusView.getWidth() + dx, top + focusView.getHeight() + dy);
        upRectDrawable.setBounds(frame);
        upRectDrawable.draw(canvas);
    }
}
