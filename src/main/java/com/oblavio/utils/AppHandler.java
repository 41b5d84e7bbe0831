/*
 * Keeps three listeners, one per kind of page, and a page type that decides which refresh a
 * package broadcast triggers. scanHome fills the home tiles and the recent row through
 * OnAddRemoveListener, scan and scanRecent fill a grid through OnScanListener, and scanBottom
 * feeds OnBottomListener one app at a time. The recent list is a comma-joined string in
 * ShareAdapter that launchApp rewrites and getRecentPackages splits back. The listener a scan uses
 * must be set before that scan, and the handler is not used after release, which clears the
 * activity and the PackageManager.
 */
package com.oblavio.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.SparseArray;

import com.jalsavex.utils.MLog;
import com.oblavio.R;
import com.oblavio.data.App;
import com.oblavio.data.DataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds installed apps for the home tiles, the recent row and the app lists, launches apps
 * (recording them as recent) and rescans the current page on package install and uninstall.
 * Everything runs synchronously on the caller's thread.
 */
public class AppHandler {
    private static final String TAG = AppHandler.class.getSimpleName();
    /** ShareAdapter key of the recent packages, newest first, comma separated. */
    private static final String RECENT_KEY = "recent_apps";
    /**
     * Four view ids for the recent row, so scanHome shows at most the four newest recent apps and
     * blanks the rest.
     */
    private static final int[] RECENT_VID_ARR = new int[]{
            R.id.recent_iv1, R.id.recent_iv2, R.id.recent_iv3, R.id.recent_iv4};

    public interface OnScanListener {
        /** Keys run from 0 to size minus one. */
        void onResponse(SparseArray<App> apps);
    }

    public interface OnAddRemoveListener {
        void addRemove(int viewId, App app);
    }

    public interface OnBottomListener {
        /** oper is DataType.INSTALL.ordinal() to add app, DataType.UNINSTALL.ordinal() to remove it. */
        void updateBottom(int oper, App app);
    }

    private Activity activity;
    private PackageManager pm;
    /**
     * The page type given at construction; resetPageType restores it after changePageType has
     * pointed the receiver at another page's refresh.
     */
    private final PageType defPageType;
    private PageType pageType;
    private OnScanListener onScanListener;
    private OnAddRemoveListener addRemoveListener;
    private OnBottomListener onBottomListener;
    /**
     * A single receiver instance, so unRegAppReceiver must follow a regAppReceiver, since
     * unregisterReceiver throws for a receiver that is not registered.
     */
    private final AppReceiver appReceiver = new AppReceiver();

    public AppHandler(Activity activity, PageType pageType) {
        this.activity = activity;
        this.pm = activity.getPackageManager();
        this.defPageType = pageType;
        this.pageType = pageType;
    }

    public void setOnScanListener(OnScanListener onScanListener) {
        this.onScanListener = onScanListener;
    }

    public void setAddRemoveListener(OnAddRemoveListener addRemoveListener) {
        this.addRemoveListener = addRemoveListener;
    }

    public void setOnBottomListener(OnBottomListener onBottomListener) {
        this.onBottomListener = onBottomListener;
    }

    public void changePageType(PageType pageType) {
        this.pageType = pageType;
    }

    public void resetPageType() {
        this.pageType = defPageType;
    }

