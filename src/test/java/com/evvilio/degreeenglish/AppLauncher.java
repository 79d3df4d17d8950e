package com.evvilio.degreeenglish;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import com.evvilio.degreeenglish.app.LoadingActivity;
import com.evvilio.degreeenglish.app.VersionContentShowActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: starts the backend stand-in, launches LoadingActivity, follows the
 * app to the screen it opens next, prints what that screen shows and saves a picture of it
 * (target/screen.png). Run with: mvn -q test -Dtest=AppLauncher
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {
	@Test
	public void launch() throws Exception {
		final Activity loading = start(LoadingActivity.class, null);
		System.out.println("Backend stand-in: " + server.url());
		waitFor(new Check() {
			public boolean ok() {
				return loading.isFinishing();
			}
		});
		Activity screen = next(loading);
		System.out.println("Opened: " + screen.getClass().getSimpleName());
		if (screen instanceof VersionContentShowActivity) {
			// the intro pages of a first run: a tap on the last page goes on to the home screen
			tapLastPage(screen);
			screen = next(screen);
			waitFor(new Check() {
				public boolean ok() {
					return false;
				}
			});
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : texts(root)) {
			System.out.println("  " + text);
		}
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: target/screen.png");
	}
}
