/*
 * Declares the typed view references for the activity_main layout and the static factories that
 * create them. Each final field holds one view and is set once by the constructor, which a
 * subclass calls with views pulled from the inflated tree. The inflate overloads build a new tree
 * from R.layout.activity_main, and the bind overloads attach to a tree that is already inflated.
 * The overloads without a component fall through to their deprecated counterparts with
 * DataBindingUtil's default component.
 */
package com.oblavio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblavio.R;
import com.oblavio.views.MainUpView;
import com.oblavio.views.MarqueeView;
import com.stx.xhb.xbanner.XBanner;

public abstract class ActivityMainBinding extends ViewDataBinding {
  /**
   * Fields follow alphabetical order by name and match the constructor parameters one to one.
   */
  @NonNull
  public final FrameLayout ad;

  /**
   * adBg is an XBanner; ImgBannerInfo supplies entries of that library's SimpleBannerInfo kind.
   */
  @NonNull
  public final XBanner adBg;

  /**
   * bgIv1 is a plain ImageView, while bgIv2 through bgIv8 are SimpleDraweeView; no index 7 exists
   * in the bg, icon, title or fl groups.
   */
  @NonNull
  public final ImageView bgIv1;

  @NonNull
  public final SimpleDraweeView bgIv2;

  @NonNull
  public final SimpleDraweeView bgIv3;

  @NonNull
  public final SimpleDraweeView bgIv4;

  @NonNull
  public final SimpleDraweeView bgIv5;

  @NonNull
  public final SimpleDraweeView bgIv6;

  @NonNull
  public final SimpleDraweeView bgIv8;

  @NonNull
  public final TextView dateTv;

  @NonNull
  public final ImageView downIv;

  @NonNull
  public final FrameLayout fl1;

  @NonNull
  public final FrameLayout fl2;

  @NonNull
  public final FrameLayout fl3;

  @NonNull
  public final FrameLayout fl4;

  @NonNull
  public final FrameLayout fl5;

  @NonNull
  public final FrameLayout fl6;

  @NonNull
  public final FrameLayout fl8;

  @NonNull
  public final FrameLayout historyFl;

  @NonNull
  public final TextView homeVerV;

  @NonNull
  public final ImageView hornIv;

  /**
   * The icon views start at index 3, and the title views skip index 2, so code must not assume a
   * full run of indices.
   */
  @NonNull
  public final ImageView iconIv3;

  @NonNull
  public final ImageView iconIv4;

  @NonNull
  public final ImageView iconIv5;

  @NonNull
  public final ImageView iconIv6;

  @NonNull
  public final ImageView iconIv8;

  @NonNull
  public final TextView locationTv;

  @NonNull
  public final ImageView logoIv;

  @NonNull
  public final TextView mac;

  /**
   * mainRl receives the layout's root view.
   */
  @NonNull
  public final RelativeLayout mainRl;

  @NonNull
  public final MainUpView mainUpView;

  @NonNull
  public final ImageView netIv;

  @NonNull
  public final TextView noRecentTv;

  @NonNull
  public final TextView noticeTv;

  @NonNull
  public final ImageView recentIv1;

  @NonNull
  public final ImageView recentIv2;

  @NonNull
  public final ImageView recentIv3;

  @NonNull
  public final ImageView recentIv4;

  @NonNull
  public final TextView recentTv;

  @NonNull
  public final FrameLayout scrollRoot;

  @NonNull
  public final MarqueeView scrollTv;

  @NonNull
  public final TextView temperatureTv;

  @NonNull
  public final TextView timeTv;

  @NonNull
  public final TextView tips;

  @NonNull
  public final TextView titleTv1;

  @NonNull
  public final TextView titleTv3;

  @NonNull
  public final TextView titleTv4;

  @NonNull
  public final TextView titleTv5;

  @NonNull
  public final TextView titleTv6;

  @NonNull
  public final TextView titleTv8;

  @NonNull
  public final FrameLayout topFl1;

  @NonNull
  public final FrameLayout topFl2;

  @NonNull
  public final FrameLayout topFl3;

  @NonNull
  public final FrameLayout topFl4;

  @NonNull
  public final FrameLayout topFl5;

  @NonNull
  public final RelativeLayout topInfo;

  @NonNull
  public final ImageView topIv1;

  @NonNull
  public final ImageView topIv2;

  @NonNull
  public final ImageView topIv3;

  @NonNull
  public final ImageView topIv4;

  @NonNull
  public final ImageView topIv5;

  /**
   * topTv1 is a TextView, but topTv2 to topTv5 are FrameLayout, so code that treats the topTv
   * fields alike must handle both types.
   */
  @NonNull
  public final TextView topTv1;

  @NonNull
  public final FrameLayout topTv2;

  @NonNull
  public final FrameLayout topTv3;

  @NonNull
  public final FrameLayout topTv4;

  @NonNull
  public final FrameLayout topTv5;

  @NonNull
  public final ImageView weatherIv;

