/*
 * Adapts a list of promoted-app records to list rows. Each row view is inflated from the app_item
 * layout only when no recycled view is passed in. It is then filled with the record's icon, name
 * and rating.
 */
package com.cysarel;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of promoted apps: icon, name and rating.
 */
public class AppListAdapter extends BaseAdapter {

	/**
	 * An immutable record of one promoted app. ExitDialog compares id with its own package name
	 * and puts it into the store link.
	 */
	public static class AppInfo {
		public final String name;
		public final Bitmap icon;
		public final String id;
		public final float rating;

		public AppInfo(String name, Bitmap icon, String id, float rating) {
			this.name = name;
			this.icon = icon;
			this.id = id;
			this.rating = rating;
		}
	}

	private final Context context;
	/**
	 * The caller's list is kept by reference. Items that the owner adds later show after
	 * notifyDataSetChanged, and ExitDialog relies on this.
	 */
	private final List<AppInfo> apps;

	public AppListAdapter(Context context, List<AppInfo> apps) {
		this.context = context;
		this.apps = apps;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public AppInfo getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, since the records carry no numeric id of their own.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.app_item, parent, false);
		}
		// A recycled row still holds an old app's values. All three views are set again below, so
		// none of those values survives.
		AppInfo app = apps.get(position);
		((ImageView) view.findViewById(R.id.appIcon)).setImageBitmap(app.icon);
		((TextView) view.findViewById(R.id.appName)).setText(app.name);
		((RatingBar) view.findViewById(R.id.small_ratingbar)).setRating(app.rating);
		return view;
	}
}
