package com.evvilio.degreeenglish;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evvilio.degreeenglish.app.LoadingActivity;
import com.evvilio.degreeenglish.app.MainActivity;
import com.evvilio.degreeenglish.app.R;
import com.evvilio.degreeenglish.app.VersionContentShowActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the launch. */
public class LaunchTest extends AppTestBase {
	@Test
	public void firstRunShowsIntroPagesThenHomeLoggedOut() {
		final Activity loading = start(LoadingActivity.class, null);
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				return loading.isFinishing();
			}
		}));
		Activity intro = next(loading);
		assertTrue(intro instanceof VersionContentShowActivity);
		ViewPager pager = (ViewPager) intro.findViewById(R.id.version_contentshow_list);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
		}
		Activity main = next(intro);
		assertTrue(main instanceof MainActivity);
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_index_login).getVisibility());
	}
}
