/*
 * Drives a remote-control home screen that shows app tiles, a clock, network and MAC status, a
 * scrolling notice and an image banner. Clicks, Menu and Down keys on each tile lead to app
 * launches or app-picking dialogs. AppHandler scans installed, recent and bottom-row apps and
 * reports back through addRemove, onResponse and updateBottom, while TimeHandler pushes clock text
 * into onTimeDate. The network and media-mount receivers and the digit-code key handling post
 * their work to MHandler, which runs banner, notice, login and registration steps on the main
 * thread. onStart registers receivers that execExStop unregisters, and execExDestroy clears each
 * helper's host reference so late callbacks are dropped.
 */
package com.oblavio.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.Glide;
import com.jalsavex.handlers.LoginParser;
import com.jalsavex.utils.LibUtils;
import com.jalsavex.utils.MLog;
import com.oblavio.R;
import com.oblavio.bridge.SelEffectBridge;
import com.oblavio.data.App;
import com.oblavio.data.ImgBannerInfo;
import com.oblavio.databinding.ActivityMainBinding;
import com.oblavio.exglib.ExActCls;
import com.oblavio.utils.AppHandler;
import com.oblavio.utils.AppMain;
import com.oblavio.utils.GlideMgr;
import com.oblavio.utils.PageType;
import com.oblavio.utils.ShareAdapter;
import com.oblavio.utils.TimeHandler;
import com.oblavio.views.dialogs.BottomAppDialog;
import com.oblavio.views.dialogs.ChangePsDialog;
import com.oblavio.views.dialogs.HomeAppDialog;
import com.oblavio.views.dialogs.HomeAppsDialog;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.transformers.Transformer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the focus, click and key listener for every tile and as the AppHandler
 * and TimeHandler callback, so each handler switches on the view id to tell the sources apart.
 */