  /**
   * Parameters arrive in the same order as the fields. Many neighbouring parameters share a type,
   * so swapping two of them would still compile and would silently wire the wrong view.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout ad, XBanner adBg, ImageView bgIv1, SimpleDraweeView bgIv2,
      SimpleDraweeView bgIv3, SimpleDraweeView bgIv4, SimpleDraweeView bgIv5,
      SimpleDraweeView bgIv6, SimpleDraweeView bgIv8, TextView dateTv, ImageView downIv,
      FrameLayout fl1, FrameLayout fl2, FrameLayout fl3, FrameLayout fl4, FrameLayout fl5,
      FrameLayout fl6, FrameLayout fl8, FrameLayout historyFl, TextView homeVerV,
      ImageView hornIv, ImageView iconIv3, ImageView iconIv4, ImageView iconIv5, ImageView iconIv6,
      ImageView iconIv8, TextView locationTv, ImageView logoIv, TextView mac, RelativeLayout mainRl,
      MainUpView mainUpView, ImageView netIv, TextView noRecentTv, TextView noticeTv,
      ImageView recentIv1, ImageView recentIv2, ImageView recentIv3, ImageView recentIv4,
      TextView recentTv, FrameLayout scrollRoot, MarqueeView scrollTv, TextView temperatureTv,
      TextView timeTv, TextView tips, TextView titleTv1, TextView titleTv3, TextView titleTv4,
      TextView titleTv5, TextView titleTv6, TextView titleTv8, FrameLayout topFl1,
      FrameLayout topFl2, FrameLayout topFl3, FrameLayout topFl4, FrameLayout topFl5,
      RelativeLayout topInfo, ImageView topIv1, ImageView topIv2, ImageView topIv3,
      ImageView topIv4, ImageView topIv5, TextView topTv1, FrameLayout topTv2, FrameLayout topTv3,
      FrameLayout topTv4, FrameLayout topTv5, ImageView weatherIv) {
    // The base class keeps the root and the component; _localFieldCount sizes its slots for
    // observed fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.ad = ad;
    this.adBg = adBg;
    this.bgIv1 = bgIv1;
    this.bgIv2 = bgIv2;
    this.bgIv3 = bgIv3;
    this.bgIv4 = bgIv4;
    this.bgIv5 = bgIv5;
    this.bgIv6 = bgIv6;
    this.bgIv8 = bgIv8;
    this.dateTv = dateTv;
    this.downIv = downIv;
    this.fl1 = fl1;
    this.fl2 = fl2;
    this.fl3 = fl3;
    this.fl4 = fl4;
    this.fl5 = fl5;
    this.fl6 = fl6;
    this.fl8 = fl8;
    this.historyFl = historyFl;
    this.homeVerV = homeVerV;
    this.hornIv = hornIv;
    this.iconIv3 = iconIv3;
    this.iconIv4 = iconIv4;
    this.iconIv5 = iconIv5;
    this.iconIv6 = iconIv6;
    this.iconIv8 = iconIv8;
    this.locationTv = locationTv;
    this.logoIv = logoIv;
    this.mac = mac;
    this.mainRl = mainRl;
    this.mainUpView = mainUpView;
    this.netIv = netIv;
    this.noRecentTv = noRecentTv;
    this.noticeTv = noticeTv;
    this.recentIv1 = recentIv1;
    this.recentIv2 = recentIv2;
    this.recentIv3 = recentIv3;
    this.recentIv4 = recentIv4;
    this.recentTv = recentTv;
    this.scrollRoot = scrollRoot;
    this.scrollTv = scrollTv;
    this.temperatureTv = temperatureTv;
    this.timeTv = timeTv;
    this.tips = tips;
    this.titleTv1 = titleTv1;
    this.titleTv3 = titleTv3;
    this.titleTv4 = titleTv4;
    this.titleTv5 = titleTv5;
    this.titleTv6 = titleTv6;
    this.titleTv8 = titleTv8;
    this.topFl1 = topFl1;
    this.topFl2 = topFl2;
    this.topFl3 = topFl3;
    this.topFl4 = topFl4;
    this.topFl5 = topFl5;
    this.topInfo = topInfo;
    this.topIv1 = topIv1;
    this.topIv2 = topIv2;
    this.topIv3 = topIv3;
    this.topIv4 = topIv4;
    this.topIv5 = topIv5;
    this.topTv1 = topTv1;
    this.topTv2 = topTv2;
    this.topTv3 = topTv3;
    this.topTv4 = topTv4;
    this.topTv5 = topTv5;
    this.weatherIv = weatherIv;
  }

  /**
   * Inflates a fresh activity_main tree with the default component. When attachToRoot is false,
   * root only supplies layout parameters, and the caller adds the view.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated; it takes an explicit binding component, which the default-component overloads fill
   * in.
   */
  @Deprecated
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Delegates to ViewDataBinding.inflateInternal, which inflates the layout id and returns the
    // binding created for it.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Has no parent, so the view is inflated detached, because the overload below passes null and
    // false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, null, false, component);
  }

  /**
   * Wraps a view already inflated from activity_main instead of inflating a new one.
   */
  public static ActivityMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMainBinding bind(@NonNull View view, @Nullable Object component) {
    // Uses ViewDataBinding's inherited static bind with the layout id and casts the result to this
    // type.
    return (ActivityMainBinding)bind(component, view, R.layout.activity_main);
  }
}
