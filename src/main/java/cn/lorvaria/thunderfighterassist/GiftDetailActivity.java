/*
 * Shows one gift pack, identified by the "aid" intent extra, and lets the user claim or pick a
 * card number from it. Each network request runs on its own thread through DataGetterImpl and
 * reports to one of three GetDataBackcall objects. On success, these wrap their view work in a
 * HandlerMission and send it to a handler built on the main looper. Claiming needs a stored uid
 * and a login time less than 30 days old, and the canGetCard flag blocks repeat requests until the
 * result dialog is closed or the request fails. The dialog copies the number to the clipboard.
 */
package cn.lorvaria.thunderfighterassist;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.thunderfighterassist.data.GiftData;
import cn.lorvaria.thunderfighterassist.util.Md5Tool;
import cn.lorvaria.thunderfighterassist.util.MessageHandler;
import cn.lorvaria.thunderfighterassist.util.MessageHandler.HandlerMission;
import cn.lorvaria.thunderfighterassist.util.NetTool;
import cn.lorvaria.thunderfighterassist.webinterface.DataGetterImpl;
import cn.lorvaria.thunderfighterassist.webinterface.GetDataBackcall;

import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 点券详细页面
 * 
 */
public class GiftDetailActivity extends BaseActivity {

	private ImageView backBtn;// 返回按钮
	private Button getCardBtn;// 立即领取
	private Button amoyCardBtn;// 立即淘号
	private Button overTimeBtn;// 已过期
	private Button waitOpenBtn;// 等待开启
	private TextView tvCardName;// 礼包名称
	private TextView tvCardProportion;// 剩余礼品
	private TextView tvCardCompanyName;// 运营商
	private TextView tvValidTime;// 开始使用时间
	private TextView tvValidEndTime; //结束使用时间
	private TextView tvCardTitle; 
	private ProgressBar pbCardProportion;//剩余礼品进度条
	private ProgressBar progressBar; // 刷新等待
	private LinearLayout layoutScrollContent;//包含内容的主布局
	private LinearLayout layoutScrollMethod;//包含使用方法的布局
	private RelativeLayout layoutScrollHeader;
	private LinearLayout layoutScrollMain;
	/**
	 * Private preferences file that holds the "uid" (-1 when logged out) and the "logintime" in
	 * milliseconds, both read in collarNumber.
	 */
	private SharedPreferences preferences;

	/**
	 * Null until the detail load succeeds; it is then read by setAppGiftNoData and used as the
	 * dialog title for claimed or picked numbers.
	 */
	private GiftData appGiftNoData;

	/**
	 * Gift pack id taken from the intent extras and sent as "aid" with every request.
	 */
	private int aid;
	private int uid;//用户id 
	private Handler messageHandler;
	private Bundle bundle;
	private Dialog dialog;//提供复制的dialog
	
	/**
	 * Screen width in pixels, set in onCreate; copyGiftDialog makes the dialog 9/10 of it wide.
	 */
	private int width;
	private int height;
	
