/*
 * Shows NewsRaiders entries as news_list_item rows in a DropDownListView and opens
 * NewsDetailActivity for a tapped entry, passing its aid as a String extra. The constructor
 * registers the click handler on the list view, and getView fills each row's title, friendly date
 * and thumbnail.
 */
package cn.lorvaria.thunderfighterassist.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.thunderfighterassist.MainApplication;
import cn.lorvaria.thunderfighterassist.NewsDetailActivity;
import cn.lorvaria.thunderfighterassist.R;
import cn.lorvaria.thunderfighterassist.data.NewsRaiders;
import cn.lorvaria.thunderfighterassist.util.StringUtils;
import cn.lorvaria.thunderfighterassist.view.DropDownListView;

import java.util.List;

public class NewsRaidersAdapter extends BaseAdapter {
	/** news列表 */
	private List<NewsRaiders> list;
	private Context context;
	private int type;

	public NewsRaidersAdapter(final Activity activity, final List<NewsRaiders> list,
			final DropDownListView listView, int type) {
		this.context = activity;
		this.list = list;
		this.type = type;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				// A -1 id marks a header or footer row; other rows get their position as id from
				// getItemId.
				if (id != -1) {
					NewsRaiders newsRaiders;
					// When the list view has header views, the position counts them, so one is
					// subtracted; e.g. with one header, position 1 is list entry 0.
					if (listView.getHeaderViewsCount() == 0) {
						newsRaiders = list.get(position);
					} else {
						newsRaiders = list.get(position - 1);
					}
					Intent intent = new Intent(context,
							NewsDetailActivity.class);
					Bundle b = new Bundle();
					b.putString("aid", newsRaiders.getAid());
					intent.putExtras(b);
					context.startActivity(intent);
				}
			}
		});

	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsRaiders news = list.get(position);
		// A fresh row is inflated on every call and convertView is not reused, so nothing carries
		// over between rows.
		View rootView = View.inflate(context, R.layout.news_list_item, null);
		TextView tvtitle = ViewHolder.get(rootView, R.id.tv_newsraiders_title);
		TextView tvdate = ViewHolder.get(rootView, R.id.tv_newsraiders_date);
		ImageView iv_icon = ViewHolder.get(rootView, R.id.iv_icon);
		//设置标题
		if (type == 1) {
			tvtitle.setText(news.getTitle());
		} else {
			tvtitle.setText(news.getShortTitle());
		}
		
		tvdate.setText(StringUtils.friendly_time(news.getPubdate()));
		// The thumbnail goes through the shared image cache only when the entry has a picture URL.
		if (news.getLitpic() != null) {
			MainApplication.IMAGE_CACHE.get(news.getLitpic(), iv_icon);
		}
		return rootView;
	}

}
