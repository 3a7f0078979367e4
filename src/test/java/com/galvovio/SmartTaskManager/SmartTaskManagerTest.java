/*
 * Robolectric tests for the task list, the memory screen and the widget provider. Each test runs
 * against a shadow ActivityManager that is filled with a fake list of running services and one
 * installed package. Through the helpers, the tests tap the kill button, pick drawer entries and
 * scan the captured log. Then they check the rows, the snackbar and toast text, the last package
 * killed, the activity that was started next and any analytics hits.
 */
package com.galvovio.SmartTaskManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartTaskManagerTest {

	Application app;
	ShadowActivityManager activityManager;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The tests share this shadow: the helpers change its service list, and the assertions
		// read back the last package killed and the memory figures.
		activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		// Six processes are given, but the tests expect only the first two to appear as rows.
		setServices("com.example.notes:remote", "org.unknown", "com.google.android.gms",
				"com.android.phone", "android.process.media", "com.galvovio.SmartTaskManager");
		// Only the notes package is installed, so its label is found; org.unknown has no package
		// behind it and the tests expect it as "(unknown)".
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.example.notes";
		notes.applicationInfo = new ApplicationInfo();
		notes.applicationInfo.packageName = notes.packageName;
		notes.applicationInfo.nonLocalizedLabel = "Notes";
		shadowOf(app.getPackageManager()).installPackage(notes);
	}

	/**
	 * Replaces the whole running-service list. Each entry sets only its process name.
	 */
	void setServices(String... processes) {
		List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
		for (String process : processes) {
			ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
			service.process = process;
			services.add(service);
		}
		activityManager.setServices(services);
	}

	/**
	 * Idling the main looper runs the work the click posted, so the snackbar exists before its
	 * text is read.
	 */
	String killAll(TaskListActivity activity) {
		activity.findViewById(R.id.fab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
	}

	/**
	 * Fires the menu item as if it had been tapped, with no flags.
	 */
	void selectInDrawer(Activity activity, int id) {
		((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
	}

	/**
	 * Finds an analytics hit in the captured log whose screen name is TaskList and whose hit type
	 * is screenview.
	 */
	boolean screenViewSent() {
		return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("Hit delivery requested")
				&& l.msg.contains("cd=TaskList") && l.msg.contains("t=screenview"));
	}

	@Test
	public void launchListsServicesOutsideTheFilter() {
		ListAdapter rows = Robolectric.setupActivity(TaskListActivity.class).tasklist.getAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("Notes - com.example.notes", rows.getItem(0));
		assertEquals("(unknown) - org.unknown", rows.getItem(1));
	}

	@Test
	public void killAllKillsListedPackagesAndEmptiesTheList() {
		TaskListActivity activity = Robolectric.setupActivity(TaskListActivity.class);
		// With two rows the message uses the plural wording.
		assertEquals("2 Processes Killed", killAll(activity));
		// The filtered services come last, so the last package killed shows the filter held.
		assertEquals("org.unknown", activityManager.getBackgroundPackage());
		assertEquals(0, activity.tasklist.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noprocess).getVisibility());

		// A fresh activity is needed because the old list is now empty; with one service the
		// message should switch to the singular wording.
		setServices("com.example.notes");
		assertEquals("1 Process Killed", killAll(Robolectric.setupActivity(TaskListActivity.class)));
	}

	@Test
	public void drawerClosesOnBackAndOpensRamStatus() {
		TaskListActivity activity = Robolectric.setupActivity(TaskListActivity.class);
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		activity.onBackPressed();
		// On the task list itself, the task-kill entry should start nothing and leave the activity
		// running.
		selectInDrawer(activity, R.id.nav_taskKill);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		selectInDrawer(activity, R.id.nav_ramStatus);
		assertEquals(RAMStatusActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void launchSendsTaskListScreenView() throws InterruptedException {
		// The permissions are granted and GAv4 logging is made verbose so that the library's hit
		// messages reach ShadowLog.
		shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
		ShadowLog.setLoggable("GAv4", android.util.Log.VERBOSE);
		Robolectric.setupActivity(TaskListActivity.class);
		// The hit is delivered asynchronously, so the test polls up to 100 times at 100 ms each,
		// about 10 seconds, before the final check.
		for (int i = 0; i < 100 && !screenViewSent(); i++) {
			Thread.sleep(100);
		}
		assertTrue(screenViewSent());
	}

	@Test
	public void widgetButtonOfEachInstanceBroadcastsKill() {
		// Two widget instances check that each one gets its own working kill button.
		int[] ids = shadowOf(AppWidgetManager.getInstance(app)).createWidgets(STMWidgetProvider.class, R.layout.widget_layout, 2);
		for (int id : ids) {
			shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.killBtnWidget).performClick();
		}
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(2, sent.size());
		for (Intent intent : sent) {
			assertEquals(STMWidgetProvider.ACTION_WIDGET_KILL, intent.getAction());
			assertEquals(STMWidgetProvider.class.getName(), intent.getComponent().getClassName());
		}
	}

	@Test
	public void widgetKillBroadcastKillsListedPackages() {
		// An explicit intent sends the kill action straight to the provider, with no widget
		// involved.
		app.sendBroadcast(new Intent(app, STMWidgetProvider.class).setAction(STMWidgetProvider.ACTION_WIDGET_KILL));
		shadowOf(Looper.getMainLooper()).idle();
		// The widget's toast says "Tasks" where the activity's snackbar says "Processes".
		assertEquals("2 Tasks Killed", ShadowToast.getTextOfLatestToast());
		assertEquals("org.unknown", activityManager.getBackgroundPackage());
	}

	@Test
	public void ramStatusShowsMemoryInfoAndTaskKillReturns() {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		// The values are whole multiples of 1048576 bytes, so they should show exactly as 512 and
		// 2048 MB.
		memoryInfo.availMem = 512L * 1048576;
		memoryInfo.totalMem = 2048L * 1048576;
		memoryInfo.lowMemory = true;
		activityManager.setMemoryInfo(memoryInfo);
		RAMStatusActivity activity = Robolectric.setupActivity(RAMStatusActivity.class);
		assertEquals("Available: 512 MB\nTotal: 2048 MB\nLow memory: true",
				((TextView) activity.findViewById(R.id.ramstatus)).getText().toString());

		selectInDrawer(activity, R.id.nav_taskKill);
		assertEquals(TaskListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
