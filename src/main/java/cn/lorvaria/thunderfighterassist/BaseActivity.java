package cn.lorvaria.thunderfighterassist;

import android.app.Activity;
import android.os.Bundle;

import cn.lorvaria.thunderfighterassist.util.AppManager;

/**
 * Base of the account and gift pages: each registers with AppManager while it lives.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration follows super.onCreate, and onDestroy removes the page through
		// finishActivity, so every live page is held by AppManager.
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
