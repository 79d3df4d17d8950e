/*
 * Rotates ad images in one ImageView on a main-thread timer. setImgList fills an array of
 * drawables: a numeric url is used as a resource id, and any other url is downloaded on a
 * background thread whose result is posted back to the main thread. start and stop manage one
 * repeating Runnable. The listVersion counter lets late downloads for a replaced list be dropped,
 * and leaving the window stops the timer.
 */
package com.evvilio.degreeenglish.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evvilio.degreeenglish.model.AdsInfoModel;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * 广告轮播图。图片地址是数字时当作 drawable 资源 id，否则在后台线程按 HTTP 下载。
 */
public class ScrollImage extends ImageView {

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * A slot stays null for an empty url or an unfinished download, and showing a null slot leaves
	 * the view blank.
	 */
	private Drawable[] images = new Drawable[0];
	private int position;
	private int interval;
	// 每次 setImgList 加一，旧列表的下载结果不再使用
	private int listVersion;

	private final Runnable turnRunnable = new Runnable() {
		@Override
		public void run() {
			if (images.length > 0) {
				// Wraps back to the start: with 3 images the position goes 0, 1, 2, 0.
				position = (position + 1) % images.length;
				setImageDrawable(images[position]);
			}
			// Reposts itself, so rotation continues until stop removes it.
			handler.postDelayed(this, interval);
		}
	};

	public ScrollImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		// FIT_XY is applied only when the layout sets no android:scaleType.
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
			setScaleType(ScaleType.FIT_XY);
		}
	}

	public void setImgList(List<AdsInfoModel> list, Activity activity) {
		// Taken before any download starts, so all threads from this call carry the same number.
		final int version = ++listVersion;
		images = new Drawable[list.size()];
		position = 0;
		for (int i = 0; i < images.length; i++) {
			String url = list.get(i).getAdsImageUrl();
			// This check must stay before isDigitsOnly, which is true for an empty string, so
			// parseInt would then fail on it.
			if (TextUtils.isEmpty(url)) {
				continue;
			}
			if (TextUtils.isDigitsOnly(url)) {
				images[i] = activity.getResources().getDrawable(Integer.parseInt(url));
			} else {
				loadImage(version, i, url);
			}
		}
		// Shows slot 0 at once, even if it is still null while downloading. An empty list clears
		// the view.
		setImageDrawable(images.length > 0 ? images[0] : null);
	}

	private void loadImage(final int version, final int index, final String url) {
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed or undecodable download leaves its slot null.
				if (bitmap == null) {
					return;
				}
				final Bitmap result = bitmap;
				// The array and the view are only changed on the main thread, through the handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A newer setImgList has replaced the array, so this index may not belong
						// to it.
						if (version != listVersion) {
							return;
						}
						images[index] = new BitmapDrawable(getResources(), result);
						// Updates the view only if this slot is on screen. Otherwise the image
						// appears when the rotation reaches it.
						if (index == position) {
							setImageDrawable(images[index]);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 每 intervalMs 毫秒换一张；重复调用不会叠加定时。
	 */
	public void start(int intervalMs) {
		interval = intervalMs;
		// Removing first keeps exactly one pending turn, and the new interval also applies to
		// later turns.
		handler.removeCallbacks(turnRunnable);
		handler.postDelayed(turnRunnable, intervalMs);
	}

	public void stop() {
		handler.removeCallbacks(turnRunnable);
	}

	public void setClickListener(OnClickListener listener) {
		setOnClickListener(listener);
	}

	/**
	 * 当前显示的图片在 setImgList 列表中的下标
	 */
	public int getPosition() {
		return position;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer so no turns are posted for a view that is off screen.
		stop();
		super.onDetachedFromWindow();
	}
}
