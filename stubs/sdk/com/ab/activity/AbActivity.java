// Stand-in for the com.ab utility library's AbActivity (outside SDK that no registry serves).
package com.ab.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;

/**
 * Activity基类，提供布局填充器mInflater
 */
public class AbActivity extends Activity {

	protected LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
	}
}
