/*
 * Shows the package manager's current default install location in three radio buttons and lets the
 * user change it. Reading runs "pm getInstallLocation" through cmdExec and keeps only the first
 * character of its output. Writing goes through SetInstallLocationTask, which runs "pm
 * setInstallLocation N" under su on a background thread, then reads the location again. If the
 * reread value differs, the radios are reset and a toast shows; otherwise a chosen external
 * location leads to an application settings dialog. Auto and internal ask for confirmation first,
 * in dialogs keyed by the location code, and cancelling them restores the radios to the reported
 * location.
 */
package com.leinardi.setinstalllocation.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.leinardi.setinstalllocation.R;
import com.leinardi.setinstalllocation.misc.Changelog;
import com.leinardi.setinstalllocation.utils.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

public class MainActivity extends Activity {

	/**
	 * Dialog ids must stay distinct from AUTO, INTERNAL and EXTERNAL, because those three values
	 * are also used as dialog ids.
	 */
	private static final int OPEN_APPLICATION_SETTINGS_DIALOG = 10;
	/**
	 * The values 0, 1 and 2 are the digits that pm reports and accepts for each location.
	 */
	private static final int AUTO = 0;
	private static final int INTERNAL = 1;
	private static final int EXTERNAL = 2;
	private static final int DONATE_DIALOG = 20;
	private RadioButton rbAuto;
	private RadioButton rbInternal;
	private RadioButton rbExternal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Show the changelog
		Changelog.show(this);

