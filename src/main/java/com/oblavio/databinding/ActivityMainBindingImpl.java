/*
 * Concrete binding for activity_main that locates each view once and has no variables to bind. A
 * static table gives each view id a slot in an array; mapBindings walks the inflated tree to fill
 * that array, and the constructor casts each slot into the parent constructor's argument order.
 * After that, dirty flags drive the rebind cycle: invalidateAll marks work and requests a rebind,
 * and executeBindings only clears the flags, since nothing is observed.
 */
package com.oblavio.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oblavio.R;

public class ActivityMainBindingImpl extends ActivityMainBinding  {

    /**
     * There are no included layouts, so mapBindings gets null for them.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps an R.id value to its slot in the bindings array; slots 1 to 66 cover the views with
     * ids, and slot 0 is left for the root view.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Example: R.id.ad is put at slot 56, and the constructor casts bindings[56] to
        // FrameLayout as its first view argument, which becomes the ad field. Adding a view needs
        // a new unique slot here, a larger array size below and a matching cast in the
        // constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.top_info, 1);
        sViewsWithIds.put(R.id.logo_iv, 2);
        sViewsWithIds.put(R.id.top_fl1, 3);
        sViewsWithIds.put(R.id.top_iv1, 4);
        sViewsWithIds.put(R.id.top_tv1, 5);
        sViewsWithIds.put(R.id.top_fl2, 6);
        sViewsWithIds.put(R.id.top_iv2, 7);
        sViewsWithIds.put(R.id.top_tv2, 8);
        sViewsWithIds.put(R.id.top_fl3, 9);
        sViewsWithIds.put(R.id.top_iv3, 10);
        sViewsWithIds.put(R.id.top_tv3, 11);
        sViewsWithIds.put(R.id.top_fl4, 12);
        sViewsWithIds.put(R.id.top_iv4, 13);
        sViewsWithIds.put(R.id.top_tv4, 14);
        sViewsWithIds.put(R.id.top_fl5, 15);
        sViewsWithIds.put(R.id.top_iv5, 16);
        sViewsWithIds.put(R.id.top_tv5, 17);
        sViewsWithIds.put(R.id.net_iv, 18);
        sViewsWithIds.put(R.id.date_tv, 19);
        sViewsWithIds.put(R.id.time_tv, 20);
        sViewsWithIds.put(R.id.location_tv, 21);
        sViewsWithIds.put(R.id.weather_iv, 22);
        sViewsWithIds.put(R.id.temperature_tv, 23);
        sViewsWithIds.put(R.id.fl1, 24);
        sViewsWithIds.put(R.id.bg_iv1, 25);
        sViewsWithIds.put(R.id.title_tv1, 26);
        sViewsWithIds.put(R.id.history_fl, 27);
        sViewsWithIds.put(R.id.recent_tv, 28);
        sViewsWithIds.put(R.id.no_recent_tv, 29);
        sViewsWithIds.put(R.id.recent_iv1, 30);
        sViewsWithIds.put(R.id.recent_iv2, 31);
        sViewsWithIds.put(R.id.recent_iv3, 32);
        sViewsWithIds.put(R.id.recent_iv4, 33);
        sViewsWithIds.put(R.id.fl2, 34);
        sViewsWithIds.put(R.id.bg_iv2, 35);
        sViewsWithIds.put(R.id.fl3, 36);
        sViewsWithIds.put(R.id.bg_iv3, 37);
        sViewsWithIds.put(R.id.icon_iv3, 38);
        sViewsWithIds.put(R.id.title_tv3, 39);
        sViewsWithIds.put(R.id.fl4, 40);
        sViewsWithIds.put(R.id.bg_iv4, 41);
        sViewsWithIds.put(R.id.icon_iv4, 42);
        sViewsWithIds.put(R.id.title_tv4, 43);
        sViewsWithIds.put(R.id.fl5, 44);
        sViewsWithIds.put(R.id.bg_iv5, 45);
        sViewsWithIds.put(R.id.icon_iv5, 46);
        sViewsWithIds.put(R.id.title_tv5, 47);
        sViewsWithIds.put(R.id.fl8, 48);
        sViewsWithIds.put(R.id.bg_iv8, 49);
        sViewsWithIds.put(R.id.icon_iv8, 50);
        sViewsWithIds.put(R.id.title_tv8, 51);
        sViewsWithIds.put(R.id.fl6, 52);
        sViewsWithIds.put(R.id.bg_iv6, 53);
        sViewsWithIds.put(R.id.icon_iv6, 54);
        sViewsWithIds.put(R.id.title_tv6, 55);
        sViewsWithIds.put(R.id.ad, 56);
        sViewsWithIds.put(R.id.ad_bg, 57);
        sViewsWithIds.put(R.id.horn_iv, 58);
        sViewsWithIds.put(R.id.home_ver_v, 59);
        sViewsWithIds.put(R.id.scroll_root, 60);
        sViewsWithIds.put(R.id.scroll_tv, 61);
        sViewsWithIds.put(R.id.notice_tv, 62);
        sViewsWithIds.put(R.id.down_iv, 63);
        sViewsWithIds.put(R.id.tips, 64);
        sViewsWithIds.put(R.id.mac, 65);
        sViewsWithIds.put(R.id.mainUpView, 66);
    }

    public ActivityMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 67 is the array size: 66 id slots plus slot 0 for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 67, sIncludes, sViewsWithIds));
    }
    /**
     * Each cast must match both the view's class in the layout and the parameter position. A wrong
     * slot throws ClassCastException when the types differ, or silently swaps views when the types
     * match.
     */
    private ActivityMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields, because this binding observes none.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[56]
            , (com.stx.xhb.xbanner.XBanner) bindings[57]
            , (android.widget.ImageView) bindings[25]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[35]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[37]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[41]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[45]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[53]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[49]
            , (android.widget.TextView) bindings[19]
            , (android.widget.ImageView) bindings[63]
            , (android.widget.FrameLayout) bindings[24]
            , (android.widget.FrameLayout) bindings[34]
            , (android.widget.FrameLayout) bindings[36]
            , (android.widget.FrameLayout) bindings[40]
            , (android.widget.FrameLayout) bindings[44]
            , (android.widget.FrameLayout) bindings[52]
            , (android.widget.FrameLayout) bindings[48]
            , (android.widget.FrameLayout) bindings[27]
            , (android.widget.TextView) bindings[59]
            , (android.widget.ImageView) bindings[58]
            , (android.widget.ImageView) bindings[38]
            , (android.widget.ImageView) bindings[42]
            , (android.widget.ImageView) bindings[46]
            , (android.widget.ImageView) bindings[54]
            , (android.widget.ImageView) bindings[50]
            , (android.widget.TextView) bindings[21]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[65]
            , (android.widget.RelativeLayout) bindings[0]
            , (com.oblavio.views.MainUpView) bindings[66]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[62]
            , (android.widget.ImageView) bindings[30]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.ImageView) bindings[32]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.TextView) bindings[28]
            , (android.widget.FrameLayout) bindings[60]
            , (com.oblavio.views.MarqueeView) bindings[61]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[64]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[39]
            , (android.widget.TextView) bindings[43]
            , (android.widget.TextView) bindings[47]
            , (android.widget.TextView) bindings[55]
            , (android.widget.TextView) bindings[51]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.FrameLayout) bindings[9]
            , (android.widget.FrameLayout) bindings[12]
            , (android.widget.FrameLayout) bindings[15]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.TextView) bindings[5]
            , (android.widget.FrameLayout) bindings[8]
            , (android.widget.FrameLayout) bindings[11]
            , (android.widget.FrameLayout) bindings[14]
            , (android.widget.FrameLayout) bindings[17]
            , (android.widget.ImageView) bindings[22]
            );
        // Clears the tag on the root view, then setRootTag records this binding on root.
        this.mainRl.setTag(null);
        setRootTag(root);
        // Marks the new binding dirty so that the first pending rebind runs executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock is this binding's monitor, shared with hasPendingBindings and executeBindings,
        // so a flag write and a flag read never interleave.
        synchronized(this) {
                // 0x1 is the only flag this binding uses; the assignment replaces any earlier
                // value, including the all-ones start value.
                mDirtyFlags = 0x1L;
        }
        // requestRebind schedules executeBindings rather than running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any non-zero value, including the all-ones start value, means a rebind is pending.
            // No child bindings are checked, as none exist.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores nothing and returns true for any id and value.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so every change report is declined.
        return false;
    }


    @Override
    protected void executeBindings() {
        // Clearing to 0 is the whole update, since there are no expressions to evaluate. After
        // this, hasPendingBindings reports false until invalidateAll runs again.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * Starts with every bit set so the binding counts as pending. The initializer runs right after
     * super(...) returns, before the constructor body's invalidateAll changes the value to 0x1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
