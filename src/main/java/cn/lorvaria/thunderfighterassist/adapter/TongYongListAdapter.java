/*
 * Fills picture grid cells with an article's title and its litpic picture. It reuses recycled
 * cells and looks up their children once through ViewHolder.
 */
package cn.lorvaria.thunderfighterassist.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.thunderfighterassist.MainApplication;
import cn.lorvaria.thunderfighterassist.R;
import cn.lorvaria.thunderfighterassist.data.NewsRaiders;

import java.util.List;

/**
 * Picture grid cells: the article's picture and title.
 */
public class TongYongListAdapter extends ArrayAdapter<NewsRaiders> {

	public TongYongListAdapter(Activity context, List<NewsRaiders> list) {
		// Resource 0 is passed because getView inflates tongyong_list_item itself.
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(),
					R.layout.tongyong_list_item, null);
		}
		NewsRaiders item = getItem(position);
		ImageView icon = ViewHolder.get(convertView, R.id.iv_tongyong_icon);
		TextView title = ViewHolder.get(convertView, R.id.iv_tongyong_title);
		title.setText(item.getTitle());
		// The picture URL and the cell's image view go to the app's shared image cache.
		MainApplication.IMAGE_CACHE.get(item.getLitpic(), icon);
		return convertView;
	}
}
