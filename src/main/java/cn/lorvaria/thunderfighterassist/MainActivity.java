/*
 * Hosts the two menu fragments in a swipeable pager, plus a drop-down menu that opens the gift box
 * or the sign-in page. It extends FragmentActivity rather than BaseActivity, so it registers with
 * AppManager itself in onCreate and onDestroy.
 */
package cn.lorvaria.thunderfighterassist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;

import cn.lorvaria.thunderfighterassist.fragment.FirstMenuFragment;
import cn.lorvaria.thunderfighterassist.fragment.SecondMenuFragment;
import cn.lorvaria.thunderfighterassist.util.AppManager;

/**
 * The start: the two menu pages, and the menu button's popup with my gifts and sign-in.
 */
public class MainActivity extends FragmentActivity {
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		AppManager.getAppManager().addActivity(this);

		// The pages are made once here, and the adapter hands out these instances by position: 0
		// is the first menu, 1 the second.
		final Fragment[] pages = { new FirstMenuFragment(), new SecondMenuFragment() };
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});

		View menu = getLayoutInflater().inflate(R.layout.popubwindow, null);
		// The popup is half the screen wide, for example 540 px on a 1080 px screen, and as tall
		// as its content; the last argument makes it focusable.
		popupWindow = new PopupWindow(menu, getResources().getDisplayMetrics().widthPixels / 2,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		menu.findViewById(R.id.pop_gift).setOnClickListener(new PopupClick(MyGiftActivity.class));
		menu.findViewById(R.id.pop_logon).setOnClickListener(new PopupClick(LoginActivity.class));
		findViewById(R.id.btn_mode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.showAsDropDown(v);
			}
		});
	}

	private class PopupClick implements View.OnClickListener {
		private final Class<?> page;

		PopupClick(Class<?> page) {
			this.page = page;
		}

		@Override
		public void onClick(View v) {
			// The popup is dismissed before the page starts, so it is closed when the user comes
			// back.
			popupWindow.dismiss();
			startActivity(new Intent(MainActivity.this, page));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