		rbAuto = findViewById(R.id.rb_auto);
		rbInternal = findViewById(R.id.rb_internal);
		rbExternal = findViewById(R.id.rb_external);
		findViewById(R.id.btn_set_install_location).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (rbAuto.isChecked())
							showDialog(AUTO);
						else if (rbInternal.isChecked())
							showDialog(INTERNAL);
						else
							new SetInstallLocationTask(EXTERNAL).execute();
					}
				});

		findViewById(R.id.btn_donate).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						showDialog(DONATE_DIALOG);
					}
				});

		int installLocation = getInstallLocation();
		// On -1 the radios keep their layout default and only the toast tells the user.
		if (installLocation != -1) {
			setRadioInstallLocation(installLocation);
		} else {
			Toast.makeText(MainActivity.this,
					"Unable to determine current install location",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Any other value, such as -1, checks no button and leaves the radios as they were.
	 */
	private void setRadioInstallLocation(int installLocation) {
		switch (installLocation) {
		case AUTO:
			rbAuto.setChecked(true);
			break;
		case INTERNAL:
			rbInternal.setChecked(true);
			break;
		case EXTERNAL:
			rbExternal.setChecked(true);
			break;
		}
	}

	/**
	 * Example: output "2\n" gives first char '2' and returns 2; empty output (command failed or
	 * printed nothing) or a first char outside '0' to '2' returns -1.
	 */
	private int getInstallLocation() {
		char[] installLocation = cmdExec("pm getInstallLocation")
				.toCharArray();
		if (installLocation.length == 0)
			return -1;
		switch (installLocation[0]) {
		case '0':
		case '1':
		case '2':
			return Integer.parseInt("" + installLocation[0]);
		default:
			return -1;
		}
	}

	/**
	 * Runs cmdLine directly, not through a shell, reads only standard output and appends '\n'
	 * after each line. On any exception it returns whatever was read so far, possibly "".
	 */
	public static String cmdExec(String cmdLine) {
		String output = "";
		Process process = null;
		BufferedReader input = null;
		try {
			process = Runtime.getRuntime().exec(cmdLine);

			input = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line;
			while ((line = input.readLine()) != null) {
				output += line + '\n';
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			// The reader is closed and the process released on errors too.
			try {
				if (input != null) {
					input.close();
				}
			} catch (Exception e) {
			}
			if (process != null) {
				process.destroy();
			}
		}
		return output;
	}

	/**
	 * Starts su, writes the command and then "exit" to its standard input, and blocks in waitFor
	 * until the root shell ends. Errors are swallowed, so callers learn the outcome only by
	 * querying the location again.
	 */
	public void runRoot(String command) {
		Process process = null;
		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command + " \n");
			// Without "exit" the su shell would keep waiting for input and waitFor would not
			// return.
			os.writeBytes("exit\n");
			os.flush();
			process.waitFor();
		} catch (Exception e) {
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				process.destroy();
			} catch (Exception e) {
				
			}
		}
	}

	/**
	 * Creazione delle finestre di dialogo
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are built once per id by showDialog and reused on later calls.
		Dialog dialog;
		switch (id) {
		case AUTO:
			dialog = new AlertDialog.Builder(MainActivity.this).setTitle(
					R.string.auto_title).setMessage(R.string.auto_message)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									new SetInstallLocationTask(AUTO)
											.execute();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The user has already checked the new radio before
									// confirming, so Cancel puts it back to the reported location.
									setRadioInstallLocation(getInstallLocation());
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						// Back or an outside touch dismisses without either button, so the radio
						// is restored here too.
						public void onCancel(DialogInterface dialog) {
							setRadioInstallLocation(getInstallLocation());
						}
					}).create();
			return dialog;
		case INTERNAL:
			dialog = new AlertDialog.Builder(MainActivity.this).setTitle(
					R.string.internal_title).setMessage(R.string.internal_message)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									new SetInstallLocationTask(INTERNAL)
											.execute();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									setRadioInstallLocation(getInstallLocation());
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							setRadioInstallLocation(getInstallLocation());
						}
					}).create();
			return dialog;
		case OPEN_APPLICATION_SETTINGS_DIALOG:
			dialog = new AlertDialog.Builder(MainActivity.this)
					.setTitle(R.string.app2sd_title)
					.setMessage(R.string.app2sd_message)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// Opens the system list of applications.
									Intent appOptionsIntent = new Intent(
											Settings.ACTION_APPLICATION_SETTINGS);
									startActivity(appOptionsIntent);
								}
							}).setNegativeButton(R.string.no, null).create();
			return dialog;
		case DONATE_DIALOG:
			dialog = new AlertDialog.Builder(MainActivity.this).setTitle(
					R.string.pref_donate).setMessage(R.string.donate_message)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									Utils.donate(MainActivity.this);
								}
							}).setNegativeButton(R.string.no, null).create();
			return dialog;
		default:
			return super.onCreateDialog(id);
		}

	}

	/**
	 * Creazione del menù
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Donate, preferences and exit are handled here; other ids fall through to the superclass.
		switch (item.getItemId()) {
		case R.id.menu_donate:
			showDialog(DONATE_DIALOG);
			return true;
		case R.id.menu_preferences:
			Intent intent = new Intent(this, ConfigActivity.class);
			startActivity(intent);
			return true;
		case R.id.menu_exit:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Applies one location code off the UI thread and checks the result on it.
	 */
	private class SetInstallLocationTask extends AsyncTask<Void, Void, Void> {

		int radioBtn;

		public SetInstallLocationTask(int radioBtn) {
			this.radioBtn = radioBtn;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs here because runRoot blocks in waitFor until su exits.
			runRoot("pm setInstallLocation " + radioBtn);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Example: asking for 2 while pm still reports 0 checks Auto again and shows the
			// failure toast.
			int installLocation = getInstallLocation();
			if (installLocation != radioBtn) {
				setRadioInstallLocation(installLocation);
				Toast.makeText(MainActivity.this,
						R.string.unable_to_change_install_location,
						Toast.LENGTH_LONG).show();
			} else if (installLocation == EXTERNAL) {
				showDialog(OPEN_APPLICATION_SETTINGS_DIALOG);
			}
			super.onPostExecute(result);
		}

	}

}
