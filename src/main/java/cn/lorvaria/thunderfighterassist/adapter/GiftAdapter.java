/*
 * Binds GiftData items to gift_item rows in a ListView and opens GiftDetailActivity with the
 * gift's aid. That happens when a row is tapped or when the row's visible action button is
 * pressed. The constructor attaches the row-click listener to the ListView it is given. getView
 * builds or recycles rows through ViewHolder and picks one of four buttons from the gift's status.
 * Both paths put the same int extra, named aid, into the intent, so a row tap and a button press
 * open the same detail screen.
 */
package cn.lorvaria.thunderfighterassist.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.thunderfighterassist.GiftDetailActivity;
import cn.lorvaria.thunderfighterassist.R;
import cn.lorvaria.thunderfighterassist.data.GiftData;

import java.util.List;

public class GiftAdapter extends ArrayAdapter<GiftData> {

	private ListView listView;

	public GiftAdapter(Activity context, List<GiftData> GiftDataList,
			ListView listView) {
		super(context, 0, GiftDataList);
		this.listView = listView;
		// Field initializers run after super and before this body, so listener is already set when
		// it is registered here.
		listView.setOnItemClickListener(listener);
	}
	
	 private final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
	            // Header and footer rows report an id of -1, so taps on them are skipped; for real
	            // rows ArrayAdapter returns the position as the id.
	            if(id != -1) {
	            	// The position is used unshifted, as an index straight into the adapter's own
	            	// list.
	            	GiftData appGiftData = getItem(position);
                    Intent intent = new Intent(getContext(), GiftDetailActivity.class);
                    Bundle b = new Bundle();
                    // The detail screen receives the gift as an int extra under the key aid.
                    b.putInt("aid", appGiftData.getAid()); 
                    intent.putExtras(b);
                    ((Activity) getContext()).startActivity(intent);
	            }
	        }
	    };
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		GiftData giftData = getItem(position);
		ViewHolder holder;
		Activity activity = (Activity) getContext();
		// The first time a row is made, its child views are looked up once and kept in a
		// ViewHolder stored as the view's tag, so later binds of a recycled row skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(
					R.layout.gift_item, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.game_gift_item_name_tv);
			holder.tvStartValidity = (TextView) convertView
					.findViewById(R.id.game_gift_item_validity_start_tv);
			holder.tvFinalValidity = (TextView) convertView
					.findViewById(R.id.game_gift_item_validity_final_tv);
			 holder.btnGrabNumber_linghao = (Button) convertView.findViewById(R.id.game_gift_item_btn);
			 holder.btnGrabNumber_taohao = (Button) convertView.findViewById(R.id.game_gift_item_btn_yellow);
			 holder.btnGrabNumber_guoqi = (Button) convertView.findViewById(R.id.game_gift_item_btn_overtime);
			 holder.btnGrabNumber_wait = (Button) convertView.findViewById(R.id.game_gift_item_btn_wait);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.titleView.setText(giftData.getTitle());
		holder.tvStartValidity.setText(giftData.getDateline());
		holder.tvFinalValidity.setText(giftData.getEndline());
		// Exactly one of the four buttons is shown: status -2 shows taohao, -3 guoqi, 0 linghao,
		// and any other value wait. Each branch sets all four, because a recycled row still
		// carries the visibility from its last gift.
		if (-2 == giftData.getStatus()) {
			holder.btnGrabNumber_taohao.setVisibility(View.VISIBLE);
			holder.btnGrabNumber_linghao.setVisibility(View.GONE);
			holder.btnGrabNumber_guoqi.setVisibility(View.GONE);
			holder.btnGrabNumber_wait.setVisibility(View.GONE);
		}else if (-3 == giftData.getStatus()) {
			holder.btnGrabNumber_guoqi.setVisibility(View.VISIBLE);
			holder.btnGrabNumber_linghao.setVisibility(View.GONE);
			holder.btnGrabNumber_taohao.setVisibility(View.GONE);
			holder.btnGrabNumber_wait.setVisibility(View.GONE);
		}else if (giftData.getStatus() == 0) {
			holder.btnGrabNumber_guoqi.setVisibility(View.GONE);
			holder.btnGrabNumber_linghao.setVisibility(View.VISIBLE);
			holder.btnGrabNumber_taohao.setVisibility(View.GONE);
			holder.btnGrabNumber_wait.setVisibility(View.GONE);
		}else{
			holder.btnGrabNumber_guoqi.setVisibility(View.GONE);
			holder.btnGrabNumber_linghao.setVisibility(View.GONE);
			holder.btnGrabNumber_taohao.setVisibility(View.GONE);
			holder.btnGrabNumber_wait.setVisibility(View.VISIBLE);
		}
		
		// New listeners are set on every bind so a recycled row never keeps the aid of the gift it
		// showed before.
		holder.btnGrabNumber_linghao.setOnClickListener(new ClickListener(giftData.getAid()));
		holder.btnGrabNumber_taohao.setOnClickListener(new ClickListener(giftData.getAid()));
		holder.btnGrabNumber_guoqi.setOnClickListener(new ClickListener(giftData.getAid()));
		holder.btnGrabNumber_wait.setOnClickListener(new ClickListener(giftData.getAid()));
		return convertView;
	}

	/**
	 * Holds the aid captured at bind time and starts GiftDetailActivity with it, the same way a
	 * row tap does.
	 */
	private class ClickListener implements View.OnClickListener {

		private final int aid;

		public ClickListener( int aid) {
			this.aid = aid;
		}
		public void onClick(View v) {
            Intent intent = new Intent(getContext(), GiftDetailActivity.class);
            Bundle b = new Bundle();
            b.putInt("aid", aid); 
            intent.putExtras(b);
            ((Activity) getContext()).startActivity(intent);
		}

	}
	private class ViewHolder {
		private TextView titleView;
		TextView tvStartValidity;
		TextView tvFinalValidity;
		Button btnGrabNumber_linghao;
		Button btnGrabNumber_taohao;
		Button btnGrabNumber_guoqi;
		Button btnGrabNumber_wait;

	}

}