    public void regAppReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry package:<name> data, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        activity.registerReceiver(appReceiver, filter);
    }

    public void unRegAppReceiver() {
        activity.unregisterReceiver(appReceiver);
    }

    /**
     * Each tile gets its chosen app, else its default package, or an empty App when that one is
     * not installed; then the four newest recent apps fill the recent row.
     */
    public void scanHome() {
        ShareAdapter share = ShareAdapter.getInstance();
        for (int i = 0; i < EXVAL.HOME_ADD_VID_ARR.length; i++) {
            int viewId = EXVAL.HOME_ADD_VID_ARR[i];
            // A tile's choice is stored under its view id as a string key, and null means no
            // choice. The two EXVAL arrays are read at the same index, so the package array must
            // be at least as long as the id array.
            String pkg = share.getString(String.valueOf(viewId));
            if (null == pkg) {
                pkg = EXVAL.HOME_ADD_PACKAGENAME_ARR[i];
            }
            App app = getApp(pkg);
            // An empty App clears a tile whose package is not installed instead of leaving the old
            // icon.
            addRemoveListener.addRemove(viewId, null == app ? new App() : app);
        }
        List<App> recents = getRecentApps();
        for (int i = 0; i < RECENT_VID_ARR.length; i++) {
            // Example: with two recent apps, slots 0 and 1 get them and slots 2 and 3 get empty
            // Apps.
            addRemoveListener.addRemove(RECENT_VID_ARR[i], i < recents.size() ? recents.get(i) : new App());
        }
    }

    /** All launchable apps except this one. */
    public void scan() {
        // toArray keys the list from 0 upward, in the order in which the PackageManager returned
        // launcher activities.
        onScanListener.onResponse(toArray(getLaunchableApps()));
    }

    public void scanRecent() {
        onScanListener.onResponse(toArray(getRecentApps()));
    }

    public void scanBottom() {
        for (App app : getLaunchableApps()) {
            // Each launchable app is sent as an INSTALL; nothing is removed first, so the listener
            // receives only additions.
            onBottomListener.updateBottom(DataType.INSTALL.ordinal(), app);
        }
    }

    /** Returns false when the package has no launch intent. */
    public boolean launchApp(String pkg) {
        Intent intent = pm.getLaunchIntentForPackage(pkg);
        MLog.d(TAG, "launchApp " + pkg + " " + intent);
        if (null == intent) {
            return false;
        }
        // NEW_TASK starts the app in its own task, apart from this activity's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // Recording happens only after startActivity was called. The package is removed and then
        // put at the front, so it appears once; for example, recent a,b,c with b launched stores
        // b,a,c.
        List<String> recents = getRecentPackages();
        recents.remove(pkg);
        recents.add(0, pkg);
        ShareAdapter.getInstance().putString(RECENT_KEY, TextUtils.join(",", recents));
        return true;
    }

    public void release() {
        // Scans, launches and the receiver all need these fields, so the receiver must already be
        // unregistered by this point.
        activity = null;
        pm = null;
        onScanListener = null;
        addRemoveListener = null;
        onBottomListener = null;
    }

    /** Label and icon from the PackageManager; null when the package is not installed. */
    private App getApp(String pkg) {
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            return new App(info.loadLabel(pm).toString(), pkg, info.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return intent;
    }

    private boolean isLaunchable(String pkg) {
        // setPackage narrows the launcher query to one package; any MAIN/LAUNCHER activity in it
        // makes the package launchable.
        return !pm.queryIntentActivities(launcherIntent().setPackage(pkg), 0).isEmpty();
    }

    private List<App> getLaunchableApps() {
        // A package with several launcher activities appears once, at the position of its first
        // activity, because LinkedHashSet keeps insertion order.
        Set<String> pkgs = new LinkedHashSet<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcherIntent(), 0)) {
            pkgs.add(info.activityInfo.packageName);
        }
        // This home app is left out of its own lists.
        pkgs.remove(activity.getPackageName());
        return getApps(pkgs);
    }

    private List<String> getRecentPackages() {
        String recents = ShareAdapter.getInstance().getString(RECENT_KEY);
        List<String> pkgs = new ArrayList<>();
        if (!TextUtils.isEmpty(recents)) {
            // Copying into an ArrayList matters: Arrays.asList alone is fixed-size, and
            // launchApp's remove and add would throw on it. split drops trailing empty strings, so
            // a trailing comma adds no entry.
            pkgs.addAll(Arrays.asList(recents.split(",")));
        }
        return pkgs;
    }

    /** Recent apps newest first, skipping uninstalled ones. */
    private List<App> getRecentApps() {
        return getApps(getRecentPackages());
    }

    /** The installed ones of pkgs, in order. */
    private List<App> getApps(Collection<String> pkgs) {
        // The capacity is an upper bound. Uninstalled packages are skipped, so the result may be
        // shorter, and it stays in input order.
        List<App> apps = new ArrayList<>(pkgs.size());
        for (String pkg : pkgs) {
            App app = getApp(pkg);
            if (null != app) {
                apps.add(app);
            }
        }
        return apps;
    }

    private static SparseArray<App> toArray(List<App> apps) {
        // The keys are dense, from 0 to size minus one, as OnScanListener promises.
        SparseArray<App> array = new SparseArray<>(apps.size());
        for (int i = 0; i < apps.size(); i++) {
            array.put(i, apps.get(i));
        }
        return array;
    }

    /** Rescans what the current page type shows when a package is added or removed. */
    private class AppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Updating an app sends a removal and then an addition, so the bottom page sees both.
            boolean added = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction());
            // The data URI has the form package:<name>, so the scheme-specific part is the bare
            // package name.
            String pkg = intent.getData().getSchemeSpecificPart();
            MLog.d(TAG, "onReceive " + intent.getAction() + " " + pkg + " " + pageType);
            // pageType, not defPageType, decides the refresh, so changePageType redirects later
            // broadcasts.
            switch (pageType) {
                case HOME_TYPE:
                    // The home page rescans every tile whatever package changed.
                    scanHome();
                    break;
                case HOME_BOTTOM_TYPE:
                    if (added) {
                        // An added package without a launcher activity is ignored on the bottom
                        // bar.
                        if (isLaunchable(pkg)) {
                            onBottomListener.updateBottom(DataType.INSTALL.ordinal(), getApp(pkg));
                        }
                    } else {
                        // For a removal only the package name is known, so the App carries just
                        // that, and the listener can match only on the package name.
                        onBottomListener.updateBottom(DataType.UNINSTALL.ordinal(), new App(null, pkg, null));
                    }
                    break;
                // The list pages rescan in full instead of patching single entries.
                case MY_APP_TYPE:
                    scan();
                    break;
                case RECENT_TYPE:
                    scanRecent();
                    break;
            }
        }
    }
}
