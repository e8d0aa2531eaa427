package com.obrivio.impl;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A page run inside {@link com.obrivio.ObriVioActivity}, which forwards its lifecycle calls here.
 * Each hook does nothing unless the page overrides it.
 */
public abstract class BaseActivity {
    protected final Activity activity;

    protected BaseActivity(Activity activity) {
        this.activity = activity;
    }

    public abstract void onCreate(Bundle savedInstanceState);

    public void onResume() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** The user dismissed the page with the back key. */
    public void onDismiss() {
    }
}