public class MainActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener,
        TimeHandler.OnTimeDateListener, AppHandler.OnScanListener, AppHandler.OnAddRemoveListener,
        View.OnKeyListener, AppHandler.OnBottomListener {

    private static final String TAG = "GlobalHome/Main";
    /**
     * Digit codes compared with what the user types on the remote. A match sends HandleOpenTest
     * with arg1 set to 1, 2 or 3, or, for FactoryTips, sends HandleCheckDragImpl.
     */
    private static final String StartDragonAging = "2127";
    private static final String StartDragonTest = "1127";
    private static final String StartMarket = "1818";
    private static final String FactoryTips = "0000";
    /**
     * Package and activity names of the external tools opened by the digit codes. The handler
     * confirms the package is installed before starting the explicit component.
     */
    private static final String LH_PACKAGE_NAME = "com.softwinner.agingdragonbox";
    private static final String LH_MAIN_ACT_NAME = "com.softwinner.agingdragonbox.Main";
    private static final String TEST_PACKAGE_NAME = "com.kong.apptesttools";
    private static final String TEST_MAIN_ACT_NAME = "com.kong.apptesttools.MainActivity";
    /**
     * Launched by the fl1 tile and looked up by the third digit code.
     */
    private static final String MARKET_PACKAGE_NAME = "com.globalmarket";


    private ActivityMainBinding binding;
    private TimeHandler timeHandler;
    /**
     * Moves the highlight frame between focused views. Top-row buttons show its widget and lower
     * tiles hide it.
     */
    private SelEffectBridge selEffectBridge;
    public AppHandler appHandler;
    private HomeAppDialog homeAppDialog;
    /**
     * Non-null only while the bottom app dialog is open. onStart and updateBottom check it to
     * decide whether bottom-row data is needed.
     */
    private BottomAppDialog bottomAppDialog;
    /**
     * The last apps dialog shown; onResponse feeds scan results into it.
     */
    private HomeAppsDialog homeAppsDialog;
    private MXBannerAdapter mxBannerAdapter;
    private NetReceiver netReceiver;
    private MHandler mHandler;
    private DISKBroadcastReceiver diskBroadcastReceiver;
    /**
     * The single message dialog built by showActDialog. Its own dismiss listener clears this
     * field, so hideActDialog only touches a dialog that is still open.
     */
    private Dialog actDialog;

    /**
     * Builds the UI and wires every listener, then creates the helpers. mHandler and stringBuilder
     * must exist before any receiver, timer or key press can reach them. Receivers are only
     * created here; onStart registers them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the home screen is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MLog.d(TAG, "onCreate");
        // Clears Glide's memory cache on the main thread. The disk cache is cleared on a worker
        // thread below, because Glide requires that call off the main thread.
        Glide.get(AppMain.ctx()).clearMemory();
        diskBroadcastReceiver = new DISKBroadcastReceiver(this);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        // Only the top-row buttons get per-view focus listeners, which drive their scaling effect.
        // The lower tiles are handled by the global focus listener.
        binding.topFl2.setOnFocusChangeListener(this);
        binding.topFl3.setOnFocusChangeListener(this);
        binding.topFl4.setOnFocusChangeListener(this);
        binding.topFl5.setOnFocusChangeListener(this);

        binding.topFl2.setOnClickListener(this);
        binding.topFl3.setOnClickListener(this);
        binding.topFl4.setOnClickListener(this);
        binding.topFl5.setOnClickListener(this);

        // Tiles that also get the key listener react to Down and Menu; fl1 and fl2 react only to
        // clicks.
        binding.fl5.setOnClickListener(this);
        binding.fl5.setOnKeyListener(this);
        binding.fl8.setOnClickListener(this);
        binding.fl8.setOnKeyListener(this);
        binding.fl6.setOnClickListener(this);
        binding.fl6.setOnKeyListener(this);
        binding.fl4.setOnClickListener(this);
        binding.fl4.setOnKeyListener(this);
        binding.fl3.setOnClickListener(this);
        binding.fl3.setOnKeyListener(this);
        binding.fl1.setOnClickListener(this);
        binding.fl2.setOnClickListener(this);
        binding.ad.setOnClickListener(this);
        binding.ad.setOnKeyListener(this);
        binding.historyFl.setOnClickListener(this);
        binding.historyFl.setOnKeyListener(this);

        // Label margins are set in code from dimension resources. All four top labels share the
        // topTv2 left and top values, and both icons below share the iconIv5 top value.
        RelativeLayout.LayoutParams rLp = (RelativeLayout.LayoutParams) binding.topTv2.getLayoutParams();
        rLp.setMargins((int) AppMain.res().getDimension(R.dimen.topTv2_margins_left),
                (int) AppMain.res().getDimension(R.dimen.topTv2_margins_top), 0, 0);
        binding.topTv2.setLayoutParams(rLp);

        rLp = (RelativeLayout.LayoutParams) binding.topTv3.getLayoutParams();
        rLp.setMargins((int) AppMain.res().getDimension(R.dimen.topTv2_margins_left),
                (int) AppMain.res().getDimension(R.dimen.topTv2_margins_top), 0, 0);
        binding.topTv3.setLayoutParams(rLp);

        rLp = (RelativeLayout.LayoutParams) binding.topTv4.getLayoutParams();
        rLp.setMargins((int) AppMain.res().getDimension(R.dimen.topTv2_margins_left),
                (int) AppMain.res().getDimension(R.dimen.topTv2_margins_top), 0, 0);
        binding.topTv4.setLayoutParams(rLp);

        rLp = (RelativeLayout.LayoutParams) binding.topTv5.getLayoutParams();
        rLp.setMargins((int) AppMain.res().getDimension(R.dimen.topTv2_margins_left),
                (int) AppMain.res().getDimension(R.dimen.topTv2_margins_top), 0, 0);
        binding.topTv5.setLayoutParams(rLp);

        FrameLayout.LayoutParams flLp = (FrameLayout.LayoutParams) binding.iconIv5.getLayoutParams();
        flLp.setMargins(0, (int) AppMain.res().getDimension(R.dimen.iconIv5_margins_top), 0, 0);
        binding.iconIv5.setLayoutParams(flLp);

        flLp = (FrameLayout.LayoutParams) binding.iconIv8.getLayoutParams();
        flLp.setMargins(0, (int) AppMain.res().getDimension(R.dimen.iconIv5_margins_top), 0, 0);
        binding.iconIv8.setLayoutParams(flLp);

        mHandler = new MHandler(this);
        selEffectBridge = binding.mainUpView.getEffectBridge();
        selEffectBridge.setUpRectResource(R.drawable.home_sel_btn);
        // Sees every focus move in the window, including moves between lower tiles that have no
        // per-view focus listener.
        binding.topInfo.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                Log.d(TAG, "onGlobalFocusChanged " + newFocus + " " + oldFocus);
                // Focus can become null, for example when the window loses focus, so there is
                // nothing to highlight.
                if (null == newFocus)
                    return;
                switch (newFocus.getId()) {
                    case R.id.fl1:
                    case R.id.fl2:
                    case R.id.fl3:
                    case R.id.fl4:
                    case R.id.fl5:
                    case R.id.fl6:
                    case R.id.fl8:
                    case R.id.ad:
                    case R.id.history_fl:
                        // For lower tiles the frame widget is hidden and the highlight moves from
                        // the old view to the new one. bringToFront makes the focused tile draw
                        // above its siblings.
                        selEffectBridge.setVisibleWidget(false);
                        binding.mainUpView.setFocusView(newFocus, oldFocus, 0);
                        newFocus.bringToFront();
                        break;
                }
            }
        });
        timeHandler = new TimeHandler(this);
        timeHandler.setOnTimeDateListener(this);
        appHandler = new AppHandler(this, PageType.HOME_TYPE);
        appHandler.setOnScanListener(this);
        appHandler.setAddRemoveListener(this);
        appHandler.setOnBottomListener(this);

        // The MAC address is upper-cased and formatted through the mac_fmt resource for the status
        // label.
        String mac = LibUtils.getMac(AppMain.ctx()).toUpperCase();
        binding.mac.setText(AppMain.res().getString(R.string.mac_fmt, mac));
        binding.scrollTv.setTextColor(Color.WHITE);
        binding.scrollTv.setTextSize(getResources().getDimension(R.dimen.scrollTv_textSize));
        binding.scrollTv.setTextSpeed(0.8f);
        binding.scrollTv.setContent(getString(R.string.maquee_text));
        binding.homeVerV.setText(AppMain.res().getString(R.string.vertion_fmt, LibUtils.getVerCode(this, getPackageName())));
        // The adapter resolves each banner item to an image only when that item is displayed.
        mxBannerAdapter = new MXBannerAdapter(this);
        binding.adBg.loadImage(mxBannerAdapter);
        // The digit buffer must exist before the first number key reaches onKeyDown.
        stringBuilder = new StringBuilder();
        new Thread() {
            @Override
            public void run() {
                Glide.get(AppMain.ctx()).clearDiskCache();
            }
        }.start();
        netReceiver = new NetReceiver(this);
        // Sent without a URL list, so the handler falls back to the three built-in banner images.
        LibUtils.sendMsg(mHandler, MHandler.Handle_Ad_Msg);
    }

    /**
     * Refreshes the clock once before registering for ticks, so the view shows the time without
     * waiting for the first broadcast. Home tiles are rescanned every time the screen returns; the
     * bottom row is rescanned only while its dialog is open.
     */
    @Override
    protected void onStart() {
        super.onStart();
        MLog.d(TAG, "onStart");
        timeHandler.handleTime();
        timeHandler.regTimeReceiver();
        appHandler.regAppReceiver();

        appHandler.scanHome();
        if (null != bottomAppDialog) {
            appHandler.scanBottom();
        }

        // Connectivity changes drive the network icon and the IP and login steps. RSSI changes
        // only adjust the Wi-Fi bar level.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        registerReceiver(netReceiver, filter);

        IntentFilter diskFilter = new IntentFilter();
        diskFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media-mount broadcasts carry file: URIs, so without this data scheme the filter would
        // match none of them.
        diskFilter.addDataScheme("file");
        registerReceiver(diskBroadcastReceiver, diskFilter);
    }

    /**
     * Resumes the analytics session and restarts the banner, which execExStop stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");
        MobclickAgent.onResume(this);
        binding.adBg.startAutoPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
        MobclickAgent.onPause(this);
    }

    /**
     * Pairs with onStart: it unregisters each receiver registered there and stops the banner
     * autoplay that onResume started.
     */
    @Override
    protected void execExStop() {
        super.execExStop();
        MLog.d(TAG, "execExStop");
        timeHandler.unRegTimeReceiver();
        appHandler.unRegAppReceiver();
        binding.adBg.stopAutoPlay();
        unregisterReceiver(netReceiver);
        unregisterReceiver(diskBroadcastReceiver);
    }

    /**
     * Releases each helper and nulls its field. The release calls on the nested classes clear
     * their host reference, so a message or broadcast that still arrives returns early instead of
     * touching views. The handler's queue is emptied first, which drops a pending digit reset or
     * notice-hide message.
     */
    @Override
    protected void execExDestroy() {
        super.execExDestroy();
        MLog.d(TAG, "execExDestroy");
        MobclickAgent.onKillProcess(this);
        if (null != netReceiver) {
            netReceiver.release();
            netReceiver = null;
        }
        if (null != timeHandler) {
            timeHandler.release();
            timeHandler = null;
        }
        if (null != appHandler) {
            appHandler.release();
            appHandler = null;
        }
        if (null != timeHandler) {
            timeHandler.release();
            timeHandler = null;
        }
        ShareAdapter.getInstance().destroy();
        if (null != mxBannerAdapter) {
            mxBannerAdapter.release();
            mxBannerAdapter = null;
        }
        ExActCls.Ins().release();
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.release();
            mHandler = null;
        }
        if (null != diskBroadcastReceiver) {
            diskBroadcastReceiver.release();
            diskBroadcastReceiver = null;
        }
    }

    /**
     * Handles the top row only. Gaining focus scales the button to 1.1, swaps in the focused icon
     * and shows the label; losing focus reverses all three, so leaving top_fl3, for example, sets
     * scale 1.0, icon_iv3 and an invisible label. The highlight widget is shown in both
     * directions.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.d(TAG, "onFocusChange " + v);
        switch (v.getId()) {
            case R.id.top_fl2:
                selEffectBridge.setVisibleWidget(true);
                float scale = hasFocus ? 1.1f : 1.0f;
                binding.topIv2.setImageResource(hasFocus ? R.drawable.icon_iv2_focused : R.drawable.icon_iv2);
                binding.topFl2.animate().scaleX(scale).scaleY(scale).start();
                binding.topTv2.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
                break;
            case R.id.top_fl3:
                selEffectBridge.setVisibleWidget(true);
                scale = hasFocus ? 1.1f : 1.0f;
                binding.topIv3.setImageResource(hasFocus ? R.drawable.icon_iv3_focused : R.drawable.icon_iv3);
                binding.topFl3.animate().scaleX(scale).scaleY(scale).start();
                binding.topTv3.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
                break;
            case R.id.top_fl4:
                selEffectBridge.setVisibleWidget(true);
                scale = hasFocus ? 1.1f : 1.0f;
                binding.topIv4.setImageResource(hasFocus ? R.drawable.icon_iv4_focused : R.drawable.icon_iv4);
                binding.topFl4.animate().scaleX(scale).scaleY(scale).start();
                binding.topTv4.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
                break;
            case R.id.top_fl5:
                selEffectBridge.setVisibleWidget(true);
                scale = hasFocus ? 1.1f : 1.0f;
                binding.topIv5.setImageResource(hasFocus ? R.drawable.icon_iv5_focused : R.drawable.icon_iv5);
                binding.topFl5.animate().scaleX(scale).scaleY(scale).start();
                binding.topTv5.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
                break;
        }
    }

    /**
     * Clicks share one path with the Menu key. keyCode -1 marks a click, and isClicked true lets a
     * filled tile launch its app.
     */
    @Override
    public void onClick(View v) {
        handleViewKey(v, -1, true);
    }

    /**
     * An empty value keeps the previous text, so a callback may update just the time or just the
     * date.
     */
    @Override
    public void onTimeDate(String time, String date) {
        Log.d(TAG, "onTimeDate " + time + " " + date);
        if (!TextUtils.isEmpty(date)) {
            binding.dateTv.setText(date);
        }
        if (!TextUtils.isEmpty(time)) {
            binding.timeTv.setText(time);
        }
    }

    /**
     * Scan results are used only if the apps dialog has been opened; otherwise they are dropped.
     */
    @Override
    public void onResponse(SparseArray<App> appArray) {
        if (null != homeAppsDialog) {
            homeAppsDialog.loadAppData(appArray);
        }
    }

    /**
     * Fills a slot with the chosen app. For fl3–fl8 the package name is stored as the view tag,
     * which handleViewKey later reads to launch the app. Recent slots receive only the icon and no
     * tag, and an unknown id is ignored.
     */
    @Override
    public void addRemove(int viewId, App app) {
        MLog.d(TAG, String.format("addRemove %d %s", viewId, app));
        switch (viewId) {
            case R.id.fl3:
                GlideMgr.loadNormalDrawableImg(this, app.getIcon(), binding.iconIv3);
                binding.titleTv3.setText(app.getName());
                binding.fl3.setTag(app.getPackageName());
                break;
            case R.id.fl4:
                GlideMgr.loadNormalDrawableImg(this, app.getIcon(), binding.iconIv4);
                binding.titleTv4.setText(app.getName());
                binding.fl4.setTag(app.getPackageName());
                break;
            case R.id.fl5:
                GlideMgr.loadNormalDrawableImg(this, app.getIcon(), binding.iconIv5);
                binding.titleTv5.setText(app.getName());
                binding.fl5.setTag(app.getPackageName());
                break;
            case R.id.fl6:
                GlideMgr.loadNormalDrawableImg(this, app.getIcon(), binding.iconIv6);
                binding.titleTv6.setText(app.getName());
                binding.fl6.setTag(app.getPackageName());
                break;
            case R.id.fl8:
                GlideMgr.loadNormalDrawableImg(this, app.getIcon(), binding.iconIv8);
                binding.titleTv8.setText(app.getName());
                binding.fl8.setTag(app.getPackageName());
                break;
            case R.id.recent_iv1:
                GlideMgr.loadNormalDrawableImg(this, app.getIcon(), binding.recentIv1);
                break;
            case R.id.recent_iv2:
                GlideMgr.loadNormalDrawableImg(this, app.getIcon(), binding.recentIv2);
                break;
            case R.id.recent_iv3:
                GlideMgr.loadNormalDrawableImg(this, app.getIcon(), binding.recentIv3);
                break;
            case R.id.recent_iv4:
                GlideMgr.loadNormalDrawableImg(this, app.getIcon(), binding.recentIv4);
                break;
        }
    }

    /**
     * Keeps the reference so that a later onResponse can load data into this dialog.
     */
    public void showHomeAppsDialog(int pageType) {
        homeAppsDialog = HomeAppsDialog.showHomeAppsDialog(this, pageType);
    }

    public void scan() {
        appHandler.scan();
    }

    public void scanRecent() {
        appHandler.scanRecent();
    }


    /**
     * Returns false when AppHandler could not launch the package. Only the fl1 and fl2 tiles turn
     * that into a toast.
     */
    public boolean launchApp(String pkgStr) {
        return appHandler.launchApp(pkgStr);
    }

    /**
     * Called for clicks (isClicked true) and for the Menu key (isClicked false); keyCode itself is
     * not read here. Menu only reaches views that have the key listener. For ad and the top row,
     * isClicked is not checked, so Menu on ad also opens the page.
     */
    private void handleViewKey(View v, int keyCode, boolean isClicked) {
        switch (v.getId()) {
            case R.id.fl1:
                if (!launchApp(MARKET_PACKAGE_NAME)) {
                    Toast.makeText(this, AppMain.res().getString(R.string.market_uninstall), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.fl2:
                if (!launchApp("com.globaltv")) {
                    Toast.makeText(this, AppMain.res().getString(R.string.globaltv_uninstall), Toast.LENGTH_LONG).show();
                }
                break;
            // On a configurable tile, a click with a tag launches the stored package. A Menu
            // press, or a click on an empty tile, opens HomeAppDialog to set that slot. For
            // example, clicking fl4 tagged with a package launches it, while Menu on fl4 opens the
            // dialog with that package preselected.
            case R.id.fl3:
            case R.id.fl4:
            case R.id.fl5:
            case R.id.fl6:
            case R.id.fl8:
                Object tag = v.getTag();
                if (tag == null || !isClicked) {
                    launchHomeAppDialog(tag, v.getId());
                } else {
                    if (null != tag && isClicked) {
                        launchApp(tag.toString());
                    }
                }
                break;
            case R.id.ad:
                 // Opens a fixed page through an explicitly named browser activity in a new task.
                 Uri uri = Uri.parse("http://www.portal.example");
                 Intent intent = new Intent();
                 intent.setAction(Intent.ACTION_VIEW);
                 intent.setData(uri);
                 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 intent.setClassName("com.android.chrome","com.google.android.apps.chrome.Main");
                 startActivity(intent);
                break;
            // Top-row buttons open the apps page in MY_APP_TYPE, system settings, or fixed
            // packages through launchApp. For the fixed packages the launch result is ignored and
            // no toast is shown.
            case R.id.top_fl2:
                AppsActivity.launchAppsActivity(this, PageType.MY_APP_TYPE);
                break;
            case R.id.top_fl3:
                Intent intent2 = new Intent();
                intent2.setClassName("com.android.settings",
                        "com.android.settings.Settings");
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                break;
            case R.id.top_fl4:
                launchApp("com.softwinner.TvdFileManager");
                break;
            case R.id.top_fl5:
                launchApp("kantv.clean");
                break;
            case R.id.history_fl:
                AppsActivity.launchAppsActivity(this, PageType.RECENT_TYPE);
                break;
        }
    }

    /**
     * Down on fl3, fl4, fl6, ad or history_fl opens the bottom-row dialog. fl5 and fl8 are left
     * out, so Down only moves focus there. The page type is switched first so scans feed the
     * bottom dialog. The dismiss listener restores the page type and nulls the field that onStart
     * and updateBottom check.
     */
    private void handleViewKeyDown(View v) {
        switch (v.getId()) {
            case R.id.fl3:
            case R.id.fl4:
            case R.id.fl6:
            case R.id.ad:
            case R.id.history_fl:
                appHandler.changePageType(PageType.HOME_BOTTOM_TYPE);
                bottomAppDialog = BottomAppDialog.showBottomAppDialog(this);
                bottomAppDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        appHandler.resetPageType();
                        bottomAppDialog = null;
                    }
                });
                break;
        }
    }

    /**
     * A null tag passes a null package, meaning the slot is empty.
     */
    public void launchHomeAppDialog(Object tagObj, int viewId) {
        String pName = null;
        if (null != tagObj) {
            pName = tagObj.toString();
        }
        homeAppDialog = HomeAppDialog.showHomeAppDialog(this, pName, viewId);
    }

    /**
     * Only key-down events act; key-up events are ignored. The method always returns false, so the
     * framework still handles the key and Down still moves focus after the bottom dialog opens.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                handleViewKeyDown(v);
                break;
            case KeyEvent.KEYCODE_MENU:
                handleViewKey(v, keyCode, false);
                break;
        }
        return false;
    }

    /**
     * Changes are forwarded only while the bottom dialog is open.
     */
    @Override
    public void updateBottom(int oper, App app) {
        if (null != bottomAppDialog) {
            bottomAppDialog.updateBottom(oper, app);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MLog.d(TAG, "onLowMemory");
    }

    public void scanBottom() {
        appHandler.scanBottom();
    }

    /**
     * A static nested class, so it holds no implicit reference to the activity. The host sits in a
     * field that release clears, and every message returns early after that. It is created in
     * onCreate with the no-argument constructor, so it runs on the main thread, which lets
     * receivers and worker code touch views through it.
     */
    private static class MHandler extends Handler {
        public static final int HandleRestMq = 1;
        public static final int HandleOpenTest = 2;
        public static final int HandleCheckDrag = 3;
        public static final int HandleReset = 5;
        public static final int Handle_Ad_Msg = 8;
        public static final int HandleSetMq = 9;
        public static final int HandleRestMsg = 10;
        public static final int Handle_Usr_Add = 11;
        public static final int HandleUseIpFrMainAuto = 12;
        public static final int HandleReset_Pd = 13;
        public static final int HandleUseIpFrGoLogin = 14;
        public static final int HandleUseIp = 15;
        public static final int HandleShowAct = 16;
        public static final int HandleCheckDragImpl = 17;
        public static final int HandleFB_Info = 18;
        public static final int HandleFeedbackResult = 19;

        private MainActivity hostCls;

        public MHandler(MainActivity context) {
            this.hostCls = context;
        }

        @Override
        public void handleMessage(Message msg) {
            if (null == hostCls) return;
            MLog.d(TAG, String.format("handleMessage what=%d", msg.what));
            switch (msg.what) {
                // Serves both as the 5-second input timeout and as the code action. It always
                // clears the digit buffer and flag, and removes any other pending HandleOpenTest
                // so an old timer cannot cut a new entry short. arg1 0, from the timeout or the
                // Back key, does nothing more.
                case HandleOpenTest:
                    hostCls.firstPressNumKey = false;
                    hostCls.stringBuilder.setLength(0);
                    removeMessages(HandleOpenTest);
                    // For arg1 1 and 2, getPackageInfo throws when the package is absent, which
                    // lands in the catch and shows a toast instead of starting the component.
                    if (1 == msg.arg1) {
                        try {
                            hostCls.getPackageManager().getPackageInfo(TEST_PACKAGE_NAME, 0);
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setComponent(new ComponentName(TEST_PACKAGE_NAME, TEST_MAIN_ACT_NAME));
                            hostCls.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(hostCls, "未安装测试App", Toast.LENGTH_SHORT).show();
                        }
                    } else if (2 == msg.arg1) {
                        try {
                            hostCls.getPackageManager().getPackageInfo(LH_PACKAGE_NAME, 0);
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setComponent(new ComponentName(LH_PACKAGE_NAME, LH_MAIN_ACT_NAME));
                            hostCls.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(hostCls, "未安装老化App", Toast.LENGTH_SHORT).show();
                        }
                    } else if (3 == msg.arg1) {
                        // For arg1 3, the market's launch intent is opened with a boolean extra
                        // whose key comes from a string resource. A null intent means the package
                        // is not installed.
                        final PackageManager packageManager = hostCls.getPackageManager();
                        Intent intent = packageManager.getLaunchIntentForPackage(MARKET_PACKAGE_NAME);
                        if (intent == null) {
                            Toast.makeText(hostCls, hostCls.getString(R.string.market_uninstall), Toast.LENGTH_SHORT).show();
                        } else {
                            intent.putExtra(hostCls.getString(R.string.market_show_hide_kind), true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            hostCls.startActivity(intent);
                        }
                    }
                    break;
                // Reads the URL list stored under img_urls_key and stops autoplay before swapping
                // the data. With 2 URLs the banner has 2 items; with none it gets the three fixed
                // keys that loadBanner maps to drawables.
                case Handle_Ad_Msg:
                    Bundle data = msg.getData();
                    List<String> urlLists = null;
                    if (null != data) {
                        urlLists = data.getStringArrayList(hostCls.getResources().getString(R.string.img_urls_key));
                    }
                    int adImgUrlNum = urlLists == null ? 0 : urlLists.size();
                    hostCls.binding.adBg.stopAutoPlay();
                    MLog.d(TAG, "adImgUrlNum=" + adImgUrlNum);
                    List<ImgBannerInfo> imgBannerInfos = null;
                    if (adImgUrlNum <= 0) {
                        imgBannerInfos = new ArrayList<>(3);
                        imgBannerInfos.add(new ImgBannerInfo("iv7"));
                        imgBannerInfos.add(new ImgBannerInfo("ad2"));
                        imgBannerInfos.add(new ImgBannerInfo("ad3"));
                    } else {
                        imgBannerInfos = new ArrayList<>(adImgUrlNum);
                        for (int i = 0; i < adImgUrlNum; i++) {
                            imgBannerInfos.add(new ImgBannerInfo(urlLists.get(i)));
                        }
                    }
                    hostCls.binding.adBg.setBannerData(R.layout.ad_item, imgBannerInfos);
                    hostCls.binding.adBg.setPageTransformer(Transformer.Cube);
                    hostCls.binding.adBg.startAutoPlay();
                    break;
                // Shows a notice text. Its lifetime in seconds becomes a delay in milliseconds for
                // HandleRestMq, so 30 gives 30000 ms. -1 keeps the notice until another message
                // hides it, and a missing time reads as 0. An empty text is ignored and leaves the
                // current notice in place.
                case HandleSetMq:
                    Resources res = hostCls.getResources();
                    data = msg.getData();
                    if (null != data) {
                        String launcherText = data.getString(res.getString(R.string.launcher_text));
                        long launcherTime = data.getLong(res.getString(R.string.launcher_text_time), 0);
                        MLog.d(TAG, "launcherText=" + launcherText);
                        MLog.d(TAG, "launcherTime=" + launcherTime);
                        if (!TextUtils.isEmpty(launcherText)) {
                            hostCls.binding.scrollRoot.setVisibility(View.VISIBLE);
                            hostCls.binding.scrollTv.stopRoll();
                            hostCls.binding.scrollTv.setContent(launcherText);
                            // An earlier text's hide timer must not hide this one.
                            hostCls.mHandler.removeMessages(HandleRestMq);
                            if (launcherTime != -1) {
                                LibUtils.sendMsg(hostCls.mHandler, HandleRestMq, launcherTime * 1000);
                            }
                        }
                    }
                    break;
                // HandleRestMq and HandleRestMsg do the same thing: stop rolling and remove the
                // notice row from the layout.
                case HandleRestMq:
                    hostCls.binding.scrollTv.stopRoll();
                    hostCls.binding.scrollRoot.setVisibility(View.GONE);
                    break;
                case HandleRestMsg:
                    hostCls.binding.scrollTv.stopRoll();
                    hostCls.binding.scrollRoot.setVisibility(View.GONE);
                    break;
                // Rewrites the MAC label and adds LoginParser's address and IP on a second line.
                case Handle_Usr_Add: {
                    LoginParser loginParser = LoginParser.Ins();
                    hostCls.binding.mac.setText(String.format("MAC %s\n%s %s",
                            LibUtils.getMac(hostCls).toUpperCase(), loginParser.getAddrStr(), loginParser.getIpStr()));
                    break;
                }
                // Adds the token under the data2 key and auto-login true under data3 to the
                // incoming bundle, then forwards it as HandleUseIp. Without a network the request
                // is dropped.
                case HandleUseIpFrMainAuto: {
                    data = msg.getData();
                    if (null != data) {
                        data.putString(hostCls.getString(R.string.data2), LoginParser.Ins().getToken());
                        data.putBoolean(hostCls.getString(R.string.data3), true);
                        if (LibUtils.isNetAvailable(hostCls)) {
                            LibUtils.sendMsg(MHandler.this, data, HandleUseIp);
                        }
                    }
                    break;
                }
                // Opens ChangePsDialog at the top center, lowered by a resource offset, and hands
                // it this handler so its results come back as messages.
                case HandleReset_Pd: {
                    ChangePsDialog chan = new ChangePsDialog(hostCls, R.style.DialogMenu);
                    chan.setHandler(MHandler.this);
                    Window window = chan.getWindow();
                    WindowManager.LayoutParams wl = window.getAttributes();
                    window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    wl.y = (int) AppMain.res().getDimension(R.dimen.CardDialog_yOffset);
                    window.setAttributes(wl);
                    chan.show();
                    break;
                }
                // Bundle keys: data holds the username, data1 the password, data2 the token and
                // data3 the auto-login flag. Missing entries stay null or false and are passed to
                // login as they are.
                case HandleUseIp: {
                    data = msg.getData();
                    String psd = null;
                    String token = null;
                    String username = null;
                    boolean autoLogin = false;
                    if (null != data) {
                        username = data.getString(hostCls.getString(R.string.data));
                        psd = data.getString(hostCls.getString(R.string.data1));
                        token = data.getString(hostCls.getString(R.string.data2));
                        autoLogin = data.getBoolean(hostCls.getString(R.string.data3));
                    }
                    ExActCls.Ins().login(hostCls, autoLogin, MHandler.this, username, psd, token, false);
                    break;
                }
                // The text arrives in msg.obj, and an empty text shows nothing. This dialog is not
                // stored in actDialog, so hideActDialog does not close it.
                case HandleFB_Info:
                    String info = (String) msg.obj;
                    if (!TextUtils.isEmpty(info)) {
                        Dialog dialog = new AlertDialog.Builder(hostCls, android.R.style.Theme_Dialog)
                                .setCancelable(false)
                                .setTitle(AppMain.res().getString(R.string.tips))
                                .setMessage(info)
                                .setNegativeButton(R.string.cancles, (dialogInterface, which) -> dialogInterface.dismiss())
                                .create();
                        dialog.show();
                        dialog.getWindow().setLayout(
                                (int) AppMain.res().getDimension(R.dimen.act_dialog_w),
                                (int) AppMain.res().getDimension(R.dimen.act_dialog_h));
                    }
                    break;
                // An unregistered device starts a registration update. A registered one shows the
                // message from the bundle in a normal-mode dialog.
                case HandleReset:
                    if (LoginParser.Ins().isUnRegistered()) {
                        ExActCls.Ins().updateReg(hostCls, MHandler.this);
                    } else {
                        data = msg.getData();
                        if (null != data) {
                            hostCls.showActDialog(data.getString(hostCls.getString(R.string.data)), false, false);
                        }
                    }
                    break;
                // Closes the current message dialog.
                case HandleCheckDrag:
                    hostCls.hideActDialog();
                    break;
                // Login mode makes the dialog's positive button send HandleUseIp.
                case HandleUseIpFrGoLogin: {
                    data = msg.getData();
                    if (null != data) {
                        hostCls.showActDialog(data.getString(hostCls.getString(R.string.data)), true, false);
                    }
                    break;
                }
                case HandleShowAct: {
                    data = msg.getData();
                    if (null != data) {
                        hostCls.showActDialog(data.getString(hostCls.getString(R.string.data)), false, false);
                    }
                    break;
                }
                // The feedback result is shown with only the Cancel button.
                case HandleFeedbackResult: {
                    info = (String) msg.obj;
                    if (!TextUtils.isEmpty(info)) {
                        hostCls.showActDialog(info, false, true);
                    }
                    break;
                }
                // Reached by typing the FactoryTips code.
                case HandleCheckDragImpl: {
                    ExActCls.Ins().checkReg(hostCls, this);
                    break;
                }
            }
        }

        public void release() {
            this.hostCls = null;
        }
    }

    /**
     * Replaces any open message dialog; it cannot be cancelled with Back, so one of its buttons
     * must close it. With ingnoreBtn, only Cancel is shown. In login mode the positive button
     * reads "login now" and sends HandleUseIp. Otherwise a registered device gets an "input user
     * info" button sending HandleReset_Pd, plus Feedback when the network is up. An unregistered
     * device outside login mode gets only Cancel.
     */
    private void showActDialog(String message, boolean loginMode, boolean ingnoreBtn) {
        hideActDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Dialog)
                .setCancelable(false)
                .setTitle(AppMain.res().getString(R.string.tips))
                .setMessage(message);
        if (!ingnoreBtn) {
            boolean unregisted = LoginParser.Ins().isUnRegistered();
            if (loginMode || !unregisted) {
                builder.setPositiveButton(loginMode ? R.string.login_now : R.string.input_user_info, (dialogInterface, which) -> {
                    LibUtils.sendMsg(mHandler, loginMode ? MHandler.HandleUseIp : MHandler.HandleReset_Pd);
                    dialogInterface.dismiss();
                });
            }
            if (!loginMode && LibUtils.isNetAvailable(this) && !unregisted) {
                builder.setNeutralButton(R.string.feeback, (dialogInterface, which) ->
                        ExActCls.Ins().feedBackLog(MainActivity.this, mHandler));
            }
        }
        builder.setNegativeButton(R.string.cancles, (dialogInterface, which) ->
                dialogInterface.dismiss());
        actDialog = builder.create();
        // Clearing the field on dismiss lets hideActDialog skip a closed dialog. A replaced dialog
        // leaves the field to its successor.
        actDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (actDialog == dialogInterface) actDialog = null;
            }
        });
        actDialog.show();
        actDialog.getWindow().setLayout(
                (int) AppMain.res().getDimension(R.dimen.act_dialog_w),
                (int) AppMain.res().getDimension(R.dimen.act_dialog_h));
    }

    /**
     * Dismissing triggers the listener set in showActDialog, which nulls the field.
     */
    private void hideActDialog() {
        if (null != actDialog) {
            actDialog.dismiss();
        }
    }

    /**
     * On a media mount while the device is unregistered, closes the message dialog and asks
     * ExActCls to update the registration, with results returning through the activity's handler.
     * Registered devices ignore mounts.
     */
    private static class DISKBroadcastReceiver extends BroadcastReceiver {

        private MainActivity hostCls;

        public DISKBroadcastReceiver(MainActivity hostCls) {
            this.hostCls = hostCls;
        }

        public void release() {
            this.hostCls = null;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == hostCls) return;
            String action = intent.getAction();
            MLog.d(TAG, "onReceive " + action);
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                MLog.d(TAG, "mounted code " + LoginParser.Ins().getCode());
                if (LoginParser.Ins().isUnRegistered()) {
                    hostCls.hideActDialog();
                    ExActCls.Ins().updateReg(context, hostCls.mHandler);
                }
            }
        }
    }

    private static class NetReceiver extends BroadcastReceiver {

        private ConnectivityManager connectivityManager;
        private WifiManager wifiManager;
        private MainActivity hostCls;

        /**
         * The Wi-Fi service is taken from the application context, and both managers are fetched
         * once for the receiver's lifetime.
         */
        public NetReceiver(MainActivity context) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            this.hostCls = context;
        }

        public void release() {
            connectivityManager = null;
            wifiManager = null;
            hostCls = null;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == hostCls) return;
            String action = intent.getAction();
            MLog.d(TAG, "action=" + action);
            // A connected network with a type above 0 schedules IP handling and a HandleUseIp
            // message, then shows the icon: full bars for Wi-Fi and the Ethernet icon for other
            // types. TYPE_MOBILE is 0 and no network gives -1, so both reach the else branch and
            // hide the icon.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean netState = LibUtils.isNetAvailable(context);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                int type = info == null ? -1 : info.getType();
                MLog.d(TAG, String.format("netState=%b type=%d", netState, type));
                if (netState && type > 0) {
                    ExActCls.Ins().handleUsrIP(hostCls.mHandler);
                    LibUtils.sendMsg(hostCls.mHandler, MainActivity.MHandler.HandleUseIp);
                    if (!hostCls.binding.netIv.isShown()) {
                        hostCls.binding.netIv.setVisibility(View.VISIBLE);
                    }
                    if (type != ConnectivityManager.TYPE_WIFI) {
                        hostCls.binding.netIv.setImageResource(R.drawable.eth_connect);
                    } else {
                        hostCls.binding.netIv.setImageResource(R.drawable.wifi3);
                    }
                } else {
                    hostCls.binding.netIv.setVisibility(View.INVISIBLE);
                }
            } else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (null != wifiInfo && null != wifiInfo.getBSSID()) {
                    int strength = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4);
                    switch (strength) {
                        case 0: {
                            hostCls.binding.netIv.setImageResource(R.drawable.wifi0);
                            break;
                        }
                        case 1: {
                            hostCls.binding.netIv.setImageResource(R.drawable.wifi1);
                            break;
                        }
                        case 2: {
                            hostCls.binding.netIv.setImageResource(R.drawable.wifi2);
                            break;
                        }
                        case 3: {
                            hostCls.binding.netIv.setImageResource(R.drawable.wifi3);
                            break;
                        }
                        default: {
                            hostCls.binding.netIv.setImageResource(R.drawable.wifi_out_of_range);
                        }
                    }
                }
            }
        }
    }

    /**
     * Three names map to built-in drawables; any other string is loaded as an image URL.
     * Exceptions during loading are only printed, leaving that banner page as it was.
     */
    private static class MXBannerAdapter implements XBanner.XBannerAdapter {
        private MainActivity hostCls;

        public MXBannerAdapter(MainActivity cls) {
            this.hostCls = cls;
        }

        public void release() {
            hostCls = null;
        }

        @Override
        public void loadBanner(XBanner banner, Object model, View view, int position) {
            MLog.d(TAG, "loadBanner " + view);
            try {
                String xBannerUrl = ((ImgBannerInfo) model).getXBannerUrl();
                MLog.d(TAG, "loadBanner " + xBannerUrl);
                if (xBannerUrl.equals("iv7")) {
                    GlideMgr.loadNormalDrawableImg(hostCls, AppMain.res().getDrawable(R.drawable.iv7), (ImageView) view);
                } else if (xBannerUrl.equals("ad2")) {
                    GlideMgr.loadNormalDrawableImg(hostCls, AppMain.res().getDrawable(R.drawable.ad2), (ImageView) view);
                } else if (xBannerUrl.equals("ad3")) {
                    GlideMgr.loadNormalDrawableImg(hostCls, AppMain.res().getDrawable(R.drawable.ad3), (ImageView) view);
                } else {
                    GlideMgr.loadBannerUrlDrawableImg(hostCls, xBannerUrl, (ImageView) view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Digits typed since the last reset.
     */
    private StringBuilder stringBuilder;
    /**
     * True while the 5-second reset message is pending, so only the first digit of an entry starts
     * the timer.
     */
    private boolean firstPressNumKey;

    /**
     * Back sends HandleOpenTest with arg1 0, which only clears digit input. Returning true
     * consumes Back, so the default handling does not finish the home screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MLog.d(TAG, "onKeyDown " + event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mHandler.sendEmptyMessage(MHandler.HandleOpenTest);
            return true;
        }
        // Number keys build a code that opens factory tools; the input resets after 5 seconds
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            if (!firstPressNumKey) {
                firstPressNumKey = true;
                mHandler.sendEmptyMessageDelayed(MHandler.HandleOpenTest, 5000);
            }
            stringBuilder.append(keyCode - KeyEvent.KEYCODE_0);
            Log.d(TAG, "input " + stringBuilder);
            String num = stringBuilder.toString().trim();
            if (num.equals(StartDragonTest)) {
                Log.d(TAG, "exec test");
                Message message = mHandler.obtainMessage(MHandler.HandleOpenTest);
                message.arg1 = 1;
                mHandler.sendMessage(message);
            } else if (num.equals(StartDragonAging)) {
                Log.d(TAG, "exec lh");
                Message message = mHandler.obtainMessage(MHandler.HandleOpenTest);
                message.arg1 = 2;
                mHandler.sendMessage(message);
            } else if (num.equals(StartMarket)) {
                Message message = mHandler.obtainMessage(MHandler.HandleOpenTest);
                message.arg1 = 3;
                mHandler.sendMessage(message);
            } else if (num.equals(FactoryTips)) {
                LibUtils.sendMsg(mHandler, MHandler.HandleCheckDragImpl);
            }
        }
        // Digits and all other keys still go to the default handling after being recorded.
        return super.onKeyDown(keyCode, event);
    }
}
