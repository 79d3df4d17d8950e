/*
 * Shows a swipeable series of full-screen images. When the last one is tapped, it records that the
 * series was seen for the current version code and moves on to MainActivity. onCreate sets the
 * layout and calls initData, which builds one ImageView per drawable in showData. It then calls
 * initView, which attaches the pager adapter that serves those prebuilt views and opens the
 * "userSystem" preferences that the tap handler writes to.
 */
package com.evvilio.degreeenglish.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvilio.degreeenglish.common.UtilityCommon;

import java.util.ArrayList;
import java.util.List;

public class  VersionContentShowActivity extends Activity
{
	private ViewPager showListPager;
	/**
	 * Drawables are shown in this order, and the last entry is the page that carries the tap
	 * handler, so adding or reordering entries changes which image ends the series.
	 */
	private int[] showData = {R.drawable.version_loading_show1,R.drawable.version_loading_show2,R.drawable.version_loading_show3};
	/**
	 * Holds the prebuilt pages, one per showData entry, kept for the activity's lifetime and
	 * handed to the pager by position.
	 */
	private List<ImageView> adapterDataList = new ArrayList<ImageView>();
	private SharedPreferences userPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_contentshow_layout);
		// initData runs before initView assigns userPreferences, which works because the tap
		// handler reads that field only on a click, after onCreate has returned.
		initData();
		initView();
	}

	private void initData()
	{
		for(int i = 0 ;i <showData.length;i++)
		{
			ImageView showImageView= new ImageView(getApplicationContext());

			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			showImageView.setLayoutParams(layoutParams);
			showImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			showImageView.setImageResource(showData[i]);
			if(i==showData.length-1)
			{
				showImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						SharedPreferences.Editor oEditor = userPreferences.edit();
						// The flag key carries the version code, so with version code 7 the key is
						// "isload7", and a later version starts with no flag stored.
						oEditor.putInt("isload"+UtilityCommon.getVersionCode(getApplicationContext()),1);
						oEditor.commit();
						Intent mainIntent = new Intent(VersionContentShowActivity.this,MainActivity.class);
						startActivity(mainIntent);
						finish();
					}
				});
			}
			adapterDataList.add(showImageView);
		}
	}


	private void initView()
	{
		showListPager =	(ViewPager)(findViewById(R.id.version_contentshow_list));
		VersionShowAdapter showAdapter = new VersionShowAdapter();
		showListPager.setAdapter(showAdapter);
		userPreferences = getSharedPreferences("userSystem",MODE_PRIVATE);
	}


	private  class VersionShowAdapter extends PagerAdapter
	{

		@Override
		public int getCount() {
			return adapterDataList.size();
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			// The same view object is added back each time its position is instantiated;
			// destroyItem removes it from the pager first.
			View oView = adapterDataList.get(position);
			((ViewPager)container).addView(oView);
			return oView;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0==(View)arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			View oView = (View)object;
			((ViewPager)container).removeView(oView);
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes the pager treat every page as changed when the adapter is
			// notified, so it rebuilds them.
			return POSITION_NONE;
		}

	}

}
