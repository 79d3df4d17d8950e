/*
 * Wraps either an inflated layout or a FragmentActivity so callers find views and get a context
 * the same way. Each constructor sets only one field, and every method checks view first.
 */
package com.evvilio.degreeenglish.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ActionActivity {
	private View view = null;
	private FragmentActivity activity;

	public ActionActivity(Context context, int layout, ViewGroup viewGroup) {
		LayoutInflater oInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// When viewGroup is non-null, inflate attaches the layout to it and returns viewGroup
		// itself, so lookups search the whole group.
		view = oInflater.inflate(layout, viewGroup);
	}

	public ActionActivity(FragmentActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int id) {
		return (T) (view == null ? activity.getWindow().getDecorView().findViewById(id) : view.findViewById(id));
	}

	/**
	 * return def contentView if the view is null;vice versa
	 */
	public View getView() {
		return view != null ? view : activity.getWindow().getDecorView();
	}

	public Context getContext() {
		return view != null ? view.getContext() : activity.getApplicationContext();
	}

}
