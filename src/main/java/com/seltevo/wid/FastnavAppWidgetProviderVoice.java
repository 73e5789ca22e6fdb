/*
 * Widget provider whose button starts free-form speech recognition. The results are delivered
 * through a pending intent to FastnavAppWidgetActivityVoice. onReceive handles deletion broadcasts
 * itself on API level 3 or release 1.5 and hands every other broadcast to AppWidgetProvider.
 */
package com.seltevo.wid;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.widget.RemoteViews;

import com.seltevo.R;

public class FastnavAppWidgetProviderVoice extends AppWidgetProvider {
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{  
        Intent activity_intent = new Intent(context, FastnavAppWidgetActivityVoice.class);
        // Handed to the recognizer as EXTRA_RESULTS_PENDINGINTENT, so the recognised strings
        // arrive as extras of the intent that starts the voice activity.
        PendingIntent results_pending_intent =
            PendingIntent.getActivity(context, 0, activity_intent, 0);
        try{
        Intent intent_voice = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent_voice.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent_voice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent_voice.putExtra(RecognizerIntent.EXTRA_RESULTS_PENDINGINTENT, results_pending_intent);
        intent_voice.putExtra(RecognizerIntent.EXTRA_PROMPT, context.getString(R.string.listenprompt));
        RemoteViews views_voice = new RemoteViews(context.getPackageName(), R.layout.widget_navigate_voice);
        PendingIntent pendingIntent_voice = PendingIntent.getActivity(context, 0, intent_voice, 0); 
        views_voice.setOnClickPendingIntent(R.id.navigate_voice, pendingIntent_voice);
        // The same view, with the same click intent, is applied to every id passed in.
        appWidgetManager.updateAppWidget(appWidgetIds, views_voice);
        }
        catch (ActivityNotFoundException a)
        {
            // If ActivityNotFoundException is raised in the block, the store page at this URL is
            // opened in its place.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.google.android.googlequicksearchbox"));
	        context.startActivity(browserIntent);
        }
	}
	@Override
    public void onReceive(Context context, Intent intent) 
	{
    String apiLevel = Build.VERSION.SDK;
    String release = Build.VERSION.RELEASE;
    String action = intent.getAction();

            // On those versions a deleted broadcast with a valid single id goes straight to
            // onDeleted, and an INVALID_APPWIDGET_ID extra is ignored. Every other case goes to
            // the default dispatch.
            if((apiLevel.equals("3") || release.equals("1.5")) && AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) 
            {
              final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
              AppWidgetManager.INVALID_APPWIDGET_ID);
              if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) 
              {
                this.onDeleted(context, new int[] { appWidgetId });
              }
            } 
            else 
            {
              super.onReceive(context, intent);
            }
        }
}
