/*
 * Takes the first speech recognition match from the EXTRA_RESULTS list of its starting intent and
 * starts a google.navigation view intent for it. select title-cases the match and pushes an entry
 * onto a six-slot history in default shared preferences, with last_info_1 newest and last_info_6
 * oldest. navigate then swaps in the db.getTiedot_suosikki result when one exists. Both depend on
 * the static db that onCreate assigns first.
 */
package com.seltevo.wid;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;

import com.seltevo.DatabaseHandler;
import com.seltevo.MainActivity;
import com.seltevo.R;

import java.util.ArrayList;
import java.util.List;

public class FastnavAppWidgetActivityVoice extends Activity 
{
	/**
	 * Shared by all instances and replaced with a new handler in each onCreate.
	 */
	static DatabaseHandler db;

	public static String getPref(String key,Context application_context) 
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application_context);
	    return prefs.getString(key, null);
	}
	public static void putPref(String key, String data,Context application_context) 
	{  
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application_context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, data);
		editor.apply();
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_navigate_voice);
        db = new DatabaseHandler(this);
        // select reads the first element, so the results list must be present and non-empty.
        ArrayList<String> matches = getIntent().getExtras().getStringArrayList(RecognizerIntent.EXTRA_RESULTS);
        String address = select(matches);
        navigate(address);
   }
    
    /**
     * Capitalises only the first character of each space-separated word, leaves the rest as given,
     * and rejoins with single spaces: "  main  sT" becomes "Main ST".
     */
    public static String toTitleCase(String givenString) 
    {
        String[] arr = givenString.split(" ");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < arr.length; i++) 
        {
            // repeated or leading spaces give empty words
            if (arr[i].isEmpty()) continue;
            sb.append(Character.toUpperCase(arr[i].charAt(0))).append(arr[i].substring(1)).append(" ");
        }          
        return sb.toString().trim();
    }
       
    public String select(ArrayList<String> match)
    {
    	String valinta = toTitleCase(match.get(0));
    	// The history shifts from oldest to newest (5 to 6, then 4 to 5, down to 1 to 2), so each
    	// slot is copied before it is overwritten and slot 6's old value is dropped; e.g. 1='A',
    	// 2='B' become 2='A', 3='B'.
    	String lastInfo = getPref("last_info_5", getApplicationContext());
    	putPref("last_info_6", lastInfo ,getApplicationContext());
    	lastInfo = getPref("last_info_4", getApplicationContext());
    	putPref("last_info_5", lastInfo ,getApplicationContext());
    	lastInfo = getPref("last_info_3", getApplicationContext());
    	putPref("last_info_4", lastInfo ,getApplicationContext());
    	lastInfo = getPref("last_info_2", getApplicationContext());
    	putPref("last_info_3", lastInfo ,getApplicationContext());
    	lastInfo = getPref("last_info_1", getApplicationContext());
    	putPref("last_info_2", lastInfo ,getApplicationContext());
        String data = db.getTiedot_suosikki(valinta);
        
        // Slot 1 gets the stored value for a known favourite, otherwise the title-cased spoken
        // text, but the caller still receives the title-cased text.
        if (data != null)
        {
        	putPref("last_info_1", data ,getApplicationContext());
        }
        else
        {
    	putPref("last_info_1", valinta ,getApplicationContext());
        }
        return valinta;
    }
 	
	public void navigate(String address)
	{
		if (address != null) 
	    {
		  String data = db.getTiedot_suosikki(address);
		  if (data != null)
		   {
		  	  address = data;
		   }
		  Uri location = Uri.parse("google.navigation:q=" + Uri.encode(address) +"&mode=" + getPref("nav_mode", getApplicationContext()));
	      Intent navi = new Intent(Intent.ACTION_VIEW, location);
	      String widgetReturn = "0";
	      if(getPref("widget_return", getApplicationContext()) != null)
	      {
	      widgetReturn = getPref("widget_return", getApplicationContext());
	      }
    	  // A missing, "0" or empty widget_return starts MainActivity first when no running task
    	  // has it as base activity. Any other value pops its fragment back stack if
    	  // MainActivity's static flag is set.
    	  if (widgetReturn.equals("0") || widgetReturn.equals(""))
      	  {
    		  if(!isActivityRunning(MainActivity.class))
    		  {
    			  startActivity(new Intent(this, MainActivity.class));
    		  }
   	  	  	  startActivity(navi);
   	      	  finish();
      	  }
          else
          {
        if (MainActivity.isActivityRunning)
          {
    	  getFragmentManager().popBackStack();
          }
          startActivity(navi);
          finish();
          }
	    }
	}

    protected Boolean isActivityRunning(Class activityClass)
    {
        // True when any running task's base activity has this class's canonical name, compared
        // ignoring case.
        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService (Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
                return true;
        }

        return false;
    }
}
