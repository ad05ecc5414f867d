/*
 * Shared constants: preference key strings, a nine-entry color table parsed from hex strings, and
 * the external storage directory with a CSV file inside it, all set up once when the class loads.
 */
package com.leinardi.setinstalllocation.misc;

import android.graphics.Color;
import android.os.Environment;

import java.io.File;

public class Constants {

	// SHARED PREFERENCE KEYS
	public static final String PREF_APP_VERSION = "app.version";
	public static final String PREF_CHANGELOG = "changelog";
	public static final String PREF_EULA = "eula";
	public static final String PREF_EULA_ACCEPTED = "eula.accepted";
	public static final String APP_NAMESPACE = "http://schemas.android.com/apk/res/com.leinardi.librettouniversitario";

	// colori
	public static final int[] COLORS_ARRAY = {
	    Color.parseColor("#FF3333"),
	    Color.parseColor("#FF6633"),
	    Color.parseColor("#FF9933"),
	    Color.parseColor("#FFCC33"),
	    Color.parseColor("#FFFF33"),
	    Color.parseColor("#CCFF33"),
	    Color.parseColor("#99FF33"),
	    Color.parseColor("#66FF33"),
	    Color.parseColor("#33FF33")
	 };

	/**
	 * Read once at class load and not final, so a later change of storage state is not reflected
	 * unless reassigned.
	 */
	public static File SD_PATH = Environment.getExternalStorageDirectory();
	/**
	 * The forward reference works because CSV_FILENAME is a compile-time constant that is inlined;
	 * a non-constant initializer would read null here.
	 */
	public static File CSV_FILE = new File(SD_PATH, Constants.CSV_FILENAME);
	public static final String CSV_FILENAME = "Esami_LU.csv";

}
