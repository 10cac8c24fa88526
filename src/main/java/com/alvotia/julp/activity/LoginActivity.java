package com.alvotia.julp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvotia.julp.R;
import com.alvotia.julp.base.BaseActivity;

/**
 * Stand-in for the sign-in service's screen: the account typed here is taken as signed in (no
 * password, no server) and stored as the settings userid and username.
 */
public class LoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		((TextView) findViewById(R.id.textview_public_top_title)).setText("登录");
		final EditText account = (EditText) findViewById(R.id.edittext_account);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userId = account.getText().toString().trim();
				if (userId.length() == 0) {
					showToast("请输入账号");
					return;
				}
				setStringSharedPreferences("settings", "userid", userId);
				setStringSharedPreferences("settings", "username", userId);
				finish();
			}
		});
	}

	public void finishActivity(View view) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}
}
