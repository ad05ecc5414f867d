/*
 * Drives MainActivity's install-location screen from start to result. Each test seeds a location
 * number in a file, starts the app through ScreensTest.startMain and picks a radio button. It
 * answers any dialog and lets the background task finish, then checks the file and which button is
 * checked. AsyncTask work waits in a paused executor, so the test decides when it runs. The main
 * looper is idled after clicks so posted handlers and dialogs have taken effect.
 */
package com.leinardi.setinstalllocation;

import static com.leinardi.setinstalllocation.ScreensTest.latestDialog;
import static com.leinardi.setinstalllocation.ScreensTest.press;
import static com.leinardi.setinstalllocation.ScreensTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.RadioButton;

import com.leinardi.setinstalllocation.ui.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Runs against the pm and su stand-ins in stubs/, which the build puts on the PATH. */
@RunWith(RobolectricTestRunner.class)
public class InstallLocationTest {

	/**
	 * Holds the location number as text; startWith writes it and stored() reads it back.
	 */
	private final File location = new File(System.getenv("PM_INSTALL_LOCATION_FILE"));
	/**
	 * While this file exists, the root request fails, as refusedRootKeepsTheLocation checks by
	 * creating it.
	 */
	private final File refusal = new File(System.getenv("SU_REFUSE_FILE"));
	private final PausedExecutorService background = new PausedExecutorService();

	@Before
	public void reset() {
		// Both files are removed so no test sees another's location or refusal; deleting a missing
		// file just returns false.
		location.delete();
		refusal.delete();
		// Tasks are queued on background instead of running, so nothing completes until finishTask
		// calls runAll.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	private MainActivity startWith(String stored) throws Exception {
		// Written before startup because the screen reads the current location while starting;
		// storedLocationIsChecked expects "1" to check rb_internal.
		Files.writeString(location.toPath(), stored);
		return startMain();
	}

	private boolean checked(MainActivity main, int id) {
		return ((RadioButton) main.findViewById(id)).isChecked();
	}

	/** Picks a radio button and presses "Set install location". */
	private void set(MainActivity main, int id) {
		main.findViewById(id).performClick();
		main.findViewById(R.id.btn_set_install_location).performClick();
		// Idling lets a confirmation dialog appear before the caller presses one of its buttons.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets SetInstallLocationTask run and report back. */
	private void finishTask() {
		// runAll runs the queued background work; the following idle delivers its posted result to
		// the screen on the main thread.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String stored() throws Exception {
		// trim keeps a trailing newline in the file from breaking the string comparisons.
		return Files.readString(location.toPath()).trim();
	}

	@Test
	public void storedLocationIsChecked() throws Exception {
		assertTrue(checked(startWith("1"), R.id.rb_internal));
	}

	@Test
	public void unknownLocationShowsAToast() throws Exception {
		MainActivity main = startWith("7");
		assertEquals("Unable to determine current install location", ShadowToast.getTextOfLatestToast());
		// With an unknown value such as "7", none of the three buttons is checked.
		assertFalse(checked(main, R.id.rb_auto) || checked(main, R.id.rb_internal) || checked(main, R.id.rb_external));
	}

	@Test
	public void autoAndInternalAskFirst() throws Exception {
		MainActivity main = startWith("2");
		set(main, R.id.rb_auto);
		// Auto asks first; only the positive answer starts the task, after which the file holds
		// "0".
		press(AlertDialog.BUTTON_POSITIVE);
		finishTask();
		assertEquals("0", stored());
		assertTrue(checked(main, R.id.rb_auto));

		set(main, R.id.rb_internal);
		// A negative answer puts the check back on the previous button, auto.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(checked(main, R.id.rb_auto));
		set(main, R.id.rb_internal);
		// Cancelling the dialog also reverts the selection, and since no task ran the file still
		// holds "0".
		latestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(checked(main, R.id.rb_auto));
		assertEquals("0", stored());
	}

	@Test
	public void externalIsSetAtOnceAndOffersTheApplicationSettings() throws Exception {
		MainActivity main = startWith("0");
		set(main, R.id.rb_external);
		// External runs the task without asking first.
		finishTask();
		assertEquals("2", stored());
		assertTrue(checked(main, R.id.rb_external));
		// After the change a dialog offers the application settings, reached through its positive
		// button.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("android.settings.APPLICATION_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void refusedRootKeepsTheLocation() throws Exception {
		MainActivity main = startWith("1");
		refusal.createNewFile();
		set(main, R.id.rb_external);
		finishTask();
		// The refused change leaves "1" in the file, keeps rb_internal checked and shows the
		// failure toast.
		assertEquals("1", stored());
		assertTrue(checked(main, R.id.rb_internal));
		assertEquals(main.getString(R.string.unable_to_change_install_location), ShadowToast.getTextOfLatestToast());
	}
}
