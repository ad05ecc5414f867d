package com.leinardi.setinstalllocation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a launcher does and prints what the screen shows. -Dpress=a,b,... presses, in
 * turn, the views (or the menu items) with that id name or text, printing the screen after each.
 * Run with: mvn -q test -Dtest=StartApp [-Dpress=...]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private final PausedExecutorService background = new PausedExecutorService();
	private Activity activity;

	@Test
	public void start() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(background);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		start(launcher);
		String press = System.getProperty("press", "");
		for (String name : press.isEmpty() ? new String[0] : press.split(",")) {
			System.out.println("> press " + name);
			press(name);
			settle();
		}
	}

	/** Starts the activity the intent resolves to, or prints the intent when none does. */
	private void start(Intent intent) throws Exception {
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(intent, 0);
		if (found.isEmpty()) {
			System.out.println("(starts " + intent + ")");
			return;
		}
		ActivityInfo info = found.get(0).activityInfo;
		activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
		settle();
	}

	/** Runs the background work, follows the activities started, then prints the screen. */
	private void settle() throws Exception {
		// A dialog's button posts its click, so the task it starts is queued only once the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			start(next);
			return;
		}
		System.out.println(activity.isFinishing() ? "(" + activity.getLocalClassName() + " finished)"
				: "[" + activity.getLocalClassName() + "]");
		if (!activity.isFinishing())
			print(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("[dialog]");
			print(dialog.getWindow().getDecorView());
		}
		if (ShadowToast.getLatestToast() != null)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	private void press(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), name)
				: find(activity.getWindow().getDecorView(), name);
		if (view != null) {
			// A preference is a row of a list: the row takes the click.
			while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView))
				view = (View) view.getParent();
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
			} else
				view.performClick();
			return;
		}
		activity.openOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; menu != null && i < menu.size(); i++)
			if (name.equals(String.valueOf(menu.getItem(i).getTitle()))) {
				activity.onOptionsItemSelected(menu.getItem(i));
				return;
			}
		System.out.println("(nothing to press named " + name + ")");
	}

	private View find(View view, String name) {
		if (view.isShown() && (name.equals(idName(view))
				|| view instanceof TextView && name.equals(((TextView) view).getText().toString())))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), name);
			if (found != null)
				return found;
		}
		return null;
	}

	private void print(View view) {
		if (!view.isShown())
			return;
		String id = idName(view);
		String shows = "";
		if (view instanceof CompoundButton)
			shows += ((CompoundButton) view).isChecked() ? " [x]" : " [ ]";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			shows += " \"" + ((TextView) view).getText() + "\"" + (view.isEnabled() ? "" : " (disabled)");
		if (view instanceof WebView)
			shows += " loads " + shadowOf((WebView) view).getLastLoadedUrl();
		if (!(id + shows).isEmpty())
			System.out.println("  " + (id + shows).trim());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			print(((ViewGroup) view).getChildAt(i));
	}

	/** The id's name for the app's own ids, nothing for the system's or none. */
	private String idName(View view) {
		if (view.getId() == View.NO_ID || (view.getId() >>> 24) != 0x7f)
			return "";
		return view.getResources().getResourceEntryName(view.getId());
	}
}
