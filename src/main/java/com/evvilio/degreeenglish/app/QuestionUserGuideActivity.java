/*
 * Runs a three-page image guide in a ViewPager. initData builds one full-screen ImageView per
 * drawable in showData before initView creates the pager and the "userSystem" preferences. Its
 * click listeners read those two fields only when tapped, by which point both are set. Tapping a
 * page moves to the next page; tapping the last page saves a version-specific flag and closes the
 * activity.
 */
package com.evvilio.degreeenglish.app;

import android.app.Activity;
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

/**
 * 用户引导
 */
public class QuestionUserGuideActivity extends Activity
{
	private ViewPager showListPager;

	/**
	 * The array order is the page order, and its length fixes both the page count and which index
	 * is last; with three images, index 2 is last.
	 */
	private int[] showData = new int[] { R.drawable.question_guide_1, R.drawable.question_guide_2,
			R.drawable.question_guide_3 };

	private List<ImageView> adapterDataList = new ArrayList<ImageView>();

	private SharedPreferences userPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_contentshow_layout);
		initData();
		initView();
	}

	private void initData()
	{
		for (int i = 0; i < showData.length; i++)
		{
			ImageView showImageView = new ImageView(getApplicationContext());
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			showImageView.setLayoutParams(layoutParams);
			showImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			showImageView.setImageResource(showData[i]);
			// Each listener needs a final copy of its own loop index to compare with the last
			// page.
			final int index = i;
			showImageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// With three pages, taps on pages 0 and 1 go to pages 1 and 2, and only a tap
					// on page 2 saves the flag and finishes.
					if (index == showData.length - 1)
					{
						SharedPreferences.Editor oEditor = userPreferences.edit();
						// Adding the app's version code to the key means each version code stores
						// its own flag.
						oEditor.putInt(
								"isloadguide" + UtilityCommon.getVersionCode(getApplicationContext()),
								1);
						// commit writes synchronously, so the flag is stored before finish closes
						// the activity.
						oEditor.commit();
						finish();
					}
					else
					{
						showListPager.setCurrentItem(index + 1);
					}
				}
			});
			adapterDataList.add(showImageView);
		}
	}

	private void initView()
	{
		showListPager = (ViewPager) findViewById(R.id.version_contentshow_list);
		VersionShowAdapter showAdapter = new VersionShowAdapter();
		showListPager.setAdapter(showAdapter);
		userPreferences = getSharedPreferences("userSystem", MODE_PRIVATE);
	}

	private class VersionShowAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return adapterDataList.size();
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			// Pages are the views built in initData; each one is returned as its own key object,
			// which isViewFromObject matches by identity.
			View oView = adapterDataList.get(position);
			((ViewPager) container).addView(oView);
			return oView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			View oView = (View) object;
			((ViewPager) container).removeView(oView);
		}

		@Override
		public int getItemPosition(Object object)
		{
			// Reporting POSITION_NONE tells the pager to rebuild every page whenever the adapter
			// signals a data change.
			return POSITION_NONE;
		}
	}
}
