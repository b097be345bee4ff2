/*
 * Shows the settings screen full screen and passes every activity result to SettingsHelper.
 * SettingsHelper uses those results to run the pick, crop and save chain for the background image.
 */
package com.dorvizo.core.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

public class DorviZoPreferencesActivity extends FragmentActivity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Called after super so the picker and crop request codes 0 and 1 reach SettingsHelper,
		// which continues the chain from here.
		SettingsHelper.handleActivityResult(this, requestCode, resultCode, data);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The preference screen uses the framework fragment manager because SettingsFragment is a
        // framework PreferenceFragment. Its dialogs use this activity's support fragment manager.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
	}
	
}
