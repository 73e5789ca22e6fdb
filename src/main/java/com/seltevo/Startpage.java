/*
 * Locks the orientation, checks that Google Maps is installed, obtains the contacts permission and
 * copies contacts' street addresses into the local database before opening MainActivity. Without
 * Maps it shows only a non-cancelable dialog whose button opens the store page and finishes. With
 * Maps it goes fullscreen and calls check_permission, which requests READ_CONTACTS or runs
 * initialData; the permission callback re-enters check_permission on grant and opens MainActivity
 * directly on denial. initialData runs the import on a Timer thread, which onDestroy cancels.
 */
package com.seltevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class Startpage extends Activity {

	private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
	/**
	 * Milliseconds before the TimerTask runs; 1 starts the import almost at once, yet still on the
	 * Timer's own thread, off the UI thread.
	 */
	private static final long DELAY = 1;

	private Timer splashTimer;
	/**
	 * Set only after initialData creates and schedules splashTimer, so onDestroy never touches a
	 * timer that does not exist.
	 */
	private boolean scheduled = false;

	DatabaseHandler db;

	private boolean isTablet() {
		// Masks out the screen size bits: large and xlarge screens pass and get landscape, while
		// small and normal ones get portrait.
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	

	
	public boolean isGoogleMapsInstalled()
	{
	    try
	    {
	        // Throws NameNotFoundException when no package by this name is installed, which is
	        // turned into false.
	        getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
	        return true;
	    } 
	    catch(PackageManager.NameNotFoundException e)
	    {
	        return false;
	    }
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		if(!isTablet()){
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		if(!isGoogleMapsInstalled()){
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Please install Google Maps");
		builder.setCancelable(false);
		builder.setPositiveButton("Install",getGoogleMapsListener());
		builder.create().show();
			
		}else{
		
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.startpage);

		check_permission();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (scheduled) {
			if(isGoogleMapsInstalled()){
			splashTimer.cancel();
			splashTimer.purge();
			}
		}
	}


	private void check_permission() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

			this.requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
		} else {

			initialData();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {

			// Calling check_permission again now finds the permission granted and goes on to
			// initialData.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// Permission was granted
				check_permission();
			} else {
				// Permission denied: the main screen opens without the contacts' addresses
				Toast.makeText(this, "Until you grant the permission, we canot use addressbook", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}
		}
	}


	private void initialData() {

		db = new DatabaseHandler(this);

		// The address table is created only on a run where it is missing.
		if (!db.isTableExists("osoitteet")) {
			db.osoitetaulun_lisays();
		}

		splashTimer = new Timer();
		splashTimer.schedule(new TimerTask() {
			@Override
			public void run() {

				String[] projection = new String[] {

						// The names of the columns to return.
						ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts.HAS_PHONE_NUMBER};

				Cursor contacts = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, null, null, null);

				// Each contact's postal rows are queried by contact id, and each street is stored
				// only when db.Exists returns false for that id, name and street.
				if (contacts.getCount() > 0) {

					while (contacts.moveToNext()) {


						// Get the contact's ID
						String contactId = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts._ID));

						String contactName = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

						// Get all address details from this contact
						Cursor addressDetails = getContentResolver().query(
								ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?", new String[]{contactId}, null);

						// Loop over the detail records and extract the street
						while (addressDetails.moveToNext()) {
							String readableAddress = addressDetails.getString(addressDetails.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));

							if (!db.Exists(contactId, contactName, readableAddress)){
								db.addAddress(new Tiedot(Integer.parseInt(contactId), contactName, readableAddress));
							}
						}
						addressDetails.close();						
					}
				}
				contacts.close();
				// MainActivity starts and this activity finishes only after the whole import, so
				// the startpage layout stays up until it ends.
				startActivity(new Intent(Startpage.this,MainActivity.class));
				finish();
				
			}
		}, DELAY);
		scheduled = true;
	}
	
	public DialogInterface.OnClickListener getGoogleMapsListener()
	{
		return new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The market: URI opens the Maps listing in the store app; finishing here leaves
				// nothing behind the dialog.
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
				startActivity(marketIntent);
				finish();
			}
		};
	}
}
