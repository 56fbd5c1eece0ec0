/*
 * Common parent for the app's activities. It wraps the incoming context with whatever
 * LocaleManager.setLocale returns and keeps that locale when an override configuration is applied.
 * Once created, it resets the title from the activity's manifest label, and on every resume it
 * registers itself with MeetDocApplication as the current activity. The Up (home) menu item closes
 * the activity.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.pritario.app.external.LocaleManager;

public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity" ;
    /**
     * Holds the raw context passed to attachBaseContext, before locale wrapping; it is set before
     * onCreate runs.
     */
    public Context baseActivity;

    @Override
    protected void attachBaseContext(Context base) {
        baseActivity = base;
        // Passing the wrapped context to super makes resources for the whole activity resolve
        // through the locale it carries.
        super.attachBaseContext(LocaleManager.setLocale(base));
        Log.d(TAG, "attachBaseContext");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Runs after super.onCreate, so the label resource is resolved through the locale-wrapped
        // resources; a labelRes of 0 means no label was declared and the title is left as it is.
        resetTitles();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onresume");
        MeetDocApplication.setCurrentActivity(this);
    }
    private void resetTitles() {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            if (info.labelRes != 0) {
                setTitle(info.labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            // The incoming configuration is replaced by the base context's configuration with only
            // uiMode carried over, so the locale held by the base context is not lost to the
            // override.
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
