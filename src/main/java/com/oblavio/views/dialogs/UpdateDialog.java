/*
 * Confirmation dialog for installing a downloaded APK. Callers hand it the APK file and
 * description text through setApkF and setDes, which must happen before the first show because
 * onCreate reads them. OK passes the file to Utils.installAPKF with the build's provider authority
 * and dismisses; cancel only dismisses. On every stop, whichever button closed it, onStop saves
 * true under the refuse-update preference key, then detaches listeners and nulls all views and
 * fields.
 */
package com.oblavio.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblavio.BuildConfig;
import com.oblavio.R;
import com.oblavio.utils.AppMain;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.Utils;

import java.io.File;

public class UpdateDialog extends Dialog {
    private static final String TAG = "UpdateDialog";
    private Button okBtn, cancelBtn;
    private TextView desV;
    private File apkF;
    private String desStr;
    private Context mCtx;
    public UpdateDialog(@NonNull Context context) {
        this(context, 0);
    }

    public UpdateDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mCtx = context;
    }

    public void setApkF(File f) {
        apkF = f;
    }

    public void setDes(String des) {
        desStr = des;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirmwindowfordescription);

        okBtn = findViewById(R.id.ok);
        cancelBtn = findViewById(R.id.cancel);
        desV = findViewById(R.id.updateDes);

        desV.setText(desStr);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apkF is whatever setApkF last stored; BuildConfig.PROVIDER is passed through as
                // the provider authority argument.
                Utils.installAPKF(mCtx, BuildConfig.PROVIDER, apkF);

                dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStop() {
        // Runs on every stop, including after OK, so this flag does not tell which button was
        // pressed.
        AppAdapter.getInstance(AppMain.ctx()).saveB("KEY_USR_REFUSE_UPDATE", true);
        okBtn.setOnClickListener(null);
        cancelBtn.setOnClickListener(null);
        desV.setText(null);
        okBtn = null;
        cancelBtn = null;
        apkF = null;
        mCtx = null;
        desV = null;
        desStr = null;
        super.onStop();
    }
}
