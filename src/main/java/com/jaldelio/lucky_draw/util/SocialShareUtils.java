/*
 * Starts ShareSDK, then shares either straight to a named platform or after a dialog that lists
 * the platforms by display name. Both paths end in doShare, which builds the share parameters and
 * hands them to the platform.
 */
package com.jaldelio.lucky_draw.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jaldelio.lucky_draw.R;

import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Shares a text through ShareSDK, on the given platform or on one the user picks from a list.
 */
public class SocialShareUtils {
	/**
	 * PLATFORMS and PLATFORM_NAMES are parallel arrays. The dialog shows the names and the tapped
	 * index picks the platform key, so both must keep the same order and length.
	 */
	private static final String[] PLATFORMS = { "SinaWeibo", "TencentWeibo", "QZone", "Wechat", "WechatMoments",
			"ShortMessage" };
	private static final String[] PLATFORM_NAMES = { "新浪微博", "腾讯微博", "QQ空间", "微信好友", "微信朋友圈", "短信" };

	/**
	 * @param silent   不经编辑直接分享(这里的分享本就不经编辑)
	 * @param platform 平台名，为null时让用户选择
	 * @param params   分享内容：text(文字)，address(短信号码，可为空)
	 * @param imageUrl 分享图片地址，可为null
	 * @param listener 分享结果回调，可为null
	 */
	public static void share(final Context context, boolean silent, String platform, final Map<String, String> params,
			final String imageUrl, final PlatformActionListener listener) {
		ShareSDK.initSDK(context);
		if (platform != null) {
			doShare(context, platform, params, imageUrl, listener);
			return;
		}
		new AlertDialog.Builder(context).setTitle(R.string.share)
				.setItems(PLATFORM_NAMES, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doShare(context, PLATFORMS[which], params, imageUrl, listener);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private static void doShare(Context context, String platform, Map<String, String> params, String imageUrl,
			PlatformActionListener listener) {
		Platform plat = ShareSDK.getPlatform(platform);
		Platform.ShareParams sp = new Platform.ShareParams();
		// The title is always the app's share string, whatever the platform.
		sp.setTitle(context.getString(R.string.share));
		sp.setText(params.get("text"));
		// The image is left out for ShortMessage even when a URL is given.
		if (imageUrl != null && !"ShortMessage".equals(platform)) {
			sp.setImageUrl(imageUrl);
		}
		// A null listener leaves the platform's listener unchanged.
		if (listener != null) {
			plat.setPlatformActionListener(listener);
		}
		plat.share(sp);
	}
}
