/*
 * Shows one authorization card, passed in the extras as "curCard" and "position", and lets the
 * user make that card's customer the current one. The switch first looks for the customer in the
 * cached Constants.certificationCustoms list. On a match it stores the customer in the "settings"
 * preferences, refreshes alias and tags, broadcasts CUSTOMER_ACTION with the list index and
 * finishes. With no match, sendCertificationCustomReq fetches the list on a background thread, and
 * the main-thread handler runs the same switch against the fetched list or shows a toast for each
 * failure code. The button is disabled when the card's customer is already the stored customerId.
 */
package com.alvotia.julp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.julp.R;
import com.alvotia.julp.base.BaseActivity;
import com.alvotia.julp.base.HttpPostHelper;
import com.alvotia.julp.base.MyReceiver;
import com.alvotia.julp.base.WeiKeApplication;
import com.alvotia.julp.bean.MyAuthCards;
import com.alvotia.julp.bean.ServiceCustom;
import com.alvotia.julp.widget.utils.Constants;
import com.alvotia.julp.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthDetailsActivity extends BaseActivity {
	private Bundle bundle = null;
	/**
	 * Index of the card in the caller's list; stays 0 when no extras arrive, which picks the first
	 * background.
	 */
	private int position = 0;
	private MyAuthCards auth = new MyAuthCards();

	private ImageView imageview_userimg;
	private TextView tv_username;
	private TextView tv_authCode;
	private LinearLayout layout_;
	private TextView tv_authTitle;
	private TextView tv_authTime;
	private TextView tv_authEffectiveTime;

	private Button btn_auth_activity;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_auth_detail);
		// Assigns the userId field declared lower down, whose initializer "" runs first; it
		// becomes the "userId" request parameter.
		userId = getStringSharePreferences("settings", "userid");

		bundle=getIntent().getExtras();
		if (bundle != null) {
			position = bundle.getInt("position");
			auth = (MyAuthCards) bundle.getSerializable("curCard");
		}

		initTopBar();
		initView();

	}

	private void initView() {
		layout_ = (LinearLayout) findViewById(R.id.layout_);
		imageview_userimg = (ImageView) findViewById(R.id.imageview_userimg);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_authCode = (TextView) findViewById(R.id.tv_authCode);
		tv_authTitle = (TextView) findViewById(R.id.tv_authTitle);
		tv_authTime = (TextView) findViewById(R.id.tv_authTime);
		tv_authEffectiveTime = (TextView) findViewById(R.id.tv_authEffectiveTime);

		btn_auth_activity = (Button) findViewById(R.id.btn_auth_activity);

		setText();

		// When the card's customer is already the current one, the button is relabelled and
		// disabled, so its click listener cannot fire.
		if (auth.getCustomerId().equals(
				getStringSharePreferences("settings", "customerId"))) {
			btn_auth_activity.setText("正在使用");
			btn_auth_activity.setEnabled(false);
		}

		btn_auth_activity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Counts matches in the cached list; the loop breaks on the first match, so j
					// ends as 0 or 1, and 0 sends the network request.
					int j = 0;
					for (int i = 0; i < Constants.certificationCustoms.size(); i++) {
						if (auth.getCustomerId().equals(
								Constants.certificationCustoms.get(i)
										.getCustomerId())) {
							showToast("切换授权码ing...");
							// Both flags are set before the preference writes, and the handler's
							// failure path sets them back to false and true.
							Constants.isClickUse = true;
							Constants.isViewPagerZero = false;
							setStringSharedPreferences("settings",
									"customerName",
									Constants.certificationCustoms.get(i)
											.getCustomerName());
							setStringSharedPreferences("settings",
									"default_customerid",
									auth.getCustomerId());
							// customerId is written before setAliasAndTags runs and before the
							// broadcast is sent.
							setStringSharedPreferences("settings", "customerId",
									auth.getCustomerId());
							MyReceiver.setAliasAndTags(AuthDetailsActivity.this);

							// Receivers of this broadcast get the customer's index in
							// Constants.certificationCustoms so they can select it.
							Intent intent = new Intent(
									"com.std.wky.CUSTOMER_ACTION");
							intent.putExtra("position", i);
							sendBroadcast(intent);

							j++;

							// finish() followed by break ends the screen and the loop after the
							// first match.
							finish();
							break;
						}
					}

					if (j == 0) {
						showToast("切换授权码ing...");
						sendCertificationCustomReq();
					}

				} catch (Exception e) {
					// Any exception during the lookup, for example a null
					// Constants.certificationCustoms failing on size(), ends here with a toast and
					// no switch.
					showToast("暂不能使用");
				}
			}
		});

	}

	// 设置显示内容
	private void setText() {
		imageLoader.displayImage(auth.getCustomerPhoto(), imageview_userimg,
				Constants.mainOptions);
		tv_username.setText(auth.getCustomerName());
		tv_authCode.setText("NO:"+auth.getAuthCode());
		tv_authTitle.setText(auth.getAuthTitle());
		tv_authEffectiveTime.setText("截止日期：" + auth.getAuthEffectiveTime());
		tv_authTime.setText("授权日期：" + auth.getAuthTime());
		// position % 4 cycles four backgrounds: position 5 gives 1 and bg02. A negative position
		// gives a negative remainder, so no branch matches and the layout's own background stays.
		if (position % 4 == 0) {
			layout_.setBackgroundResource(R.drawable.auth_shape_bg01);
		} else if (position % 4 == 1) {
			layout_.setBackgroundResource(R.drawable.auth_shape_bg02);
		} else if (position % 4 == 2) {
			layout_.setBackgroundResource(R.drawable.auth_shape_bg03);
		} else if (position % 4 == 3) {
			layout_.setBackgroundResource(R.drawable.auth_shape_bg04);
		}
	}

	private void initTopBar() {
		TextView textview_public_top_title = (TextView) findViewById(R.id.textview_public_top_title);
		textview_public_top_title.setText("授权码详情");
	}

	public void finishActivity(View view) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("授权码详情");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("授权码详情");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Handler message codes: the first three follow the server status or a parse failure, and the
	 * last means no network.
	 */
	public final int CERTIFICATION_SUCCESS = 1010;
	public final int CERTIFICATION_FAILED = 1011;
	public final int CERTIFICATION_EXCEPTION = 1012;
	public final int CERTIFICATIONNETWORK_ERROR = 2011;
	/**
	 * Replaced by the parsed list on the request thread, then read by the handler when
	 * CERTIFICATION_SUCCESS arrives.
	 */
	List<ServiceCustom> certificationCustoms = new ArrayList<ServiceCustom>();
	String userId = "";
	ServiceCustom custom = new ServiceCustom();

	private void sendCertificationCustomReq() {
		// Connectivity is checked before any thread starts; with no network, message 2011 is
		// posted straight away.
		boolean isNetAvailable = isConnNet(this);
		if (isNetAvailable) {
			new Thread() {
				public void run() {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("params",
							initParams(userId, 1, "android")));
					String result = HttpPostHelper.download(
							"getSpecificCustomerList", nameValuePairs);
					// A null or empty response counts as an exception result.
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Status "100" means success and "200" means failure; "-100", any
							// other value and a missing status all post CERTIFICATION_EXCEPTION.
							String status = jsonObject.optString("status");
							if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("100")) {
								// The old list is cleared and then the field is pointed at the
								// newly parsed list.
								if (certificationCustoms != null) {
									certificationCustoms.clear();
								}
								certificationCustoms = custom.toParse(result);
								handler.sendEmptyMessage(CERTIFICATION_SUCCESS);
							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("200")) {
								handler.sendEmptyMessage(CERTIFICATION_FAILED);
							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("-100")) {
								handler.sendEmptyMessage(CERTIFICATION_EXCEPTION);
							} else {
								handler.sendEmptyMessage(CERTIFICATION_EXCEPTION);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(CERTIFICATION_EXCEPTION);
						}

					} else {
						handler.sendEmptyMessage(CERTIFICATION_EXCEPTION);
					}
				}
			}.start();
		} else {
			handler.sendEmptyMessage(CERTIFICATIONNETWORK_ERROR);
		}
	}
	
	/**
	 * Built on the main thread with the activity, so messages from the request thread are handled
	 * where toasts and finish() may run.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CERTIFICATION_SUCCESS:
				// The fetched list becomes the global cache, then the same preference writes and
				// broadcast as the cached path run, for the card's customer's entry. An empty list,
				// or one without that customer, means no switch.
				if (certificationCustoms.size() > 0) {
					try {
						int i = 0;
						// i advances until the ids match. If none does, get(i) runs past the end
						// and throws, and the catch below shows a toast and resets the flags.
						while (!auth.getCustomerId().equals(certificationCustoms.get(i).getCustomerId())) {
							i++;
						}
						// The global cache is replaced only once a matching entry has been found.
						Constants.certificationCustoms = certificationCustoms;
						Constants.isClickUse = true;
						Constants.isViewPagerZero = false;
						setStringSharedPreferences("settings", "customerName",
								Constants.certificationCustoms.get(i).getCustomerName());
						setStringSharedPreferences("settings",
								"default_customerid", auth.getCustomerId());
						setStringSharedPreferences("settings", "customerId",
								auth.getCustomerId());
						MyReceiver.setAliasAndTags(AuthDetailsActivity.this);

						Intent intent = new Intent("com.std.wky.CUSTOMER_ACTION");
						intent.putExtra("position", i);
						sendBroadcast(intent);

						finish();
					} catch (Exception e) {
						showToast("对不起，暂不能切换");
						// On failure the flags go back to false and true, undoing what the cached
						// path would have set.
						Constants.isClickUse = false;
						Constants.isViewPagerZero = true;
					}
				} else {
					showToast("对不起，暂不能切换");
				}
				break;

			case CERTIFICATION_FAILED:
				showToast("对不起，暂不能切换");
				break;
			case CERTIFICATION_EXCEPTION:
				showToast("对不起，暂不能切换");
				break;
			case CERTIFICATIONNETWORK_ERROR:
				showToast("网络不是很好，请稍后再试");
				break;
			}
		}
	};
	
	/**
	 * Builds the JSON request body with versionIdentifiers taken from a string resource. If put
	 * throws, the exception is printed and the object built so far is still returned.
	 */
	private String initParams (String userId,int pageNo,String mobileType) {
		JSONObject jsonobject = new JSONObject();
		try {
			jsonobject.put("userId", userId);
			jsonobject.put("pageNo", pageNo);
			jsonobject.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
			jsonobject.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobject.toString();
	}

}
