/*
 * Opens DONATE_URL through an ACTION_VIEW intent, which ScreensTest checks from both the donate
 * button and the menu.
 */
package com.leinardi.setinstalllocation.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Utils {

	public static final String DONATE_URL = "https://www.paypal.com/donate";

	/**
	 * Opens the donation page in the browser.
	 */
	public static void donate(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DONATE_URL)));
	}
}
