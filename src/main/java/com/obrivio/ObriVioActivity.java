/*
 * A single host Activity that reads a page class name from its intent and builds that page by
 * reflection, passing itself to the page's one-argument Activity constructor. getIntent creates
 * the matching intent. onCreate, onResume, configuration changes, state saving and back presses
 * are forwarded to the page. If the page cannot be built, the activity finishes and every later
 * forward is skipped because delegate stays null.
 */
package com.obrivio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.obrivio.impl.AdConstants;
import com.obrivio.impl.BaseActivity;

import java.lang.reflect.Constructor;

/**
 * The one Activity of the SDK: it runs the page named in its intent and forwards the lifecycle
 * calls to it. Declare it in AndroidManifest.xml.
 */
public class ObriVioActivity extends Activity {
    private BaseActivity delegate;

    /** An intent that starts this activity running the given page. */
    public static Intent getIntent(Context context, Class<? extends BaseActivity> page) {
        // This static two-argument method does not override Activity.getIntent(); onCreate's
        // no-argument call reaches the inherited one.
        Intent intent = new Intent(context, ObriVioActivity.class);
        intent.putExtra(AdConstants.DELEGATE_KEY, page.getName());
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before the
        // page's onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        try {
            // A missing extra passes null to Class.forName, which throws NullPointerException.
            // That exception, a bad class name and a missing constructor all land in the catch
            // below.
            Constructor<?> constructor = Class.forName(getIntent().getStringExtra(AdConstants.DELEGATE_KEY))
                    .getDeclaredConstructor(Activity.class);
            // Lets the page keep a non-public constructor.
            constructor.setAccessible(true);
            delegate = (BaseActivity) constructor.newInstance(this);
        } catch (Throwable e) {
            e.printStackTrace();
            // Returning here leaves delegate null, which the guards in the later lifecycle methods
            // rely on.
            finish();
            return;
        }
        delegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (delegate != null) {
            delegate.onResume();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (delegate != null) {
            delegate.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (delegate != null) {
            delegate.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onBackPressed() {
        if (delegate != null) {
            // The page is told first, because super.onBackPressed finishes the activity.
            delegate.onDismiss();
        }
        super.onBackPressed();
    }
}
