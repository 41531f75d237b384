/*
 * Preference screen that reuses the ad layout with its ad view hidden and fills it from the
 * settings XML. Its action bar shows a custom title with the settings text and the app icon. The
 * home arrow closes the screen.
 */
package com.miretor.callrecorder.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.miretor.callrecorder.R;

/**
 * Settings: language, auto cloud, and the ways into the Dropbox and Google Drive screens.
 */
public class SettingsController extends SherlockPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the preferences are added, so they are placed in this layout instead of the
        // default one.
        setContentView(R.layout.ads_layout);
        addPreferencesFromResource(R.xml.settings);
        // This screen loads no ad.
        findViewById(R.id.adView).setVisibility(View.GONE);
        ActionBar bar = getSupportActionBar();
        bar.setCustomView(R.layout.setting_actionbar);
        bar.setDisplayShowTitleEnabled(false);
        ((TextView) bar.getCustomView().findViewById(R.id.textView)).setText(R.string.settings);
        bar.setIcon(getResources().getDrawable(R.drawable.rec_icon));
        bar.setDisplayShowCustomEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Closes the screen; the item still goes on to the superclass, whose result is
            // returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
