/*
 * Shows an OK/Cancel dialog with a text field when launched from the write widget, and starts a
 * google.navigation view intent for the entered address. onCreate assigns the static db and
 * requests dialog 0, whose builder creates input_text; onPause later hides the keyboard through
 * that same field. On OK, navigate title-cases the text and substitutes the db.getTiedot_suosikki
 * result when one exists. It then pushes the target onto the six-slot last_info history in default
 * shared preferences and launches navigation. Cancel, back and touches outside the window all
 * finish the activity.
 */
package com.seltevo.wid;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.seltevo.DatabaseHandler;
import com.seltevo.MainActivity;
import com.seltevo.R;

import java.util.List;

public class FastnavAppWidgetActivityWrite extends Activity 
{
	static DatabaseHandler db;
	/**
	 * Created in onCreateDialog; onPause uses its window token, so the dialog must be built before
	 * the first pause.
	 */
	EditText input_text;
	String return_now = "0";
	/**
	 * Id passed to showDialog; onCreateDialog builds a dialog only for this value.
	 */
	private static final int OK_CANCEL_DIALOG = 0;
	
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
        db = new DatabaseHandler(this);   
        showDialog(OK_CANCEL_DIALOG);
	}

    @Override
	protected Dialog onCreateDialog(int id) 
	{
	  // The alert is built and shown inside this method, and null is returned.
	  AlertDialog.Builder builder;
	  switch(id) 
	  {
	    case OK_CANCEL_DIALOG:
	      builder = new AlertDialog.Builder(this);
	      builder.setView(getLayoutInflater().inflate(R.layout.dialog_layout, null));
	      builder.setTitle(R.string.write_address);
	      builder.setIcon(R.drawable.ic_launcher);
	      input_text = new EditText (this.getApplicationContext());
	      input_text.setTextColor(Color.parseColor("#2B2B2B"));
	      input_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	             @Override
	             public void onFocusChange(View v, boolean hasFocus) 
	             {
	                     // Posting defers the keyboard request until the view's queued work has
	                     // run, so it comes after the focus change completes; it fires on gaining
	                     // and on losing focus.
	                     input_text.post(new Runnable() 
	                     {
	                            public void run() 
	                            {
	                            	   InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			                           imm.showSoftInput(input_text, InputMethodManager.SHOW_IMPLICIT);
	                            }
	                     });
	              }
		});
	      input_text.requestFocus();
	      // The Editable is read only when OK is pressed, so it holds whatever was typed by then.
	      final Editable value = input_text.getText();
	      input_text.setImeOptions(EditorInfo.IME_ACTION_NONE);
	      builder.setView(input_text);
	      // A back-key or outside-tap cancel finishes the activity, so no empty window stays
	      // behind.
	      builder.setOnCancelListener(new DialogInterface.OnCancelListener() 
	      {
	    	   @Override
	    	   public void onCancel(DialogInterface dialog) 
	    	   {
	    	     FastnavAppWidgetActivityWrite.this.finish(); 
	    	  }
	    	});
	      builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
	      { public void onClick(DialogInterface dialog, int whichButton) 
	        {
	    	      String set = value.toString();
	        	  // Empty input only shows the address_missing toast; any other text launches
	        	  // navigation.
	        	  if (set.matches("") || set == null)
	        	  {
	        		  FastnavAppWidgetActivityWrite.this.finish();
	        		  Toast.makeText(getApplicationContext(), R.string.address_missing, Toast.LENGTH_SHORT).show();
	        	  }
	        	  else
	        	  {
	        		  navigate(set);
	        		  return_now = "2";
	        		  FastnavAppWidgetActivityWrite.this.finish();
	        	  }
	          }
	      });
	      builder.setNegativeButton(android.R.string.cancel, 
	    		  new DialogInterface.OnClickListener() 
	      { 
            public void onClick(DialogInterface dialog, int whichButton) 
            {
                 dialog.dismiss();
                 FastnavAppWidgetActivityWrite.this.finish();
            }
	      });
	      builder.create().show();
	      break;
	  } 
	  return null;
	}
	
   @Override
   public boolean dispatchTouchEvent(MotionEvent ev) 
   {
       Window window = getWindow();
       Rect dialogBounds = new Rect();
       // Any touch outside the decor view's hit rectangle finishes the activity, and the event is
       // still passed to the superclass.
       window.getDecorView().getHitRect(dialogBounds);

       if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) 
       {
              finish();
       }
       return super.dispatchTouchEvent(ev);
   }

	public boolean isMyServiceRunning(Class<?> serviceClass) 
	{
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    // Matches the class's binary name against each running service the manager reports.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
	    {
	        if (serviceClass.getName().equals(service.service.getClassName())) 
	        {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * True only if a running service's class name is exactly "com.seltevo".
	 */
	public boolean isAppServiceRunning()
	{
        boolean isInProcess = false;
        ActivityManager activityManager = (ActivityManager) this.getSystemService( Context.ACTIVITY_SERVICE );
        List<ActivityManager.RunningServiceInfo> procInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
        for( int i = 0; i < procInfos.size(); i++)
        {  
            if(procInfos.get(i).service.getClassName().equals("com.seltevo")) 
            { 
            	isInProcess = true; 
             }  
        }
        return isInProcess;
    }
	
	private void navigate(String address)
	{	
      if (address != null) 
      {
		  // Title-casing comes before the lookup, so a favourite is found only when its stored key
		  // matches the title-cased form; e.g. "home" is looked up as "Home".
		  address = toTitleCase(address);
		  String data = db.getTiedot_suosikki(address);
		  if (data != null)
		   {
		  	 address = data;
		   }
		  // The shift runs from slot 5 down to slot 1, so each value is copied before it is
		  // overwritten and slot 6's old value is dropped. E.g. 1='A', 2='B' plus a new 'C' gives
		  // 1='C', 2='A', 3='B'.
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
        // Here address already equals data when a favourite was found, so both branches store the
        // navigation target.
        if (data != null)
        {
	      putPref("last_info_1", data ,getApplicationContext());
        }
        else
        {
        	putPref("last_info_1", address ,getApplicationContext());
        }
		  // Mode comes verbatim from the nav_mode preference; the query is URI-encoded so spaces
		  // and punctuation survive.
		  Uri location = Uri.parse("google.navigation:q=" + Uri.encode(address) +"&mode=" + getPref("nav_mode", getApplicationContext()));
	      Intent navi = new Intent(Intent.ACTION_VIEW, location);
	      String widgetReturn = "0";
	      if(getPref("widget_return", getApplicationContext()) != null)
	      {
	          widgetReturn = getPref("widget_return", getApplicationContext());
	      }
    	  // A missing, "0" or empty widget_return starts MainActivity underneath when no task has
    	  // it as base activity. Any other value pops its fragment back stack if its static flag
    	  // is set. Both paths finish this activity.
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
		
		/**
		 * Capitalises each word like the voice activity: "new  york" becomes "New York", and
		 * letters after the first stay as typed.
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
	    @Override
		protected void onPause() 
		{
		    // Hides the soft keyboard that the focus listener may have opened before the activity
		    // leaves the foreground.
		    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		    inputMethodManager.hideSoftInputFromWindow(input_text.getWindowToken(), 0);
		    super.onPause();
		}
	    protected Boolean isActivityRunning(Class activityClass)
	    {
	        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService (Context.ACTIVITY_SERVICE);
	        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

	        for (ActivityManager.RunningTaskInfo task : tasks) {
	            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
	                return true;
	        }

	        return false;
	    }
}
