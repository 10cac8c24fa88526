/*
 * Shows the order submission screen: the submit button opens PaymentOrderActivity and the help
 * text opens HelpCenterActivity, both through the base openActivity without extras. onCreate
 * registers the screen with the application's activity list before inflating the layout, and
 * onResume and onPause report page start and end to analytics.
 */
package com.alvotia.julp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.julp.R;
import com.alvotia.julp.base.BaseActivity;
import com.alvotia.julp.base.WeiKeApplication;

/**
 * 提交订单界面
 */
public class SubmitOrderActivity extends BaseActivity implements View.OnClickListener {
   
	Button submitOrderBtn = null ;
	
	/** 找客服帮助 */
	TextView toHelp = null ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_submit_order);
		
		initView() ;
	}
	
	private void initView() {
		//包含topbar布局
		TextView mTopTitleText = (TextView)findViewById(R.id.textview_public_top_title);
		mTopTitleText.setText("提交订单");
		
		submitOrderBtn = (Button) findViewById(R.id.btn_submit_order);
		submitOrderBtn.setOnClickListener(this);
		
		toHelp = (TextView) findViewById(R.id.textview_to_help);
		toHelp.setOnClickListener(this);
		
	}
	
	/**
	 * Public with a View parameter, the form Android needs for a layout onClick handler; closes
	 * with the finish_left slide animations.
	 */
	public void finishActivity(View view){
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.textview_to_help:
			//	帮助中心页面
			openActivity(HelpCenterActivity.class);
			break;
		case R.id.btn_submit_order:
			openActivity(PaymentOrderActivity.class);
			break;
		}
		
	}

	@Override
	protected void onResume() {
			super.onResume();
			MobclickAgent.onPageStart("提交订单");
			MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("提交订单");
			MobclickAgent.onPause(this);
	}
}
