/*
 * Preference screen inflated from the preferences XML resource; ScreensTest clicks its first row
 * to show the startup screen again.
 */
package com.leinardi.setinstalllocation.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.leinardi.setinstalllocation.R;

public class ConfigActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
