/*
 * Runs once at process start to set up state the activities share. This covers the preferences
 * file, a signed-out uid unless auto-login is on, the image cache and its folder, and the Volley
 * queue that LoginActivity and MyGiftActivity read from the static field.
 */
package cn.lorvaria.thunderfighterassist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.util.CacheManager;

/**
 * 入口函数
 * 
 */
@SuppressLint("NewApi")
public class MainApplication extends Application {
	public static Application gApp;

	public static final ImageCache IMAGE_CACHE = CacheManager.getImageCache();

	public static SharedPreferences preferences;
	public static RequestQueue queue;

	public static final String DEFAULT_CACHE_FOLDER = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/thunderfighterassist" + "/ImageCache";
	public static final String TAG_CACHE = "IMAGE_CACHE";

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		preferences = getSharedPreferences("thunderfighterassist",
				Activity.MODE_PRIVATE);
		// Without auto sign-in, a new launch starts signed out.
		if (!preferences.getBoolean("isAutoLogin", false)) {
			// -1 is also the default MyGiftActivity reads, and commit finishes before any activity
			// starts.
			preferences.edit().putInt("uid", -1).commit();
		}

		IMAGE_CACHE.initData(getApplicationContext(), TAG_CACHE);
		IMAGE_CACHE.setContext(getApplicationContext());
		// 设置缓存目录
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			IMAGE_CACHE.setCacheFolder(DEFAULT_CACHE_FOLDER);
		} else {
			IMAGE_CACHE.setCacheFolder("/data/data/cn.lorvaria.thunderfighterassist/files");
		}

		queue = Volley.newRequestQueue(getApplicationContext());
		gApp = this;

	}
}
