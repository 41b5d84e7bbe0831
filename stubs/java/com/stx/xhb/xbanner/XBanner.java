// Stand-in for the XBanner library (not served from Maven Central): a small pager that shows one
// inflated page per model, with auto play and an optional cube-like page change.
package com.stx.xhb.xbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.stx.xhb.xbanner.entity.SimpleBannerInfo;
import com.stx.xhb.xbanner.transformers.Transformer;

import java.util.List;

/** Banner pager: one child per model, one visible at a time. */
public class XBanner extends FrameLayout {

    private static final long PLAY_INTERVAL_MS = 5000;
    private static final long CHANGE_MS = 800;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable playNext = new Runnable() {
        @Override
        public void run() {
            if (getChildCount() > 1) {
                showPage((current + 1) % getChildCount());
            }
            handler.postDelayed(this, PLAY_INTERVAL_MS);
        }
    };
    private XBannerAdapter adapter;
    private Transformer transformer = Transformer.Default;
    private int current;

    public XBanner(Context context) {
        super(context);
    }

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(XBannerAdapter adapter) {
        this.adapter = adapter;
    }

    /** Replaces the pages: one itemLayoutId view per model, filled by the adapter; shows the first. */
    public void setBannerData(int itemLayoutId, List<? extends SimpleBannerInfo> models) {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < models.size(); i++) {
            View page = inflater.inflate(itemLayoutId, this, false);
            page.setVisibility(i == 0 ? VISIBLE : INVISIBLE);
            addView(page);
            if (adapter != null) {
                adapter.loadBanner(this, models.get(i), page, i);
            }
        }
        current = 0;
    }

    public void setPageTransformer(Transformer transformer) {
        this.transformer = transformer;
    }

    public void startAutoPlay() {
        handler.removeCallbacks(playNext);
        handler.postDelayed(playNext, PLAY_INTERVAL_MS);
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(playNext);
    }

    private void showPage(int index) {
        final View out = getChildAt(current);
        View in = getChildAt(index);
        current = index;
        in.setVisibility(VISIBLE);
        if (transformer != Transformer.Cube) {
            out.setVisibility(INVISIBLE);
            return;
        }
        // The outgoing page turns away about its right edge while the incoming one turns in about its left.
        out.setPivotX(out.getWidth());
        in.setPivotX(0);
        in.setRotationY(90);
        in.animate().rotationY(0).setDuration(CHANGE_MS);
        out.animate().rotationY(-90).setDuration(CHANGE_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                out.setVisibility(INVISIBLE);
                out.setRotationY(0);
            }
        });
    }

    /** Fills one page view for its model. */
    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }
}
