/*
 * Checks the write and voice home-screen widgets end to end. tapWidget creates a widget through
 * the AppWidgetManager shadow, clicks its button and returns the started intent, from which the
 * widget's activity is built. The assertions cover the navigation URI, how the entered text is
 * tidied, resolving a favourite's name, the six-slot last_info history and whether MainActivity is
 * also started. Preferences and favourites are stored before the widget is tapped.
 */
package com.seltevo.wid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;

import com.seltevo.DatabaseHandler;
import com.seltevo.MainActivity;
import com.seltevo.R;
import com.seltevo.Tiedot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Puts the widget on the home screen, taps its button and gives back the intent it started. */
	private Intent tapWidget(Class<? extends AppWidgetProvider> provider, int layout, int button) {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int id = shadowOf(manager).createWidget(provider, layout);
		// The click fires the widget's PendingIntent; idling lets the activity start be recorded.
		shadowOf(manager).getViewFor(id).findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	/** Opens the write widget's dialog, types the text and presses OK. */
	private FastnavAppWidgetActivityWrite write(String text) {
		Intent opened = tapWidget(FastnavAppWidgetProviderWrite.class, R.layout.widget_navigate_write, R.id.navigate_write);
		FastnavAppWidgetActivityWrite activity =
				Robolectric.buildActivity(FastnavAppWidgetActivityWrite.class, opened).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.write_address), shadowOf(dialog).getTitle().toString());
		// Appending to the field's Editable types as a keyboard would.
		activity.input_text.getText().append(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK finishes the activity in every case used here, an empty address included.
		assertTrue(activity.isFinishing());
		return activity;
	}

	@Test
	public void writeWidgetNavigatesToTheTypedAddress() {
		MainActivity.putPref("nav_mode", "w", app);
		for (int i = 1; i <= 6; i++) {
			MainActivity.putPref("last_info_" + i, "Street " + i, app);
		}
		// Extra spaces are dropped and each word is capitalised: "  elm   road" becomes "Elm
		// Road".
		FastnavAppWidgetActivityWrite activity = write("  elm   road");

		// the last started comes first: the navigation over MainActivity
		assertEquals("google.navigation:q=Elm%20Road&mode=w", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The new address takes last_info_1 and each older one moves down a slot: Street 1 goes to
		// 2, and Street 5 to 6.
		assertEquals("Elm Road", MainActivity.getPref("last_info_1", app));
		assertEquals("Street 1", MainActivity.getPref("last_info_2", app));
		assertEquals("Street 5", MainActivity.getPref("last_info_6", app));
	}

	@Test
	public void writeWidgetResolvesAFavouriteAndLeavesTheAppClosed() {
		MainActivity.putPref("widget_return", "1", app);
		MainActivity.putPref("nav_mode", "b", app);
		new DatabaseHandler(app).addTiedot(new Tiedot("Work", "Elm Road 1"));
		// Typed in lower case, yet resolved to the favourite stored as "Work": the history and the
		// URI get its address, not the typed text.
		FastnavAppWidgetActivityWrite activity = write("work");

		assertEquals("Elm Road 1", MainActivity.getPref("last_info_1", app));
		Intent navigation = shadowOf(activity).getNextStartedActivity();
		assertEquals("google.navigation:q=Elm%20Road%201&mode=b", navigation.getDataString());
		// With widget_return "1" nothing follows the navigation, so MainActivity is not started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void writeWidgetRefusesAnEmptyAddress() {
		FastnavAppWidgetActivityWrite activity = write("");
		assertEquals(app.getString(R.string.address_missing), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// An empty entry leaves the history untouched.
		assertNull(MainActivity.getPref("last_info_1", app));
	}

	@Test
	public void voiceWidgetNavigatesToTheFirstRecognizedAddress() throws Exception {
		MainActivity.putPref("nav_mode", "d", app);
		MainActivity.putPref("last_info_1", "Oak Street 2", app);
		Intent listen = tapWidget(FastnavAppWidgetProviderVoice.class, R.layout.widget_navigate_voice, R.id.navigate_voice);
		// The voice widget goes straight to speech recognition, with listenprompt as its prompt.
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
		assertEquals(app.getString(R.string.listenprompt), listen.getStringExtra(RecognizerIntent.EXTRA_PROMPT));

		// the recognizer's part: its results go to the PendingIntent that it was given
		Intent results = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("main street", "maine street")));
		PendingIntent reply = listen.getParcelableExtra(RecognizerIntent.EXTRA_RESULTS_PENDINGINTENT);
		// Sending with a fill-in intent adds its extras to the PendingIntent's own, which is how
		// the results reach the activity started next.
		reply.send(app, 0, results);
		Intent opened = shadowOf(app).getNextStartedActivity();
		FastnavAppWidgetActivityVoice activity =
				Robolectric.buildActivity(FastnavAppWidgetActivityVoice.class, opened).setup().get();

		// Only the first result, "main street", is used, capitalised; "Oak Street 2" moves to the
		// second slot.
		assertEquals("Main Street", MainActivity.getPref("last_info_1", app));
		assertEquals("Oak Street 2", MainActivity.getPref("last_info_2", app));
		assertEquals("google.navigation:q=Main%20Street&mode=d", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
