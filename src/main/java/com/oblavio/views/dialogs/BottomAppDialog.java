package com.oblavio.views.dialogs;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblavio.R;
import com.oblavio.activities.MainActivity;
import com.oblavio.data.App;
import com.oblavio.data.DataType;

/**
 * Bottom bar: one row of the launchable apps at the bottom of the screen, kept current by the
 * host's updateBottom; a click launches.
 */
public class BottomAppDialog extends Dialog implements View.OnClickListener {
    private final MainActivity host;
    private final LinearLayout row;

    private BottomAppDialog(MainActivity host) {
        super(host, R.style.DialogMenu);
        this.host = host;
        row = new LinearLayout(host);
        HorizontalScrollView scrollView = new HorizontalScrollView(host);
        scrollView.addView(row);
        setContentView(scrollView);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static BottomAppDialog showBottomAppDialog(MainActivity host) {
        BottomAppDialog dialog = new BottomAppDialog(host);
        dialog.show();
        return dialog;
    }

    /**
     * Posted to run once the window is attached, so the host has stored this dialog before
     * scanBottom reports through updateBottom, and the first item can take focus.
     */
    @Override
    protected void onStart() {
        super.onStart();
        row.post(host::scanBottom);
    }

    /**
     * Items carry their package name as tag: INSTALL adds an app not shown yet, UNINSTALL removes it.
     */
    public void updateBottom(int oper, App app) {
        View item = row.findViewWithTag(app.getPackageName());
        if (oper == DataType.INSTALL.ordinal() && null == item) {
            item = LayoutInflater.from(getContext()).inflate(R.layout.apps_item, row, false);
            ((ImageView) item.findViewById(R.id.app_icon)).setImageDrawable(app.getIcon());
            ((TextView) item.findViewById(R.id.app_title)).setText(app.getName());
            item.setTag(app.getPackageName());
            item.setFocusable(true);
            item.setBackgroundResource(android.R.drawable.list_selector_background);
            item.setOnClickListener(this);
            row.addView(item);
            if (row.getChildCount() == 1) {
                item.requestFocus();
            }
        } else if (oper == DataType.UNINSTALL.ordinal() && null != item) {
            row.removeView(item);
        }
    }

    @Override
    public void onClick(View v) {
        host.launchApp(v.getTag().toString());
    }
}
