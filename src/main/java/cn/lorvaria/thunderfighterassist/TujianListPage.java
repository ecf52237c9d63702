/*
 * Shows a picture catalogue: a title from the intent extras, a back button, and a
 * GamePicListFragment for the extras' sid in the content area. The starting intent must carry
 * these extras.
 */
package cn.lorvaria.thunderfighterassist;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cn.lorvaria.thunderfighterassist.fragment.GamePicListFragment;

/**
 * A picture catalogue: the title from the "title" extra and the grid of the "sid" extra.
 */
public class TujianListPage extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tujian_list);
		Bundle bundle = getIntent().getExtras();
		((TextView) findViewById(R.id.tv_title)).setText(bundle.getString("title"));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// After a recreation the fragment manager restores the earlier fragment, so adding one
		// only on a fresh start keeps a single list.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.rl_content, new GamePicListFragment(bundle.getInt("sid")))
					.commit();
		}
	}
}
