/*
 * Shows the changelog dialog at most once per app version name. It reads the installed versionName
 * and compares it with the one kept in the default shared preferences under PREF_APP_VERSION. It
 * stores the new name after showing, so the next call with the same version returns early.
 */
package com.leinardi.setinstalllocation.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import com.leinardi.setinstalllocation.R;

public class Changelog {

	private static final String TAG = "Changelog";

	/**
	 * Shows the changelog once for each version: on the first start and after an update.
	 */
	public static void show(Activity activity) {
		String version;
		try {
			version = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			// Without a version there is nothing to compare against, so the method gives up and
			// shows nothing.
			Log.e(TAG, "Unable to read the version", e);
			return;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// On first start the stored value is null, so equals is false and the dialog shows.
		if (version.equals(prefs.getString(Constants.PREF_APP_VERSION, null)))
			return;

		View view = activity.getLayoutInflater().inflate(R.layout.dialog_webview, null);
		((WebView) view.findViewById(R.id.wv_dialog)).loadUrl("file:///android_asset/"
				+ activity.getString(R.string.changelog_filename));
		new AlertDialog.Builder(activity).setTitle(R.string.changelog_title)
				.setView(view).setPositiveButton(R.string.ok, null).show();
		// Written right after show(), which does not block, so the version counts as seen even if
		// the dialog is never dismissed.
		prefs.edit().putString(Constants.PREF_APP_VERSION, version).commit();
	}
}
