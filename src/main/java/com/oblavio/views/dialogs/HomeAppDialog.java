/*
 * Lets the user pick the app a home tile shows, from the apps of the MY_APP page type. The
 * constructor builds a ListView over an AppAdapter in list mode 1 and starts this dialog's own
 * AppHandler scan, whose answer arrives in onResponse; that fills the list and selects the tile's
 * current package. A click stores the picked package in ShareAdapter, asks the host's AppHandler
 * to rescan the home tiles, then dismisses. onStop releases the dialog's own handler and adapter.
 */
package com.oblavio.views.dialogs;

import android.app.Dialog;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalsavex.utils.MLog;
import com.oblavio.R;
import com.oblavio.activities.MainActivity;
import com.oblavio.adapter.AppAdapter;
import com.oblavio.data.App;
import com.oblavio.utils.AppHandler;
import com.oblavio.utils.PageType;
import com.oblavio.utils.ShareAdapter;

/**
 * Chooser of the app a home tile shows. A picked row is stored under the tile's id and the tiles
 * are rescanned; Back closes it unchanged.
 */
public class HomeAppDialog extends Dialog implements AppHandler.OnScanListener, AdapterView.OnItemClickListener {
    private static final String TAG = HomeAppDialog.class.getSimpleName();
    private final MainActivity host;
    private final String currentPackage;
    /**
     * Key of the stored choice, as text: a view id of 42 is stored under the key "42".
     */
    private final int viewId;
    private final ListView listView;
    private final AppAdapter adapter;
    private final AppHandler appHandler;

    private HomeAppDialog(MainActivity host, String currentPackage, int viewId) {
        super(host, R.style.DialogMenu);
        this.host = host;
        this.currentPackage = currentPackage;
        this.viewId = viewId;
        adapter = new AppAdapter(host);
        adapter.setListMode(1);
        listView = new ListView(host);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setContentView(listView);
        // A handler separate from host.appHandler, which the click uses for the home rescan; only
        // this one is released in onStop.
        appHandler = new AppHandler(host, PageType.MY_APP_TYPE);
        appHandler.setOnScanListener(this);
        appHandler.scan();
    }

    public static HomeAppDialog showHomeAppDialog(MainActivity host, String currentPackage, int viewId) {
        HomeAppDialog dialog = new HomeAppDialog(host, currentPackage, viewId);
        dialog.show();
        return dialog;
    }

    @Override
    public void onResponse(SparseArray<App> apps) {
        adapter.setApps(apps);
        adapter.notifyDataSetChanged();
        // Reads keys 0 to size-1 and stops at the first package match; with no match, for example
        // a null currentPackage, the selection is left as it is.
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getPackageName().equals(currentPackage)) {
                // Posted, so the selection is made after the list's first layout.
                int position = i;
                listView.post(() -> listView.setSelection(position));
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String pkg = ((App) adapter.getItem(position)).getPackageName();
        MLog.d(TAG, "tile " + viewId + " -> " + pkg);
        // Replaces any earlier choice for this tile; the rescan that follows lets the tile show
        // the new package.
        ShareAdapter.getInstance().putString(String.valueOf(viewId), pkg);
        host.appHandler.scanHome();
        dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        appHandler.release();
        adapter.release();
    }
}
