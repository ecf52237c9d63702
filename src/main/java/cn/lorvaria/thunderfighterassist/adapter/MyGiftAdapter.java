/*
 * Fills the rows of the user's gift box list with each gift's title, code and icon. It reuses
 * recycled rows and caches their child views through ViewHolder.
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
import cn.lorvaria.thunderfighterassist.data.GiftData;
import cn.lorvaria.thunderfighterassist.view.DropDownListView;

import java.util.List;

/**
 * The codes in the user's box: the gift's name and the code.
 */
public class MyGiftAdapter extends ArrayAdapter<GiftData> {

	public MyGiftAdapter(Activity context, List<GiftData> giftDataList,
			DropDownListView listView) {
		// Resource id 0 is passed because getView inflates its own row layout.
		super(context, 0, giftDataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when none is recycled; a recycled row keeps its cached
			// children, so each id is looked up once per row view.
			convertView = View.inflate(getContext(), R.layout.my_gift_item, null);
		}
		GiftData gift = getItem(position);
		TextView name = ViewHolder.get(convertView, R.id.my_gift_item_name_tv);
		TextView number = ViewHolder.get(convertView, R.id.my_gift_item_validity_tv);
		ImageView icon = ViewHolder.get(convertView, R.id.iv_icon);
		name.setText(gift.getTitle());
		number.setText(gift.getCardNo());
		MainApplication.IMAGE_CACHE.get(gift.getIcon(), icon);
		return convertView;
	}
}
