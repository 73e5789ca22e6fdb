package com.seltevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity = Robolectric.setupActivity(MainActivity.class);

	private void pick(int tab) {
		ActionBar bar = activity.getActionBar();
		bar.selectTab(bar.getTabAt(tab));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensOnHomeAndShowsEachPickedScreen() {
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
		MainActivity.db.addTiedot(new Tiedot("Work", "Elm Road 1"));

		pick(1);
		ListView favourites = (ListView) activity.findViewById(R.id.listView1);
		assertEquals(1, favourites.getCount());
		TextView row = (TextView) favourites.getChildAt(0).findViewById(android.R.id.text1);
		assertEquals("Work", row.getText().toString());

		pick(2);
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof ContactsFragment);
		pick(3);
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof AboutFragment);
		pick(0);
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
	}
}
