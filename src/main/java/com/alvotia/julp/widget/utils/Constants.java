package com.alvotia.julp.widget.utils;

import android.graphics.Bitmap;

import com.alvotia.julp.R;
import com.alvotia.julp.bean.ServiceCustom;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings and the state the screens share.
 */
public class Constants {

	/** The service address: the backend stand-in listens here (see README). */
	public static String SERVER_ADDRESS = "http://127.0.0.1:18080/";
	public static final String WEB_BASE_URL = SERVER_ADDRESS + "web/";
	public static final String BRE_BASE_URL = SERVER_ADDRESS + "bre/";

	public static DisplayImageOptions mainOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.logo_default)
			.showImageForEmptyUri(R.drawable.logo_default)
			.showImageOnFail(R.drawable.logo_default)
			.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	/** The customers the user is certified with, in the service's order. */
	public static List<ServiceCustom> certificationCustoms = new ArrayList<ServiceCustom>();

	public static boolean isInitSuccess = false;
	public static boolean isLogin = false;
	public static boolean isClickUse = false;
	public static boolean isViewPagerZero = false;
	public static boolean ISREQCERTIFICATION01 = false;
	public static boolean isSwitchMyHome = false;
	public static boolean isFinishSubtask = false;
	public static boolean isRefreshTask = false;

	public static int windowWidth;
	public static int windowHeight;

	/** The running exam: its start flag, total and pass marks and sub-task standard. */
	public static int curFlag = 0;
	public static String curTestTotalScores = "";
	public static String curTestqualifiedScore = "";
	public static String curTestTaskStandard = "";
}
