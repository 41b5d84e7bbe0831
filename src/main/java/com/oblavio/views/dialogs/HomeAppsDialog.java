/*
 * Shows the apps of one page type in a grid whose column count fits the width, with columns as
 * wide as R.dimen.apps_item_w. On start it asks the host to scan: scanRecent for RECENT_TYPE and
 * scan for any other type. The host hands the result back through loadAppData, which replaces the
 * adapter's data and focuses the grid. A click launches that item's package and dismisses, and
 * onStop releases the adapter.
 */
package com.oblavio.views.dialogs;

import android.app.Dialog;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.oblavio.R;
import com.oblavio.activities.MainActivity;
import com.oblavio.adapter.AppAdapter;
import com.oblavio.data.App;
import com.oblavio.utils.PageType;

/**
 * Grid of the apps of a page type, filled by the host through loadAppData; a click launches.
 */
public class HomeAppsDialog extends Dialog implements AdapterView.OnItemClickListener {
    private final MainActivity host;
    /**
     * An ordinal of PageType, compared in onStart with RECENT_TYPE.ordinal().
     */
    private final int pageType;
    private final AppAdapter adapter;
    private final GridView gridView;

    private HomeAppsDialog(MainActivity host, int pageType) {
        super(host, R.style.DialogMenu);
        this.host = host;
        this.pageType = pageType;
        adapter = new AppAdapter(host);
        gridView = new GridView(host);
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setColumnWidth(host.getResources().getDimensionPixelSize(R.dimen.apps_item_w));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        setContentView(gridView);
        // Full screen width; the height follows the grid's content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static HomeAppsDialog showHomeAppsDialog(MainActivity host, int pageType) {
        HomeAppsDialog dialog = new HomeAppsDialog(host, pageType);
        dialog.show();
        return dialog;
    }

    /**
     * Posted to run once the window is attached, so the host has stored this dialog before its
     * scan answers through loadAppData.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gridView.post(() -> {
            if (pageType == PageType.RECENT_TYPE.ordinal()) {
                host.scanRecent();
            } else {
                host.scan();
            }
        });
    }

    public void loadAppData(SparseArray<App> apps) {
        adapter.setApps(apps);
        adapter.notifyDataSetChanged();
        // Focus moves into the grid after each load, so key navigation starts on its items.
        gridView.requestFocus();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        host.launchApp(((App) adapter.getItem(position)).getPackageName());
        // The launch comes first; the dismiss then leads to onStop, which releases the adapter.
        dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        adapter.release();
    }
}
