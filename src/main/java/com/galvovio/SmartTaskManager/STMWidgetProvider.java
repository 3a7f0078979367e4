/*
 * Home-screen widget whose button sends a broadcast back to this same provider. When that
 * broadcast arrives, it asks the system to kill the background processes of running services
 * outside the excluded names, then shows a toast with the count. onUpdate attaches the click
 * broadcast and onReceive handles it, and the framework delivers the broadcast between them.
 */
package com.galvovio.SmartTaskManager;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.List;

public class STMWidgetProvider extends AppWidgetProvider
{
	/**
	 * onReceive matches on this action to tell a kill request apart from the standard widget
	 * broadcasts.
	 */
	public static String ACTION_WIDGET_KILL = "ACTION_WIDGET_KILL";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		ComponentName thisWidget = new ComponentName(context, STMWidgetProvider.class);
		// Refreshes every instance of this provider that the manager knows of, not only the ids
		// passed in.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		for (int widgetId : allWidgetIds)
		{
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

			Intent active = new Intent(context, STMWidgetProvider.class);
			active.setAction(ACTION_WIDGET_KILL);

			// Request code 0 and no flags give every widget instance the same broadcast, so any
			// button starts the same kill pass.
			PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, 0);
			remoteViews.setOnClickPendingIntent(R.id.killBtnWidget, actionPendingIntent);

			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals(ACTION_WIDGET_KILL))
		{
			Log.d("onReceive", "=======================" + ACTION_WIDGET_KILL);

			Toast.makeText(context, "Killing Taks ....", Toast.LENGTH_SHORT).show();
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

			// Only the first 50 running services reported by the system are examined.
			List<ActivityManager.RunningServiceInfo> procInfos = activityManager.getRunningServices(50);
			String[] processArray = new String[procInfos.size()];

			int arraysize = 0;
			for (int i = 0; i < procInfos.size(); i++)
			{
				// Skips system and Google processes (any name containing "android." or
				// "com.google.") and this app's own process.
				if (!procInfos.get(i).process.contains("com.google.") &&
						!procInfos.get(i).process.contains("com.android.") &&
						!procInfos.get(i).process.contains("android.") &&
						!procInfos.get(i).process.equals("com.galvovio.SmartTaskManager"))
				{
					processArray[i] = procInfos.get(i).process;

					arraysize++;

					String finalPackageName;

					if (processArray[i].contains(":"))                                                    //check if the packagename in in the form of "packagename:servicename'
					{
						// A process name such as com.example.app:sync yields com.example.app, the
						// package name that killBackgroundProcesses takes.
						String[] packageNameSplit = processArray[i].split(":");
						finalPackageName = packageNameSplit[0];
					}
					else
					{
						finalPackageName = processArray[i];
					}
					activityManager.killBackgroundProcesses(finalPackageName);

					Log.d("KIller", "=======================Killed " + processArray[i]);
				}
			}
			// arraysize counts each service that passed the filter, so two services from one
			// package count as two.
			Toast.makeText(context, String.valueOf(arraysize) + " Tasks Killed", Toast.LENGTH_SHORT).show();
		}
		// Every intent, the kill action included, still goes to the base class, which routes
		// standard widget broadcasts such as updates to onUpdate.
		super.onReceive(context, intent);
	}
}
