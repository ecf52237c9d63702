/*
 * Lists AppListItemData entries as app_list_item_view rows, each with an icon, a name, a remark
 * and a download button that opens a web address through ACTION_VIEW. getView reuses convertView
 * and refreshes every child on each bind. One entry, matched by its exact name, gets a built-in
 * remark, a bundled icon and a fixed page. Every other entry uses its own remark and image URL,
 * plus a download link built by getDownloadUrl from its id and token.
 */
package cn.lorvaria.thunderfighterassist.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.thunderfighterassist.MainApplication;
import cn.lorvaria.thunderfighterassist.R;
import cn.lorvaria.thunderfighterassist.data.AppListItemData;

import java.util.List;

public class PhoneassistAdapter extends BaseAdapter {
	/** 应用列表 */
	private List<AppListItemData> list;
	private Context context;

	public PhoneassistAdapter( Context context, List<AppListItemData> list) {
		this.list = list;
		this.context = context;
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
		View itemView = convertView;
		// data is final so the click listeners below can capture it.
		final AppListItemData data = list.get(position);
		
		if (itemView == null) {
			itemView = View.inflate(context, R.layout.app_list_item_view, null);
		}
		ImageView icon = ViewHolder.get(itemView, R.id.app_list_item_ico_img);
		TextView txtAppName = ViewHolder.get(itemView, R.id.app_list_item_name_text1);
		txtAppName.setText(data.getName());
		
		TextView txtRemark = ViewHolder.get(itemView, R.id.remark);
		Button xiazai = ViewHolder.get(itemView, R.id.download_btn_xiazai);
		
		// getName must not return null here, since equals is called on it directly.
		if (data.getName().equals("手游助手")) {
			txtRemark.setText("海量游戏尽在其中，热门礼包想拿就拿，就是这么任性");
			icon.setImageResource(R.drawable.icon_zhushou);
			xiazai.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("http://zhushou.market.example/");
					context.startActivity(new Intent(Intent.ACTION_VIEW, uri));	
				}
			});
		} else {
			// A missing remark or icon clears the recycled row's one.
			if (data.getRemark() != null) {
				txtRemark.setText(data.getRemark());
			} else {
				txtRemark.setText("");
			}
			
			if (data.getImageUrl() != null) {
				MainApplication.IMAGE_CACHE.get(data.getImageUrl(), icon);
			} else {
				icon.setImageDrawable(null);
			}
			// The listener is replaced on each bind so a recycled row downloads the app it now
			// shows.
			xiazai.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(getDownloadUrl(data.getId(), data.getToken()));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);	
				}
			});
		} 		
		
		return itemView;
	}
	
	
	/**
	 * Puts id and token into the query string as they are; e.g. id 42 and token abc end the link
	 * with aid=42&token=abc, and a null token appears as the text null.
	 */
	public static String getDownloadUrl(int id, String token) {
		return "http://marketapi.market.example/index.php?m=android&a=download&aid="+id+"&token="+token;
	}
	
	

}
