/*
 * Drives MainActivity under Robolectric and checks the four tabs, the saved travel mode, the Home
 * screen's recent addresses and address field, the favourites menu and the About choice, mostly by
 * what they start or store. The helpers select tabs, tap list rows and choose from the dialog that
 * opens, rebuild the shown fragment's view, and read the navigation URI from the next started
 * activity. After each action the main looper is idled so that posted work such as dialogs and
 * fragment commits runs before the assertions. MainActivity.db is set in onCreate, so start() must
 * run before a test uses it.
 */
package com.seltevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity activity;

	private void start() {
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	private void pick(int tab) {
		ActionBar bar = activity.getActionBar();
		bar.selectTab(bar.getTabAt(tab));
		// selectTab only queues the fragment change; idling the main looper runs it so the new
		// screen's views can be found.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TextView cell(ListView list, int row, int id) {
		// getChildAt counts visible children, so row matches the list position only while the list
		// is not scrolled.
		return (TextView) list.getChildAt(row).findViewById(id);
	}

	/** Taps a row and chooses the item at this place in the menu that the tap opens. */
	private void choose(ListView list, int row, int item) {
		list.performItemClick(list.getChildAt(row), row, row);
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog the tap opened is the latest one; clickOnItem picks its item by index.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Has the shown screen build its view again, as detaching and attaching it does. */
	private void rebuild() {
		Fragment shown = activity.getFragmentManager().findFragmentById(R.id.container);
		// Detaching and attaching the same fragment makes it build its view again without a new
		// instance, so what survives comes from stored data.
		activity.getFragmentManager().beginTransaction().detach(shown).commitNow();
		activity.getFragmentManager().beginTransaction().attach(shown).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String navigation() {
		// Each call removes the intent it returns, so the next call sees an earlier start or null.
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void opensOnHomeAndShowsEachPickedScreen() {
		start();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
		// Added after start but before pick(1), so the count of 1 shows the favourites are read
		// when that screen is picked.
		MainActivity.db.addTiedot(new Tiedot("Work", "Elm Road 1"));

		pick(1);
		ListView favourites = (ListView) activity.findViewById(R.id.listView1);
		assertEquals(1, favourites.getCount());
		assertEquals("Work", cell(favourites, 0, android.R.id.text1).getText().toString());

		pick(2);
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof ContactsFragment);
		pick(3);
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof AboutFragment);
		pick(0);
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
	}

	@Test
	public void pickedTravelModeIsSavedAndNavigatedWith() {
		start();
		// Nothing was stored before start, so this is the default written in onCreate.
		assertEquals("d", MainActivity.getPref("nav_mode", app));
		shadowOf(activity).clickMenuItem(R.id.mode_walking);
		assertEquals("w", MainActivity.getPref("nav_mode", app));

		((EditText) activity.findViewById(R.id.editText1)).setText("Elm Road 1");
		activity.findViewById(R.id.button).performClick();
		// Spaces in the address come out as %20, and the mode letter is the one just picked.
		assertEquals("google.navigation:q=Elm%20Road%201&mode=w", navigation());
	}

	@Test
	public void homeListsRecentAddressesToNavigateOrKeep() {
		MainActivity.putPref("last_info_1", "Elm Road 1", app);
		MainActivity.putPref("last_info_2", "Oak Street 2", app);
		start();
		ListView recent = (ListView) activity.findViewById(R.id.listview);
		assertEquals(2, recent.getCount());
		// Row 1 holds last_info_2: the list follows the number in the key.
		assertEquals("Oak Street 2", cell(recent, 1, android.R.id.text1).getText().toString());

		choose(recent, 1, 0);
		assertEquals("google.navigation:q=Oak%20Street%202&mode=d", navigation());

		// Item 1 of a recent row's menu adds it as a favourite with the address as both name and
		// address, as the lookup by "Elm Road 1" shows.
		choose(recent, 0, 1);
		assertEquals(app.getString(R.string.added_to_fav), ShadowToast.getTextOfLatestToast());
		assertEquals("Elm Road 1", MainActivity.db.getTiedot_suosikki("Elm Road 1"));

		rebuild();
		// Keeping a favourite leaves the recent list at two rows.
		assertEquals(2, ((ListView) activity.findViewById(R.id.listview)).getCount());
	}

	@Test
	public void homeFieldRefusesAnEmptyAddress() {
		start();
		activity.findViewById(R.id.button).performClick();
		assertEquals(app.getString(R.string.address_missing), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void favouritesAreNavigatedRenamedAndDeleted() {
		start();
		MainActivity.db.addTiedot(new Tiedot("Work", "Elm Road 1"));
		MainActivity.db.addTiedot(new Tiedot("Gym", "Oak Street 2"));
		pick(1);
		ListView favourites = (ListView) activity.findViewById(R.id.listView1);
		// The later-added "Gym" is in row 0, so this list shows the newest favourite first, unlike
		// getAllTiedot.
		assertEquals("Gym", cell(favourites, 0, android.R.id.text1).getText().toString());
		assertEquals("Elm Road 1", cell(favourites, 1, android.R.id.text2).getText().toString());

		choose(favourites, 0, 0);
		assertEquals("google.navigation:q=Oak%20Street%202&mode=d", navigation());

		choose(favourites, 1, 1);
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		// typed as a keyboard types: into the field's own text
		((EditText) shadowOf(rename).getView()).getText().append("Office");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Elm Road 1", MainActivity.db.getTiedot_suosikki("Office"));
		// The rename changed the existing row rather than adding one.
		assertNull(MainActivity.db.getTiedot_suosikki("Work"));
		assertEquals("Office", cell(favourites, 1, android.R.id.text1).getText().toString());

		// Row 0 is still "Gym"; deleting it shrinks both the table and the shown list without a
		// rebuild.
		choose(favourites, 0, 2);
		List<Tiedot> left = MainActivity.db.getAllTiedot();
		assertEquals(1, left.size());
		assertEquals("Office", left.get(0).getName());
		assertEquals(1, favourites.getCount());

		rebuild();
		favourites = (ListView) activity.findViewById(R.id.listView1);
		assertEquals(1, favourites.getCount());
		assertEquals("Office", cell(favourites, 0, android.R.id.text1).getText().toString());
	}

	@Test
	public void aboutChoiceIsSavedRestoredAndClosesTheAppOnNavigation() {
		start();
		pick(3);
		RadioGroup group = (RadioGroup) activity.findViewById(R.id.radioGroup1);
		assertEquals(R.id.radio0, group.getCheckedRadioButtonId());
		// Opening About already stored "0", before any button was checked.
		assertEquals("0", MainActivity.getPref("widget_return", app));
		group.check(R.id.radio1);
		assertEquals("1", MainActivity.getPref("widget_return", app));

		pick(0);
		// Picking the tab again makes a new AboutFragment, so radio1 must come back from the
		// stored preference.
		pick(3);
		assertEquals(R.id.radio1, ((RadioGroup) activity.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());

		pick(0);
		((EditText) activity.findViewById(R.id.editText1)).setText("Elm Road 1");
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.button).performClick();
		assertEquals("google.navigation:q=Elm%20Road%201&mode=d", navigation());
		// With widget_return "1", navigating from Home also finishes MainActivity.
		assertTrue(activity.isFinishing());
	}
}
