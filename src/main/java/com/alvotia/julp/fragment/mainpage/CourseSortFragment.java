/*
 * Loads the current user's customer list on a worker thread, publishes it in
 * Constants.certificationCustoms and makes one customer current. The current customer is the one
 * whose id matches the stored "customerId", or the first one. It saves that customer's id and name
 * in the "settings" preferences, shows its name and details, and broadcasts
 * com.std.testpager.fresh with its fields. Broadcasts on HomePageActivity.CUSTOMER_ACTION carrying
 * a "position" switch the current customer. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it works even while the view is hidden.
 */
package com.alvotia.julp.fragment.mainpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvotia.julp.R;
import com.alvotia.julp.activity.HomePageActivity;
import com.alvotia.julp.base.BaseFragment;
import com.alvotia.julp.base.HttpPostHelper;
import com.alvotia.julp.bean.ServiceCustom;
import com.alvotia.julp.widget.utils.Constants;
import com.alvotia.julp.widget.utils.StringHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Home page 0: loads the user's certified customers and announces the current one with the
 * com.std.testpager.fresh broadcast, which the home page and its other tabs follow.
 */
public class CourseSortFragment extends BaseFragment {

	private ScrollView scrollView;
	private TextView nameText;
	private TextView detailsText;
	/** The user whose customers were loaded last; a change (e.g. a sign-in) loads again. */
	private String loadedUserId;
	/**
	 * Written by the worker thread and read by the handler after the message arrives; each load
	 * replaces the whole list rather than changing it.
	 */
	private List<ServiceCustom> loaded = new ArrayList<ServiceCustom>();

	private final BroadcastReceiver customerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "position" extra selects index 0; announce needs the index to lie within
			// Constants.certificationCustoms.
			announce(intent.getIntExtra("position", 0));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister call in onDestroy; registering again without it would leave
		// two receivers on the same action.
		getActivity().registerReceiver(customerReceiver,
				new IntentFilter(HomePageActivity.CUSTOMER_ACTION));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_course_sort, container, false);
		scrollView = (ScrollView) view.findViewById(R.id.scrollview_course_sort);
		nameText = (TextView) view.findViewById(R.id.textview_customer_name);
		detailsText = (TextView) view.findViewById(R.id.textview_customer_details);
		view.findViewById(R.id.btn_else_function).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomePageActivity) getActivity()).initElseFuncWindow();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		String userId = getStringSharePreferences("settings", "userid");
		// loadedUserId starts null and equals(null) is false, so the first resume always loads;
		// later resumes load only after the stored user id changes.
		if (!userId.equals(loadedUserId)) {
			// Set before the request starts, so a resume during the request does not send a second
			// one; message 1001 clears it again.
			loadedUserId = userId;
			sendCustomerReq(userId);
		}
	}

	/** Scrolls back to the top. */
	public void setHomePageNum() {
		// The view may not exist yet when the home page calls this.
		if (scrollView != null) {
			scrollView.scrollTo(0, 0);
		}
	}

	private void sendCustomerReq(final String userId) {
		// Read on the calling thread before the worker starts, while the fragment still has its
		// resources.
		final String versionIdentifiers = getString(R.string.versionIdentifiers);
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("params",
						initParams(userId, versionIdentifiers)));
				String result = HttpPostHelper.download("getSpecificCustomerList", params);
				List<ServiceCustom> list = new ArrayList<ServiceCustom>();
				try {
					// Only a reply with status "100" is parsed; any other status, or an empty
					// reply, leaves the list empty. Example: {"status":"200"} gives an empty list,
					// message 1000, and cleared texts.
					if (!StringHelper.isNullOrEmpty(result)
							&& "100".equals(new JSONObject(result).optString("status"))) {
						list = new ServiceCustom().toParse(result);
					}
				} catch (JSONException e) {
					// A parse failure keeps the empty list, because list is only reassigned after
					// toParse returns.
					e.printStackTrace();
				}
				loaded = list;
				// Only a null result counts as no answer; an empty string still sends 1000.
				handler.sendEmptyMessage(result == null ? 1001 : 1000);
			}
		}.start();
	}

	private String initParams(String userId, String versionIdentifiers) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			// Always asks for page 1, so only the first page of customers is loaded.
			object.put("pageNo", 1);
			object.put("versionIdentifiers", versionIdentifiers);
			object.put("mobileType", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/** 1000: answered, with the user's customers or none; 1001: no answer, tried again on the next resume. */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The fragment was detached while the request ran, so the views and the activity must
			// not be touched.
			if (getActivity() == null) {
				return;
			}
			if (msg.what == 1001) {
				// Clearing it makes the next onResume send the request again.
				loadedUserId = null;
			}
			// Must come before announce, which reads the customer from this shared list rather
			// than from loaded.
			Constants.certificationCustoms = loaded;
			if (loaded.size() > 0) {
				String stored = getStringSharePreferences("settings", "customerId");
				int position = 0;
				// No break, so with duplicate ids the last match wins; with no match position
				// stays 0. Example: stored "b" and ids [a, b, c] give position 1.
				for (int i = 0; i < loaded.size(); i++) {
					if (loaded.get(i).getCustomerId().equals(stored)) {
						position = i;
					}
				}
				announce(position);
			} else {
				// No customers: the texts are cleared and the broadcast carries only isHaveData
				// false.
				nameText.setText("");
				detailsText.setText("");
				Intent intent = new Intent("com.std.testpager.fresh");
				intent.putExtra("isHaveData", false);
				getActivity().sendBroadcast(intent);
			}
		}
	};

	/** Makes the customer at position of Constants.certificationCustoms the current one. */
	private void announce(int position) {
		ServiceCustom custom = Constants.certificationCustoms.get(position);
		// Saving the id lets the next load pick the same customer again through the loop in the
		// handler.
		setStringSharedPreferences("settings", "customerId", custom.getCustomerId());
		setStringSharedPreferences("settings", "customerName", custom.getCustomerName());
		nameText.setText(custom.getCustomerName());
		detailsText.setText(custom.getCustomerDetails());
		Intent intent = new Intent("com.std.testpager.fresh");
		intent.putExtra("isHaveData", true);
		// The same id goes out under both clientid and customerId, so receivers may read either
		// key.
		intent.putExtra("clientid", custom.getCustomerId());
		intent.putExtra("customerId", custom.getCustomerId());
		intent.putExtra("logo", custom.getCustomerLogo());
		intent.putExtra("customName", custom.getCustomerName());
		intent.putExtra("courseNumber", custom.getCourseNumber());
		intent.putExtra("customInfo", custom.getCustomerInfo());
		intent.putExtra("customerDetails", custom.getCustomerDetails());
		intent.putExtra("address", custom.getAddress());
		intent.putExtra("customerPhone", custom.getCustomerPhone());
		intent.putExtra("students", custom.getStudents());
		getActivity().sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate.
		getActivity().unregisterReceiver(customerReceiver);
	}
}
