/*
 * Widget provider whose button opens FastnavAppWidgetActivityWrite. Like the voice provider, it
 * sends deletion broadcasts to onDeleted itself on API level 3 or release 1.5.
 */
package com.seltevo.wid;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.seltevo.R;

public class FastnavAppWidgetProviderWrite extends AppWidgetProvider 
{

	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{  
        Intent intent_write = new Intent(context, FastnavAppWidgetActivityWrite.class);
        RemoteViews views_write = new RemoteViews(context.getPackageName(), R.layout.widget_navigate_write);
        // Request code 0 and no flags; every widget id gets this same pending intent and view.
        PendingIntent pendingIntent_write = PendingIntent.getActivity(context, 0, intent_write, 0);
        views_write.setOnClickPendingIntent(R.id.navigate_write, pendingIntent_write);
        appWidgetManager.updateAppWidget(appWidgetIds, views_write);
  	}
	@Override
    public void onReceive(Context context, Intent intent) 
    {
        String apiLevel = Build.VERSION.SDK;
        String release = Build.VERSION.RELEASE;
        String action = intent.getAction();
                // Only a deleted broadcast on API level 3 or release 1.5 is handled here, and only
                // when its single id is valid. All other broadcasts use AppWidgetProvider's
                // dispatch.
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