	/**
	 * Checked by copyGiftDialog so that no dialog is built after onDestroy has run.
	 */
	private boolean destroyed = false;//界面是否销毁
	/**
	 * Cleared when a claim request starts, and set back to true only when the claim dialog is
	 * closed or the claim request reports an error.
	 */
	private boolean canGetCard = true;//是否允许发起领取请求，防止重复点击
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_detail);
		// Built on the main looper, so missions sent from worker threads run on the UI thread.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		preferences = getSharedPreferences("thunderfighterassist", Context.MODE_PRIVATE);
		destroyed = false;
		bundle = this.getIntent().getExtras();
		// Bundle.getInt gives 0 when "aid" is absent, so that request would go out with aid 0.
		aid = bundle.getInt("aid"); // 礼包ID

		//获取屏幕宽高
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		// Three quarters of the screen height, for example 1920 pixels gives 1440.
		height = metric.heightPixels * 3/4;
		// findView must come first because the next three steps use the fields it sets; initData
		// comes last so the loaded data finds every view bound.
		findView();
		initView();
		initListener();
		initData();
	}
	
	/**
	 * 找到元素
	 */
	private void findView() {
		backBtn = (ImageView) findViewById(R.id.card_return_btn);
		getCardBtn = (Button) findViewById(R.id.get_card_btn);
		amoyCardBtn = (Button) findViewById(R.id.amoy_card_btn);
		overTimeBtn = (Button) findViewById(R.id.over_time_card_btn);
		waitOpenBtn = (Button) findViewById(R.id.wait_open_card_btn);
		tvCardName = (TextView) findViewById(R.id.card_title_tv);
		tvCardProportion = (TextView) findViewById(R.id.card_proportion_value_tv);
		tvCardCompanyName = (TextView) findViewById(R.id.card_company_value_tv);
		tvValidTime = (TextView) findViewById(R.id.gift_usetime_value_tv);
		tvValidEndTime = (TextView) findViewById(R.id.gift_usetime_value_to_tv);
		tvCardTitle = (TextView) findViewById(R.id.noviciate_card_title_tv);
		pbCardProportion = (ProgressBar) findViewById(R.id.card_proportion_pbar);
		progressBar = (ProgressBar) findViewById(R.id.gidt_detail_progress);
		layoutScrollMain = (LinearLayout) findViewById(R.id.card_scrollview_main);
		layoutScrollMethod = (LinearLayout) findViewById(R.id.card_scrollview_method);
		layoutScrollContent = (LinearLayout) findViewById(R.id.card_scrollview_content);
		layoutScrollHeader = (RelativeLayout) findViewById(R.id.card_scrollview_header);
	}

	/**
	 * 初始化元素
	 */
	private void initView() {
		
		// These sections stay hidden while the progress bar shows, and getDataBackcall reveals
		// them once data arrives.
		layoutScrollHeader.setVisibility(View.GONE);
		layoutScrollMethod.setVisibility(View.GONE);
		layoutScrollContent.setVisibility(View.GONE);
		
	}

	/**
	 * 添加监听
	 */
	private void initListener() {
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 立即领取事件
		getCardBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				collarNumber();
			}
		});

		// 立即淘号事件
		amoyCardBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				amoyNumber();
			}
		});

		// 已过期
		overTimeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(GiftDetailActivity.this, "该激活码已过期",
						Toast.LENGTH_LONG).show();
			}
		});

		// 等待开启
		waitOpenBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(GiftDetailActivity.this, "该激活码尚未开启",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The connectivity check and the request both run off the main thread; the result comes
		// back through getDataBackcall.
		new Thread(){
			@SuppressLint("NewApi")
			@Override
			public void run() {
				boolean isConnect = NetTool
						.isConnecting(GiftDetailActivity.this);
				if (isConnect) {
					// 有网络
					new DataGetterImpl().getCardGiftDetailData(
							new String[][] { { "aid", String.valueOf(aid) } },
							getDataBackcall, GiftDetailActivity.this);
				} else {
					// 网络不好
					Message msg = Message.obtain();
					msg.obj = new HandlerMission() {

						@Override
						public void exec() {
							Toast.makeText(
									GiftDetailActivity.this,
									"网络状态不好哦,请检查网络是否正常",
									Toast.LENGTH_SHORT).show();
						}
					};
					messageHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Receives the detail load result and sends its view work to messageHandler instead of
	 * touching views from the calling thread.
	 */
	private final GetDataBackcall getDataBackcall = new GetDataBackcall() {

		@Override
		public void errorBackcall(Object option) {
			Message msg = Message.obtain();
			msg.obj = new HandlerMission() {

				@Override
				public void exec() {
					Toast.makeText(GiftDetailActivity.this,
							"网络状态不好哦,请检查网络是否正常", Toast.LENGTH_SHORT).show();
				}
			};
			messageHandler.sendMessage(msg);
		}

		@Override
		public void backcall(Object option) {
			// Stored before the mission is sent, so setAppGiftNoData reads the new data when the
			// mission runs.
			appGiftNoData = (GiftData) option;
			Message msg = Message.obtain();
			msg.obj = new HandlerMission() {
				@Override
				public void exec() {					
					layoutScrollHeader.setVisibility(View.VISIBLE);
					layoutScrollMethod.setVisibility(View.VISIBLE);
					layoutScrollContent.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					setAppGiftNoData();
				}
			};
			messageHandler.sendMessage(msg);
		}
	};
	
	/**
	 * 更新礼包详情显示
	 */
	private void setAppGiftNoData() {
		tvCardName.setText(appGiftNoData.getTitle());
		// The same proportion drives both the label and the bar, so 35 shows as "35%" with the bar
		// at 35.
		tvCardProportion.setText(appGiftNoData.getProportion() + "%");
		pbCardProportion.setProgress(appGiftNoData.getProportion());
		tvCardCompanyName.setText(appGiftNoData.getOperat());
		tvValidTime.setText(appGiftNoData.getDateline());
		tvValidEndTime.setText(appGiftNoData.getEndline());
		
		
		// Statuses -1, 0, -3 and -2 each reveal one button; any other status makes no button
		// visible here.
		switch (appGiftNoData.getStatus()) {
		case -1:
			waitOpenBtn.setVisibility(View.VISIBLE);
			break;
		case 0:
			getCardBtn.setVisibility(View.VISIBLE);
			break;
		case -3:
			overTimeBtn.setVisibility(View.VISIBLE);
			break;
		case -2:
			amoyCardBtn.setVisibility(View.VISIBLE);
			break;
		}
		
		//设置内容，使用方法
		WebView wvGiftDetailContent = (WebView) findViewById(R.id.card_content_wv);
		wvGiftDetailContent.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The reward and intro fields are loaded as HTML with a null base URL.
		wvGiftDetailContent.loadDataWithBaseURL(null,
				appGiftNoData.getReward(), "text/html", "utf-8", null);
		WebView wvGiftUseWay = (WebView) findViewById(R.id.card_way_wv);
		wvGiftUseWay
				.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		wvGiftUseWay.loadDataWithBaseURL(null, appGiftNoData.getIntro(),
				"text/html", "utf-8", null);
	}

	/**
	 * 领取卡号
	 */
	private void collarNumber() {
		// Read again on every click, so a login done after this screen opened is picked up.
		uid = preferences.getInt("uid", -1);
		//当前用户没有登陆
		if(-1 == uid){
			Toast.makeText(getApplicationContext(), "请登录", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(GiftDetailActivity.this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else{
			//当前用户已经登陆
			long logintime = preferences.getLong("logintime", 0);
			long judgetime = System.currentTimeMillis() - logintime;
			// 30 days in milliseconds is 2,592,000,000, which is larger than the int maximum, so
			// the L suffix keeps the product in long arithmetic.
			long maxtime = 30L * 24 * 60 * 60 * 1000;
			// A missing logintime defaults to 0, which makes judgetime roughly the current epoch
			// time, so it counts as expired.
			if(judgetime <= maxtime){
				//没有超时
				Toast.makeText(getApplicationContext(),"正在从库中提取卡号请稍等", Toast.LENGTH_LONG).show();
				// A second click while a claim is in flight falls to the else branch and only
				// shows a "processing" toast.
				if(canGetCard){
					canGetCard = false;
					getCardBtn.setClickable(false);
				new Thread() {
					@Override
					public void run() {
						// The token is the MD5 of aid, a fixed text, uid and a second fixed text,
						// joined in that order.
						new DataGetterImpl().getCardNumber(
								new String[][] { { "aid", String.valueOf(aid) },
										{ "uid", String.valueOf(uid) },
										{ "token", Md5Tool.md5(String.valueOf(aid) + "YOUR_TOKEN_SALT" + String.valueOf(uid) + "YOUR_TOKEN_SUFFIX") }
										}, collarToDataBackcall, GiftDetailActivity.this);
					}
				}.start();
			}else{
				Toast.makeText(getApplicationContext(), "正在处理请稍等", Toast.LENGTH_SHORT).show();
			}
		}else{
				Toast.makeText(getApplicationContext(), "验证超时，请重新登陆", Toast.LENGTH_SHORT).show();
				//清除用户登陆状态
				SharedPreferences.Editor ed = preferences.edit();
				// Writing -1 makes the next click take the not-logged-in branch; logintime is left
				// in place.
				ed.putInt("uid", -1);
				ed.commit();
				//返回登陆
				Intent intent = new Intent(GiftDetailActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	}

	private final GetDataBackcall collarToDataBackcall = new GetDataBackcall() {

		@Override
		public void backcall(Object option) {
			// Claim results arrive as an Object[] that holds a status string and then the number.
			String status = (String) ((Object[]) option)[0];
			final String number = (String) ((Object[]) option)[1];
			Message message = Message.obtain();
			// Status "1" shows the number under the gift title; any other status shows the same
			// number labelled as already claimed today.
			if(null != status && "1".equals(status)) {
				message.obj = new HandlerMission() {
					
					@Override
					public void exec() {
						copyGiftDialog(number,appGiftNoData.getTitle());
					}
				};
			}else{
				message.obj = new HandlerMission() {
					
					@Override
					public void exec() {
						copyGiftDialog(number,"你今天已经领取的卡号");
					}
				};	
			}
			messageHandler.sendMessage(message);
		}
		
		@Override
		public void errorBackcall(Object option) {
			// Re-enables claiming so the user can retry after a failed request.
			canGetCard = true;
			getCardBtn.setClickable(true);
		}
	};
	
	/**
	 * 淘卡号
	 */
	private void amoyNumber() {
		new Thread(){
			@Override
			public void run() {
				new DataGetterImpl().getCardNumberTao(
						new String[][] { { "aid", String.valueOf(aid) } },
						amoyToDataBackcall, GiftDetailActivity.this);
			}
		}.start();
	}
	
	private final GetDataBackcall amoyToDataBackcall = new GetDataBackcall() {

		@Override
		public void backcall(Object option) {
			// Picking results differ from claim results: the status is an Integer and the second
			// slot is a String array.
			int status = (Integer) ((Object[]) option)[0];
			final String[] number = (String[]) ((Object[]) option)[1];
			Message message = Message.obtain();
			if(status == 1) {
				message.obj = new HandlerMission() {
					
					@Override
					public void exec() {
						// The index is 0, 1 or 2, for example 0.72 * 3 = 2.16, which truncates to
						// 2, so the array needs at least three entries.
						copyGiftDialog(number[(int) (Math.random() * 3)],appGiftNoData.getTitle());
					}
				};
			}else{
				message.obj = new HandlerMission() {
					
					@Override
					public void exec() {
						Toast.makeText(getApplicationContext(), "淘号失败, 请检查是否短时间内连续淘号.", Toast.LENGTH_LONG).show();
					}
				};	
			}
			messageHandler.sendMessage(message);
		}
		
		@Override
		public void errorBackcall(Object option) {
			// the same network message as a failed load of the detail
			getDataBackcall.errorBackcall(option);
		}
	};

	/**
	 * 提供复制的dialog
	 */
	private void copyGiftDialog(final String number, String name) {
		// The layout is inflated and its views are found before the destroyed check, but they are
		// shown only when the activity is still alive.
		View layout = getLayoutInflater().inflate(R.layout.copy_gift_number,
				null);
		TextView tvCopyName = (TextView) layout
				.findViewById(R.id.copy_number_name_tv); // 礼包名称
		TextView tvCopyNumber = (TextView) layout
				.findViewById(R.id.copy_number_value_tv); // 卡号
		Button btnCopy = (Button) layout.findViewById(R.id.copy_number_btn); // 复制卡号到剪切板
		ImageView closeImg = (ImageView) layout
				.findViewById(R.id.number_close_img);// 关闭
		if (!destroyed) {
			dialog = new Dialog(this, R.style.dialog);
			dialog.setContentView(layout);
			// Not cancelable, so the dialog closes only through the copy button or the close
			// image, and both of them also re-enable claiming.
			dialog.setCancelable(false);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// For example, a width of 1080 gives a dialog width of 972 pixels.
			lp.width = width * 9 / 10;
			dialogWindow.setAttributes(lp);
			dialogWindow.setGravity(Gravity.CENTER);
			dialog.show();
			tvCopyName.setText(String.valueOf(name));
			tvCopyNumber.setText(String.valueOf(number));
			
			// 复制卡号到剪切板 
			btnCopy.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// ClipData arrived with Honeycomb; older versions fall back to
					// android.text.ClipboardManager.setText.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						//新版本 
						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData cd = ClipData.newPlainText("cardNo", number);
						cm.setPrimaryClip(cd);
						Toast.makeText(GiftDetailActivity.this, "已复制到剪贴板", Toast.LENGTH_LONG).show();
					} else {
						//旧版本
						android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(number);
						Toast.makeText(GiftDetailActivity.this, "已复制到剪贴板", Toast.LENGTH_LONG).show();
					}
					// Closes the dialog after copying and re-enables claiming, the same as the
					// close image does.
					dialog.dismiss();
					canGetCard = true;
					getCardBtn.setClickable(true);
				}
			});
			
			
			closeImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					canGetCard = true;
					getCardBtn.setClickable(true);
				}
			});
		} else {
			// Shown instead of a dialog when the activity has already been destroyed.
			Toast.makeText(getApplicationContext(),"礼包已经存入您的存号箱中", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page tracking; onPageStart here is paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("GiftDetailActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GiftDetailActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set after super.onDestroy and read by copyGiftDialog.
		destroyed = true;
	}

}
