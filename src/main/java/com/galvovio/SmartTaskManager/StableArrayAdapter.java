package com.galvovio.SmartTaskManager;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ArrayAdapter whose row ids follow the row's text, so they stay stable while the list is cleared
 * and filled again.
 */
public class StableArrayAdapter extends ArrayAdapter<String> {

	public StableArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).hashCode();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
