package com.leinardi.setinstalllocation.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.leinardi.setinstalllocation.R;

public class USBDebuggingActivity extends Activity {

	private SharedPreferences mPrefs;
	private static final int USB_DEBUGGING_DIALOG = 10;
	private Button btnNext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usb_debugging);

		// Get an instance of the SharedPreferences for this app's default
		// SharedPreferences file
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		btnNext = findViewById(R.id.btn_next);
		btnNext.setEnabled(false);
		
		// Defaults to true, so the screen shows until the user turns it off. After
		// startMainActivity the rest of onCreate still runs, but this activity is already
		// finishing.
		if (!mPrefs.getBoolean(getString(R.string.pref_show_at_startup_key),
				true)) {
			startMainActivity();
		} 
		
		findViewById(R.id.btn_enable).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						showDialog(USB_DEBUGGING_DIALOG);
					}
				});
		findViewById(R.id.btn_i_have_read_it).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						btnNext.setEnabled(true);
					}
				});
		findViewById(R.id.btn_next).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						startMainActivity();
					}
				});
		
		// Each toggle is saved at once; commit writes synchronously on the UI thread.
		CheckBox cb = findViewById(R.id.cb_shot_at_startup);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putBoolean(getString(R.string.pref_show_at_startup_key), isChecked);
				editor.commit();
			}
		});
	    
		    
	}

	/**
	 * finish removes this screen from the back stack, so Back from MainActivity does not return
	 * here.
	 */
	protected void startMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Creazione delle finestre di dialogo
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case USB_DEBUGGING_DIALOG:
			dialog = new AlertDialog.Builder(USBDebuggingActivity.this)
					.setTitle(R.string.usb_debugging)
					.setMessage(R.string.usb_debugging_message)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									Intent appOptionsIntent = new Intent(
											Settings.ACTION_APPLICATION_SETTINGS);
									startActivity(appOptionsIntent);
								}
							}).setNegativeButton(R.string.cancel, null).create();
			return dialog;
		default:
			return super.onCreateDialog(id);
		}

	}
}
