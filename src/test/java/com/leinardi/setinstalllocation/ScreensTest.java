/*
 * Tests the app's screens under Robolectric and supplies the helpers InstallLocationTest imports.
 * start builds an activity through its whole setup, and startMain goes from the USB debugging
 * start screen to the main screen the way a user does. latestDialog and press drive the newest
 * dialog, and select goes through the real options menu. Clicks and dialogs are posted to the main
 * looper, so each helper idles it before checking or after acting.
 */
package com.leinardi.setinstalllocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.leinardi.setinstalllocation.ui.ConfigActivity;
import com.leinardi.setinstalllocation.ui.MainActivity;
import com.leinardi.setinstalllocation.ui.USBDebuggingActivity;
import com.leinardi.setinstalllocation.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	static <T extends Activity> T start(Class<T> type) {
		// setup takes the activity through create, start, resume and making it visible, so its
		// views and menu exist.
		return Robolectric.buildActivity(type).setup().get();
	}

	/** The start screen as the launcher opens it, passed on to the main screen as a user does. */
	static MainActivity startMain() {
		USBDebuggingActivity start = start(USBDebuggingActivity.class);
		// Next is disabled until I-have-read-it is clicked, so the order of these two clicks
		// matters.
		start.findViewById(R.id.btn_i_have_read_it).performClick();
		start.findViewById(R.id.btn_next).performClick();
		// Robolectric records the started intent instead of launching it, so MainActivity is built
		// here from that same intent.
		Intent next = shadowOf(start).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	static AlertDialog latestDialog() {
		// Idles first so a dialog posted by the last click already exists; getLatestDialog returns
		// null when no dialog was made.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void press(int button) {
		// Idles after the click because the button's handling is posted and has not yet run when
		// performClick returns.
		latestDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the real options menu, inflated from res/menu, and selects an item of it. */
	static void select(Activity activity, int item) {
		activity.openOptionsMenu();
		// The menu is created only once the looper has run, and the shadow then holds it for
		// findItem.
		shadowOf(Looper.getMainLooper()).idle();
		// Calls the activity's item handler directly with the item found in the created menu.
		activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(item));
	}

	@Test
	public void nextIsEnabledOnceReadAndOpensTheMainScreen() {
		USBDebuggingActivity start = start(USBDebuggingActivity.class);
		// Next stays disabled until the user confirms reading the text.
		assertFalse(start.findViewById(R.id.btn_next).isEnabled());
		start.findViewById(R.id.btn_i_have_read_it).performClick();
		start.findViewById(R.id.btn_next).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		// The start screen finishes itself after starting MainActivity.
		assertTrue(start.isFinishing());
	}

	@Test
	public void enableOpensTheApplicationSettings() {
		USBDebuggingActivity start = start(USBDebuggingActivity.class);
		start.findViewById(R.id.btn_enable).performClick();
		// Enable asks first; the positive answer starts the application settings action.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("android.settings.APPLICATION_SETTINGS", shadowOf(start).getNextStartedActivity().getAction());
	}

	@Test
	public void showAtStartupIsStoredAndSetBackInThePreferences() {
		// Unticking cb_shot_at_startup stores false under pref_show_at_startup_key; the read
		// defaults to true, so false shows the value was written.
		start(USBDebuggingActivity.class).findViewById(R.id.cb_shot_at_startup).performClick();
		String key = RuntimeEnvironment.getApplication().getString(R.string.pref_show_at_startup_key);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean(key, true));
		// With the preference false, the start screen opens MainActivity at once and finishes.
		USBDebuggingActivity skipped = start(USBDebuggingActivity.class);
		assertEquals(MainActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
		assertTrue(skipped.isFinishing());

		ListView list = start(ConfigActivity.class).getListView();
		// Clicking the first preference row turns the option back on, so the next start screen
		// stays open and starts nothing.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		USBDebuggingActivity shown = start(USBDebuggingActivity.class);
		assertNull(shadowOf(shown).getNextStartedActivity());
		assertFalse(shown.isFinishing());
	}

	@Test
	public void changelogShowsOncePerVersion() throws Exception {
		startMain();
		// No version is stored yet, so the first start shows the changelog.
		AlertDialog changelog = latestDialog();
		assertTrue(changelog.isShowing());
		String url = shadowOf((WebView) changelog.findViewById(R.id.wv_dialog)).getLastLoadedUrl();
		assertEquals("file:///android_asset/changelog.html", url);
		// Opening the asset throws if changelog.html is missing, which proves the loaded URL
		// points to a real file.
		RuntimeEnvironment.getApplication().getAssets().open("changelog.html").close();
		startMain();
		// The second start finds the version already stored, so the total of shown dialogs stays
		// at one.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void donateButtonAndMenuOpenTheDonationPage() {
		MainActivity main = startMain();
		main.findViewById(R.id.btn_donate).performClick();
		// Donate asks first; the positive answer opens DONATE_URL with ACTION_VIEW.
		press(AlertDialog.BUTTON_POSITIVE);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(Utils.DONATE_URL, page.getDataString());

		// The menu item goes through the same confirmation and opens the same URL.
		select(main, R.id.menu_donate);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Utils.DONATE_URL, shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void menuOpensPreferencesAndExits() {
		MainActivity main = startMain();
		select(main, R.id.menu_preferences);
		assertEquals(ConfigActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Exit finishes the main screen.
		select(main, R.id.menu_exit);
		assertTrue(main.isFinishing());
	}
}
