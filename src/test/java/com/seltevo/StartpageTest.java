/*
 * Runs Startpage under Robolectric with the ContactsProvider class registered under
 * ContactsContract's authority and holding two contacts with three postal rows. Without the Maps
 * package, Startpage offers its Play link and finishes. With the package present, it asks for
 * READ_CONTACTS, copies the contacts' streets into DatabaseHandler's address table and then starts
 * MainActivity. The import ends asynchronously, so waitForMainActivity polls isFinishing before
 * reading the started intent.
 */
package com.seltevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import contacts.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class StartpageTest {

	private static final String MAPS = "com.google.android.apps.maps";
	private final android.app.Application app = RuntimeEnvironment.getApplication();

	@Before
	public void addContacts() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		addContact(1, "Anna", "Elm Road 1", "Oak Street 2");
		// The cast makes the varargs a one-element array holding null, so Bob gets one postal row
		// with no street; an uncast null would pass a null array and the loop would throw.
		addContact(2, "Bob", (String) null);
	}

	private void addContact(int id, String name, String... streets) {
		ContentValues contact = new ContentValues();
		contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		contact.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, 0);
		// The provider numbers rows from 1 in insertion order, so Anna becomes contact 1 and Bob
		// 2, matching the ids given to their postal rows.
		app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
		for (String street : streets) {
			ContentValues postal = new ContentValues();
			postal.put(StructuredPostal.CONTACT_ID, id);
			postal.put(StructuredPostal.STREET, street);
			app.getContentResolver().insert(StructuredPostal.CONTENT_URI, postal);
		}
	}

	private void installMaps() {
		PackageInfo maps = new PackageInfo();
		maps.packageName = MAPS;
		shadowOf(app.getPackageManager()).installPackage(maps);
	}

	/** Launches Startpage with the permission granted and waits for its import to open MainActivity. */
	private Intent launchAndImport() {
		Startpage startpage = Robolectric.setupActivity(Startpage.class);
		return waitForMainActivity(startpage);
	}

	private Intent waitForMainActivity(Activity startpage) {
		// Up to 10000 ms, checking every 20 ms.
		long end = SystemClock.uptimeMillis() + 10000;
		while (!startpage.isFinishing() && SystemClock.uptimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("the import finished", startpage.isFinishing());
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void withoutMapsOffersItsInstall() {
		Startpage startpage = Robolectric.setupActivity(Startpage.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Not cancelable, so the back key does not dismiss it.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("Please install Google Maps", shadowOf(dialog).getMessage().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=" + MAPS, shadowOf(startpage).getNextStartedActivity().getDataString());
		assertTrue(startpage.isFinishing());
	}

	@Test
	public void importsStreetsOnceWhenContactsArePermitted() {
		installMaps();
		Startpage startpage = Robolectric.setupActivity(Startpage.class);
		String[] asked = shadowOf(startpage).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.READ_CONTACTS, asked[0]);

		// The permission answer is delivered by calling the callback directly, with a denial.
		startpage.onRequestPermissionsResult(100, asked, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("Until you grant the permission, we canot use addressbook", ShadowToast.getTextOfLatestToast());
		assertTrue(new DatabaseHandler(app).getAllAddress().isEmpty());
		// the main screen opens without the addresses
		assertEquals(MainActivity.class.getName(), shadowOf(startpage).getNextStartedActivity().getComponent().getClassName());
		assertTrue(startpage.isFinishing());

		startpage = Robolectric.setupActivity(Startpage.class);
		// Granted in the shadow first, so a permission check made during the callback also
		// succeeds.
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		startpage.onRequestPermissionsResult(100, asked, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(MainActivity.class.getName(), waitForMainActivity(startpage).getComponent().getClassName());
		// Three rows: Anna's two streets and Bob's row with a null street.
		assertEquals(3, new DatabaseHandler(app).getAllAddress().size());

		// A second import adds nothing: rows already stored, Bob's null street included, are
		// skipped.
		launchAndImport();
		List<Tiedot> rows = new DatabaseHandler(app).getAllAddress();
		assertEquals(3, rows.size());
		// Rows come back in insertion order: row 1 is Anna's second street, and row 2 is Bob's,
		// with contact id 2.
		assertEquals("Anna", rows.get(1).getName());
		assertEquals("Oak Street 2", rows.get(1).getAddress());
		assertEquals(2, rows.get(2).getID());
	}

	@Test
	public void contactsScreenNavigatesToTappedStreet() {
		installMaps();
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		Intent main = launchAndImport();
		// MainActivity is built from the intent Startpage started after the import.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		activity.getActionBar().selectTab(activity.getActionBar().getTabAt(2));
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = (ListView) activity.findViewById(R.id.listView2);
		TextView street = (TextView) list.getChildAt(1).findViewById(android.R.id.text2);
		assertEquals("Oak Street 2", street.getText().toString());
		// A tap on a contact row navigates at once, with no menu as on Home and Favorites.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("google.navigation:q=Oak%20Street%202&mode=d",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
