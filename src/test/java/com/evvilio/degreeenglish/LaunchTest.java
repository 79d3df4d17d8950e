/*
 * Checks the first launch: the loading screen finishes by itself, then the intro pages show, and
 * paging through all three leads to the home screen with its login button visible.
 */
package com.evvilio.degreeenglish;

import android.app.Activity;
import android.view.View;

import com.evvilio.degreeenglish.app.LoadingActivity;
import com.evvilio.degreeenglish.app.MainActivity;
import com.evvilio.degreeenglish.app.R;
import com.evvilio.degreeenglish.app.VersionContentShowActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The launch. */
public class LaunchTest extends AppTestBase {
	@Test
	public void firstRunShowsIntroPagesThenHomeLoggedOut() {
		final Activity loading = start(LoadingActivity.class, null);
		// The test only moves on once the loading screen is finishing, so the following screen can
		// be read.
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				return loading.isFinishing();
			}
		}));
		Activity intro = next(loading);
		assertTrue(intro instanceof VersionContentShowActivity);
		assertEquals(3, tapLastPage(intro));
		Activity main = next(intro);
		assertTrue(main instanceof MainActivity);
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_index_login).getVisibility());
	}
}
