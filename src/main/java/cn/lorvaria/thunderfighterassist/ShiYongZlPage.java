package cn.lorvaria.thunderfighterassist;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import cn.lorvaria.thunderfighterassist.adapter.PagerSlidingTabAdvancedAdapter;
import cn.lorvaria.thunderfighterassist.fragment.RaidersListFragment;

/**
 * The practical guides: four tabs of guide lists, and a search on the shown tab.
 */
public class ShiYongZlPage extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamepic);
		final ViewPager pager = (ViewPager) findViewById(R.id.pager);
		final PagerSlidingTabAdvancedAdapter adapter = new PagerSlidingTabAdvancedAdapter(
				getSupportFragmentManager());
		pager.setAdapter(adapter);
		final EditText search = (EditText) findViewById(R.id.et_search);
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The fragment the pager shows, which after a restart is the restored one
				RaidersListFragment shown = (RaidersListFragment) adapter.instantiateItem(pager,
						pager.getCurrentItem());
				// instantiateItem opens a transaction on the adapter, and finishUpdate commits it
				// before the fragment is used.
				adapter.finishUpdate(pager);
				// Only the shown tab searches; the other tabs keep their lists.
				shown.setParams(search.getText().toString().trim());
				return true;
			}
		});
	}
}
