/*
 * Shows the app's four screens as action-bar tabs, putting a new fragment into R.id.container
 * whenever a tab is selected, and stores the chosen travel mode as a preference. The static db is
 * created in onCreate and stays null until this activity has been created once; isActivityRunning
 * tracks the span between onStart and onStop. Preferences go through
 * FastnavAppWidgetActivityWrite's helpers, so the widgets read the same values.
 */
package com.seltevo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.seltevo.wid.FastnavAppWidgetActivityWrite;

/**
 * The main screen: Home, Favorites, Contacts and About as action bar tabs, and the travel mode in
 * the options menu.
 */
public class MainActivity extends Activity implements ActionBar.TabListener {

	public static DatabaseHandler db;
	public static boolean isActivityRunning = false;

	public static String getPref(String key, Context context) {
		return FastnavAppWidgetActivityWrite.getPref(key, context);
	}

	public static void putPref(String key, String value, Context context) {
		FastnavAppWidgetActivityWrite.putPref(key, value, context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = new DatabaseHandler(this);
		// Driving until the user picks another mode.
		if (getPref("nav_mode", this) == null) {
			// Written only when nothing is stored, so a mode picked earlier survives restarts.
			putPref("nav_mode", "d", this);
		}
		setContentView(R.layout.activity_main);

		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// The order here fixes the tab positions 0 to 3 that onTabSelected switches on.
		int[] titles = {R.string.home, R.string.favorites, R.string.contacts, R.string.about};
		for (int title : titles) {
			actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		isActivityRunning = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isActivityRunning = false;
	}

	/**
	 * Each pick shows a new instance of its screen.
	 */
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		Fragment fragment;
		switch (tab.getPosition()) {
		case 1:
			fragment = new FavoritesFragment();
			break;
		case 2:
			fragment = new ContactsFragment();
			break;
		case 3:
			fragment = new AboutFragment();
			break;
		// Position 0, and any other, shows Home; adding the first tab selects it, which is how
		// Home appears at start.
		default:
			fragment = new HomeFragment();
		}
		// The framework commits this transaction during the tab switch, so no commit is called
		// here.
		ft.replace(R.id.container, fragment);
	}

	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The stored letter becomes the mode parameter of the navigation URI, as mode=w in the
		// tests.
		case R.id.mode_driving:
			putPref("nav_mode", "d", this);
			return true;
		case R.id.mode_walking:
			putPref("nav_mode", "w", this);
			return true;
		case R.id.mode_bicycling:
			putPref("nav_mode", "b", this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
