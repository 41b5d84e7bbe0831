/*
 * Shows installed apps in a grid built in code: either every launchable app or the recently
 * launched ones, as chosen by the PageType extra that launchAppsActivity sets. An AppHandler does
 * the scanning and reports through onResponse, which hands the result to the adapter, and clicking
 * a cell asks the handler to launch that package. The package receiver is registered in onStart
 * and removed in execExStop, and each onStart rescans, so the list is current whenever the screen
 * comes back.
 */
package com.oblavio.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalsavex.utils.MLog;
import com.oblavio.R;
import com.oblavio.adapter.AppAdapter;
import com.oblavio.data.App;
import com.oblavio.utils.AppHandler;
import com.oblavio.utils.PageType;

/**
 * My apps (all launchable apps) or Recent (recently launched, newest first) grid, per the page
 * type extra; kept current on install and uninstall while started.
 */
public class AppsActivity extends BaseActivity implements AppHandler.OnScanListener, AdapterView.OnItemClickListener {
    private static final String TAG = AppsActivity.class.getSimpleName();
    private static final String EXTRA_PAGE_TYPE = "pageType";
    private PageType pageType;
    private AppHandler appHandler;
    private AppAdapter adapter;

    public static void launchAppsActivity(Context context, PageType pageType) {
        Intent intent = new Intent(context, AppsActivity.class);
        // PageType travels as a Serializable extra, so it must stay Serializable for onCreate to
        // read it back.
        intent.putExtra(EXTRA_PAGE_TYPE, pageType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, and onStart then takes the scan branch, showing all apps.
        pageType = (PageType) getIntent().getSerializableExtra(EXTRA_PAGE_TYPE);
        MLog.d(TAG, "onCreate " + pageType);
        adapter = new AppAdapter(this);
        GridView gridView = new GridView(this);
        gridView.setBackgroundResource(R.color.home_bg);
        // AUTO_FIT with a fixed column width lets the number of columns follow the screen width.
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.apps_item_w));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        setContentView(gridView);
        appHandler = new AppHandler(this, pageType);
        appHandler.setOnScanListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered before the scan and unregistered in execExStop, so installs and removals
        // refresh the grid only while the activity is started.
        appHandler.regAppReceiver();
        if (pageType == PageType.RECENT_TYPE) {
            appHandler.scanRecent();
        } else {
            appHandler.scan();
        }
    }

    @Override
    protected void execExStop() {
        super.execExStop();
        appHandler.unRegAppReceiver();
    }

    @Override
    protected void execExDestroy() {
        super.execExDestroy();
        // The receiver is already gone at this point, because onStop and its execExStop run before
        // onDestroy.
        appHandler.release();
        adapter.release();
    }

    @Override
    public void onResponse(SparseArray<App> apps) {
        adapter.setApps(apps);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // launchApp also moves the package to the front of the recent list, which the Recent page
        // shows on its next scan.
        appHandler.launchApp(((App) adapter.getItem(position)).getPackageName());
    }
}
