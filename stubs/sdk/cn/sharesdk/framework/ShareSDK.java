// Stand-in for ShareSDK (outside SDK that no registry serves).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/** 无分享平台，不做任何事 */
	public static void initSDK(Context context) {
	}
}
