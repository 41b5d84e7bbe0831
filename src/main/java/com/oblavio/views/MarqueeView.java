package com.oblavio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * One-line text that scrolls from the right edge to the left and starts over while rolling. The
 * position follows the time since the start, so dropped frames do not slow it down.
 */
public class MarqueeView extends View {
    private static final float FRAME_MS = 1000f / 60;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String content = "";
    private float speed = 1f;
    /** Distance the text has moved left from the right edge. */
    private float offset;
    private long startTime;
    private boolean rolling;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Size in px. */
    public void setTextSize(float size) {
        paint.setTextSize(size);
        invalidate();
    }

    /** Speed in px per frame of 1/60 s. */
    public void setTextSpeed(float speed) {
        this.speed = speed;
    }

    /** Shows text from the right edge and starts rolling. */
    public void setContent(String content) {
        this.content = content;
        offset = 0;
        startTime = SystemClock.uptimeMillis();
        rolling = true;
        invalidate();
    }

    public void stopRoll() {
        rolling = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = (getHeight() - fm.top - fm.bottom) / 2;
        float loop = getWidth() + paint.measureText(content);
        if (rolling && loop > 0) {
            offset = (SystemClock.uptimeMillis() - startTime) / FRAME_MS * speed % loop;
            postInvalidateOnAnimation();
        }
        canvas.drawText(content, getWidth() - offset, baseline, paint);
    }
}
