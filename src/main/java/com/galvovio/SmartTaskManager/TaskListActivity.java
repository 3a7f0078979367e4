/*
 * Main screen that lists third-party running services by application label and package, with a
 * floating button that kills their background processes. It also has a navigation drawer that can
 * switch to the RAM status screen, an interstitial ad and an analytics screen view. onCreate
 * builds the drawer, fills the list once through UpdateTaskList, wires the button to KillProcess,
 * and then prepares the ad and the tracker. Both inner classes read the same 50-service window and
 * apply the same name filter, sharing activityManager, pm, adapter and list with the activity.
 */
package com.galvovio.SmartTaskManager;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class TaskListActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener {

	android.app.ActivityManager activityManager;
	PackageManager pm;

	StableArrayAdapter adapter;
	ListView tasklist;
	/**
	 * Data behind the adapter; UpdateTaskList appends one "label - package" string for each
	 * service it keeps.
	 */
	ArrayList<String> list;


	// Interstitial ad shown after killing processes.
	InterstitialAd mInterstitialAd;

	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_list_layout);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);



		tasklist = (ListView) findViewById(R.id.tasklist);
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		list = new ArrayList<String>();
		pm = getApplicationContext().getPackageManager();
		// The adapter is built here but attached to the ListView only at the end of
		// UpdateTaskList.
		adapter = new StableArrayAdapter(this, R.layout.listitem, list);
		final ImageView noprocess = (ImageView) findViewById(R.id.noprocess);

		UpdateTaskList updateTaskList = new UpdateTaskList();
		// Called directly rather than scheduled on a timer, so the list is filled once when the
		// screen opens.
		updateTaskList.run();

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				KillProcess killProcess = new KillProcess();
				Integer processKilled = killProcess.killAll();

					// Counts above one get the plural "Processes"; 0 and 1 get "Process".
					if (processKilled > 1) {
						Snackbar.make(view, processKilled.toString() + " Processes Killed", Snackbar.LENGTH_LONG)
								.setAction("Action", null).show();
					} else {
						Snackbar.make(view, processKilled.toString() + " Process Killed", Snackbar.LENGTH_LONG)
								.setAction("Action", null).show();
					}
				// Shows the empty-state image after a kill, without reading the running services
				// again.
				noprocess.setVisibility(View.VISIBLE);


				// mInterstitialAd is assigned below the listener, which is still in time because
				// clicks arrive only after onCreate returns. The ad is shown only once it has
				// loaded.
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				}
			}
		});
		// Prepare the Interstitial Ad
		mInterstitialAd = new InterstitialAd(this);
		// Insert the Ad Unit ID
		mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));


		// Create ad request.
		requestNewInterstitial();





		// Obtain the shared Tracker instance.
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		// The cast needs the application class to be AnalyticsApplication. The screen name is set
		// before sending, so the view hit is recorded under TaskList.
		mTracker = application.getDefaultTracker();
		mTracker.setScreenName("TaskList");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Builds a default request and starts loading the interstitial; isLoaded stays false until
	 * loading completes.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.task_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();


		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		// The task-kill entry is the current screen, so choosing it only closes the drawer.
		if (id == R.id.nav_taskKill) {
		} else if (id == R.id.nav_ramStatus) {
			Intent checkIntent = new Intent(TaskListActivity.this, RAMStatusActivity.class);

			startActivity(checkIntent);
			// finish removes this activity, so Back from the RAM screen does not come back to this
			// instance.
			finish();

		}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * Extends TimerTask but is only run directly from onCreate. runOnUiThread keeps the adapter
	 * and ListView changes on the UI thread.
	 */
	class UpdateTaskList extends TimerTask {
		public void run() {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.clear();
					List<android.app.ActivityManager.RunningServiceInfo> procInfos = activityManager.getRunningServices(50);
					String[] processArray = new String[procInfos.size()];

					int arraysize = 0;
					for (int i = 0; i < procInfos.size(); i++) {
						// Same exclusion rule as STMWidgetProvider: system, Google and this app's
						// own process are left out.
						if (!procInfos.get(i).process.contains("com.google.") &&
								!procInfos.get(i).process.contains("com.android.") &&
								!procInfos.get(i).process.contains("android.") &&
								!procInfos.get(i).process.equals("com.galvovio.SmartTaskManager")) {
							processArray[i] = procInfos.get(i).process;

							arraysize++;

							String finalPackageName;

							if (processArray[i].contains(":"))                                                    //check if the packagename in in the form of "packagename:servicename'
							{
								String[] packageNameSplit = processArray[i].split(":");
								finalPackageName = packageNameSplit[0];
							} else {
								finalPackageName = processArray[i];
							}

							// A package that the PackageManager cannot resolve leaves ai null and
							// is listed as "(unknown)".
							ApplicationInfo ai = null;
							try {
								ai = pm.getApplicationInfo(finalPackageName, 0);
							} catch (PackageManager.NameNotFoundException e) {
							}
							// For example, com.example.app:sync becomes an entry such as "Example
							// - com.example.app".
							String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");


							// Create a List of  process
							list.add(applicationName + " - " + finalPackageName);

						}
					}
					Log.d("arraysize", String.valueOf(arraysize));
					// The adapter is set after the loop, so the ListView shows every row added
					// above.
					tasklist.setAdapter(adapter);
				}
			});
		}
	}

	/**
	 * Kills the background processes of the services that pass the filter and returns how many
	 * services were counted.
	 */
	public class KillProcess {
		/**
		 * Boxed count that the runnable writes and killAll returns.
		 */
		Integer arraysize;

		public Integer killAll() {
			// From the click handler this call is already on the UI thread, so runOnUiThread runs
			// the runnable at once and arraysize is set before the return below.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					List<android.app.ActivityManager.RunningServiceInfo> procInfos = activityManager.getRunningServices(50);
					String[] processArray = new String[procInfos.size()];

					arraysize = 0;
					for (int i = 0; i < procInfos.size(); i++) {
						if (!procInfos.get(i).process.contains("com.google.") &&
								!procInfos.get(i).process.contains("com.android.") &&
								!procInfos.get(i).process.contains("android.") &&
								!procInfos.get(i).process.equals("com.galvovio.SmartTaskManager")) {
							processArray[i] = procInfos.get(i).process;

							arraysize++;

							String finalPackageName;

							if (processArray[i].contains(":"))                                                    //check if the packagename in in the form of "packagename:servicename'
							{
								String[] packageNameSplit = processArray[i].split(":");
								finalPackageName = packageNameSplit[0];
							} else {
								finalPackageName = processArray[i];
							}

							// Kills by package name, so a package with several services gets
							// several kill calls.
							activityManager.killBackgroundProcesses(finalPackageName);


						}
					}

					// Empties the adapter after the kill pass; the running services are not read
					// again.
					adapter.clear();
				}
			});
			return arraysize;
		}

	}


}
