/*
 * Shows five on/off switches, each tied to one boolean key in the "settings" preferences, and
 * writes that key whenever its switch changes. The stored value is the opposite of the switch: a
 * stored false shows the switch on, and turning a switch on stores false. initView sets each
 * switch from its stored key before attaching its listener, and every pair follows the same
 * pattern with its own key, so a new switch needs both halves.
 */
package com.alvotia.julp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvotia.julp.R;
import com.alvotia.julp.base.BaseActivity;
import com.alvotia.julp.base.WeiKeApplication;
import com.alvotia.julp.widget.button.SwitchButtons;

/**
 * 设置功能开关
 */
public class SettingFunctionActivity extends BaseActivity{

	private SwitchButtons btn_switch_myjf;
	private SwitchButtons btn_switch_myykt;
	private SwitchButtons btn_switch_mygz;
	private SwitchButtons btn_switch_mygjj;
	private SwitchButtons btn_switch_mygts;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_setting_function);
		
		initTopBar();
		initView();
	}


	private void initView() {
		btn_switch_myjf = (SwitchButtons) findViewById(R.id.btn_switch_myjf);
		btn_switch_myykt = (SwitchButtons) findViewById(R.id.btn_switch_myykt);
		btn_switch_mygz = (SwitchButtons) findViewById(R.id.btn_switch_mygz);
		btn_switch_mygjj = (SwitchButtons) findViewById(R.id.btn_switch_mygjj);
		btn_switch_mygts = (SwitchButtons) findViewById(R.id.btn_switch_mygts);
		
		// The switch shows on when isFindMinemyjf is false and off when it is true.
		boolean isFindMinemyjf = getBooleanSharePreferences("settings", "isFindMinemyjf");
		if(!isFindMinemyjf){
			btn_switch_myjf.setCheck(true);
		}else{
			btn_switch_myjf.setCheck(false);
		}
		
		// The listener is attached after the initial setCheck and reads isChoosed() rather than
		// checkState to pick the value to store.
		btn_switch_myjf.SetOnChangedListener(new SwitchButtons.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean checkState) {
				// Checked stores false and unchecked stores true, matching the inverted read
				// above; the two branches cover both states.
				if(btn_switch_myjf.isChoosed()){
					setBooleanSharedPreferences("settings", "isFindMinemyjf", false);	//保存发现我的模块开关设置
				}else if(!btn_switch_myjf.isChoosed()){
					setBooleanSharedPreferences("settings", "isFindMinemyjf", true);	//保存发现我的模块开关设置
				}
			}
		});
		
		// Same inverted mapping as above, for isFindMinemyykt.
		boolean isFindMinemyykt = getBooleanSharePreferences("settings", "isFindMinemyykt");
		if(!isFindMinemyykt){
			btn_switch_myykt.setCheck(true);
		}else{
			btn_switch_myykt.setCheck(false);
		}
		btn_switch_myykt.SetOnChangedListener(new SwitchButtons.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean checkState) {
				if(btn_switch_myykt.isChoosed()){
					setBooleanSharedPreferences("settings", "isFindMinemyykt", false);	//保存发现我的模块开关设置
				}else if(!btn_switch_myykt.isChoosed()){
					setBooleanSharedPreferences("settings", "isFindMinemyykt", true);	//保存发现我的模块开关设置
				}
			}
		});
		
		
		// Same inverted mapping, for isFindMinemygz.
		boolean isFindMinemygz = getBooleanSharePreferences("settings", "isFindMinemygz");
		if(!isFindMinemygz){
			btn_switch_mygz.setCheck(true);
		}else{
			btn_switch_mygz.setCheck(false);
		}
		btn_switch_mygz.SetOnChangedListener(new SwitchButtons.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean checkState) {
				if(btn_switch_mygz.isChoosed()){
					setBooleanSharedPreferences("settings", "isFindMinemygz", false);	//保存发现我的模块开关设置
				}else if(!btn_switch_mygz.isChoosed()){
					setBooleanSharedPreferences("settings", "isFindMinemygz", true);	//保存发现我的模块开关设置
				}
			}
		});
		
		
		
		// Same inverted mapping, for isFindMinemygjj.
		boolean isFindMinemygjj = getBooleanSharePreferences("settings", "isFindMinemygjj");
		if(!isFindMinemygjj){
			btn_switch_mygjj.setCheck(true);
		}else{
			btn_switch_mygjj.setCheck(false);
		}
		btn_switch_mygjj.SetOnChangedListener(new SwitchButtons.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean checkState) {
				if(btn_switch_mygjj.isChoosed()){
					setBooleanSharedPreferences("settings", "isFindMinemygjj", false);	//保存发现我的模块开关设置
				}else if(!btn_switch_mygjj.isChoosed()){
					setBooleanSharedPreferences("settings", "isFindMinemygjj", true);	//保存发现我的模块开关设置
				}
			}
		});
		
		
		// Same inverted mapping, for isFindMinemygts.
		boolean isFindMinemygts = getBooleanSharePreferences("settings", "isFindMinemygts");
		if(!isFindMinemygts){
			btn_switch_mygts.setCheck(true);
		}else{
			btn_switch_mygts.setCheck(false);
		}
		btn_switch_mygts.SetOnChangedListener(new SwitchButtons.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean checkState) {
				if(btn_switch_mygts.isChoosed()){
					setBooleanSharedPreferences("settings", "isFindMinemygts", false);	//保存发现我的模块开关设置
				}else if(!btn_switch_mygts.isChoosed()){
					setBooleanSharedPreferences("settings", "isFindMinemygts", true);	//保存发现我的模块开关设置
				}
			}
		});
		
		
	}


	private void initTopBar() {
		TextView topbar_title = (TextView) findViewById(R.id.textview_public_top_title);
		topbar_title.setText("功能开关");
	}
	
	/**
	 * 返回上一页
	 * @param view
	 */
	public void finishActivity(View view) {
		// Nothing needs saving on exit, since each listener already wrote its key; this only
		// closes the screen with the slide-out animation.
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}
	
}
