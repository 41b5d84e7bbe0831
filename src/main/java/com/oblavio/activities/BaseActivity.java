package com.oblavio.activities;

import android.app.Activity;

/**
 * Base of the app's activities: onStop runs execExStop and onDestroy runs execExDestroy, the
 * cleanup hooks subclasses override.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onStop() {
        super.onStop();
        execExStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        execExDestroy();
    }

    protected void execExStop() {
    }

    protected void execExDestroy() {
    }
}
