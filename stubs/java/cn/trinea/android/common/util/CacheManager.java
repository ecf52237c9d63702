/*
 * Stand-in for Trinea's android-common CacheManager, which no registry serves: it hands out the
 * one ImageCache of the app.
 */
package cn.trinea.android.common.util;

import cn.trinea.android.common.service.impl.ImageCache;

public class CacheManager {
	private static final ImageCache IMAGE_CACHE = new ImageCache();

	public static ImageCache getImageCache() {
		return IMAGE_CACHE;
	}
}
