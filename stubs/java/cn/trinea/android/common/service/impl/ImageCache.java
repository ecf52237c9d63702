/*
 * Stand-in for Trinea's android-common ImageCache, which no registry serves. A small working
 * image cache: an image is read from the cache folder when it is there, else Volley downloads it,
 * it is kept in the folder, and it is set on the view.
 */
package cn.trinea.android.common.service.impl;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCache {
	private Context context;
	private File cacheFolder;
	private RequestQueue queue;

	public void initData(Context context, String tag) {
		this.context = context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setCacheFolder(String folder) {
		cacheFolder = new File(folder);
	}

	/**
	 * The file that holds, or will hold, the image of the URL.
	 */
	private File getFile(String url) {
		return new File(cacheFolder, Integer.toHexString(url.hashCode()) + ".img");
	}

	/**
	 * Shows the image of the URL on the view; the view keeps the URL as its tag, so that a view
	 * reused for another URL in the meantime is left alone.
	 */
	public void get(final String url, final ImageView view) {
		if (url == null || url.length() == 0) {
			return;
		}
		view.setTag(url);
		final File file = getFile(url);
		// Each hit decodes the file again. This stub keeps no image in memory, unlike Trinea's
		// ImageCache, whose first level is a memory cache.
		if (file.exists()) {
			view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			return;
		}
		if (queue == null) {
			queue = Volley.newRequestQueue(context);
		}
		queue.add(new Request<File>(Request.Method.GET, url, null) {
			@Override
			protected Response<File> parseNetworkResponse(NetworkResponse response) {
				try {
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					out.write(response.data);
					out.close();
				} catch (IOException e) {
					return Response.error(new com.android.volley.VolleyError(e));
				}
				return Response.success(file, null);
			}

			@Override
			protected void deliverResponse(File response) {
				if (url.equals(view.getTag())) {
					view.setImageBitmap(BitmapFactory.decodeFile(response.getPath()));
				}
			}
		});
	}
}
