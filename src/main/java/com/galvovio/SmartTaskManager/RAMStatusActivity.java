/*
 * Builds a screen that reads the system memory figures once, when it is created, and shows them as
 * one formatted string. It shares its navigation drawer with the task list. Choosing the task-kill
 * entry swaps this screen for the task list. The back key closes an open drawer before it leaves
 * the screen.
 */
package com.galvovio.SmartTaskManager;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Shows the device's available and total memory and whether the system counts it as low, with the
 * same drawer as the task list.
 */
public class RAMStatusActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ram_status_layout);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The toggle draws the toolbar's drawer icon, and syncState sets that icon to match
		// whether the drawer is open.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		// The figures are read only here, so the text stays as it was on creation until the screen
		// is built again.
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
		TextView ramstatus = (TextView) findViewById(R.id.ramstatus);
		// Dividing by 1048576 (1024 × 1024) turns bytes into MB and drops any remainder, so 512 ×
		// 1048576 bytes shows as 512.
		ramstatus.setText(getString(R.string.ram_status, memoryInfo.availMem / 1048576,
				memoryInfo.totalMem / 1048576, memoryInfo.lowMemory));
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Back closes an open drawer first and only leaves the screen once the drawer is shut.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Already on this screen for nav_ramStatus, so only the drawer is closed.
		if (item.getItemId() == R.id.nav_taskKill) {
			startActivity(new Intent(this, TaskListActivity.class));
			// Finishing takes this screen off the back stack, so pressing back on the task list
			// does not come back here.
			finish();
		}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}
}
