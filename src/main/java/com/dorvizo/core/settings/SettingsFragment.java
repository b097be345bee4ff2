/*
 * Loads the preference hierarchy from XML and then hands the screen to SettingsHelper, which
 * attaches listeners by preference key.
 */
package com.dorvizo.core.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.dorvizo.R;

@SuppressLint("NewApi")
public class SettingsFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// Must come after addPreferencesFromResource, because binding looks up preferences by key
		// on the loaded screen.
		SettingsHelper.bindPreferences(getActivity(), getPreferenceScreen());
	}

}
