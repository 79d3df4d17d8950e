/*
 * Click listener that finishes the Activity given at construction, as the back button in
 * WebViewActivity uses it.
 */
package com.evvilio.degreeenglish.view;

import android.app.Activity;
import android.view.View;

/**
 * @Description:TODO<单击事件关闭Activity>
 */
public class OnCloseInstener implements View.OnClickListener {

	private Activity activityContext;
	
	public OnCloseInstener(Activity activity) {
		this.activityContext = activity;
	}
	
	@Override
	public void onClick(View v) {
		activityContext.finish();
	}

}
