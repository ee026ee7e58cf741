package com.garrivo.project.talktoghost;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen that the scanner's menu button opens.
 */
public class MenuActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only shows menu_layout; the test expects its first view to read app_name.
		setContentView(R.layout.menu_layout);
	}
}
