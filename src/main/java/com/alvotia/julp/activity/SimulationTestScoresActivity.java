/*
 * Grades a finished mock exam from answer lists passed in the launching Intent, shows the total
 * with a grade image and an encouraging toast, and saves the result to the server. initView reads
 * the extras, scores each question by index, styles the score text and, when user id, paper id and
 * answer time are all present, computes the time used with addAllCostTime and then calls
 * sendSaveTestReq. The save runs on a worker thread that reports back only through mHandler
 * message codes. When curFlag is 2, reaching the task standard sets shared static flags in
 * Constants.
 */
package com.alvotia.julp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.julp.R;
import com.alvotia.julp.base.BaseActivity;
import com.alvotia.julp.base.HttpPostHelper;
import com.alvotia.julp.base.WeiKeApplication;
import com.alvotia.julp.bean.QuestionAnswer;
import com.alvotia.julp.widget.utils.Constants;
import com.alvotia.julp.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*****************
 * 模考测试成绩
 */
public class SimulationTestScoresActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mTopTitleText = null;

	Button seekAnswerBtn = null;
	
	/** 成绩 */
	private TextView scoreText = null;
	
	Button rankingBtn = null;
	
	ImageView scoreLogo ;
	
	/**
	 * Correct answers per question, aligned by index with userAnswerLists, pagerScores and
	 * pagerIDs; a list of one is graded as a single answer, longer lists as a set.
	 */
	ArrayList<List<QuestionAnswer>> pageAnswerLists = new ArrayList<List<QuestionAnswer>>();
	
	/**
	 * Each entry holds the user's answers for the question at the same index, stored under that
	 * question's id from pagerIDs; grading drops the first four characters of each answer string.
	 */
	List<Map<String, List<String>>> userAnswerLists = new ArrayList<Map<String,List<String>>>();
	
	/**
	 * Points per question as decimal strings, read with Integer.parseInt, so any other text ends
	 * grading through the catch.
	 */
	ArrayList<String> pagerScores = new ArrayList<String>();
	
	ArrayList<String> pagerIDs = new ArrayList<String>();
	
	/** 答对记数 */
	int count = 0;
	
	/** 总分 */
	int totalScores = 0;
	
	/** 试卷id */
	String pagerId = "";
	
	/** 用户id */
	String userId = "";
	
	/** 答题时间(时:分:秒) */
	String answerTime = "" ;
	
	/** 考试用时 */
	int total = 0 ;
	
	/** 考试总时长(分钟) */
	String completeTime ;

	/**
	 * Receives the save outcome: 1000 for status "100", 1002 for any other status, an empty reply
	 * or bad JSON, and 2001 when there is no network. It is created with the activity on the main
	 * thread, so its toasts and flag updates run there, not on the worker thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				// 完成考试
				if (Constants.curFlag == 2) {
					// Same check as in initView, run again once the save succeeds; throws
					// NumberFormatException if curTestTaskStandard is not numeric.
					if (totalScores>=Integer.valueOf(Constants.curTestTaskStandard)) {
						Constants.isFinishSubtask = true ;
						Constants.isRefreshTask = true ;
					}
					
				}
				break;
			case 1002:
				showToast("保存考试历史失败~");
				break;
			case 2001:
				showToast("网络异常");
				dismissLoadingDialog();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_simulation_test_scores);
		initView();

	}

	/**
	 * The score must be complete before the grade image, task flags, span and save request are set
	 * up, since each of them reads totalScores.
	 */
	private void initView() {
		// 获取传递的值
		Bundle bundle = getIntent().getExtras();
		pageAnswerLists = (ArrayList<List<QuestionAnswer>>) bundle
				.getSerializable("pagerAnswers");
		userAnswerLists = (List<Map<String, List<String>>>) bundle
				.getSerializable("userAnswers");
		pagerScores = bundle.getStringArrayList("pagerScores");
		pagerIDs = bundle.getStringArrayList("pagerIDs");
		
		pagerId = bundle.getString("pagerid");
		userId = bundle.getString("userid");
		answerTime = bundle.getString("answertime");
		completeTime = bundle.getString("completeTime");
		
		mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitleText.setText("考试成绩");
  
		seekAnswerBtn = (Button) findViewById(R.id.btn_test_scores_seek_answer);
		seekAnswerBtn.setOnClickListener(this);

		rankingBtn = (Button) findViewById(R.id.btn_test_scores_ranking);
		rankingBtn.setOnClickListener(this);

	    scoreText = (TextView) findViewById(R.id.textview_test_scores_score);

	    scoreLogo = (ImageView) findViewById(R.id.imageview_score_logo);
	    
	    /** 处理成绩 */
	    if (userAnswerLists != null) {
	    	try {
	    	    	for (int i = 0; i < userAnswerLists.size(); i++) {
				     // Reset per question so matches from one multi-answer question never carry
				     // into the next.
				     count = 0 ;
				     List<String> userAnswers = userAnswerLists.get(i).get(pagerIDs.get(i));
				 	// A different number of user answers than correct answers earns nothing; two
				 	// empty lists match no branch below and also score zero.
				 	if (userAnswers.size() != pageAnswerLists.get(i).size()) {
						totalScores += 0;
					}else if (pageAnswerLists.get(i).size() ==1&&userAnswers.size() ==1) {
						if (!StringHelper.isNullOrEmpty(userAnswers.get(0))) {
							// An answer shorter than four characters makes substring throw, which
							// ends grading through the catch.
							String userAns = userAnswers.get(0).substring(4,
									userAnswers.get(0).length());
							if (userAns.equals(pageAnswerLists.get(i).get(0).getAnswerInfo())) {
								totalScores += Integer.parseInt(pagerScores.get(i));
							}
						}
					}else if (pageAnswerLists.get(i).size() >1&&userAnswers.size() >1) {
						// Order-independent check: each user answer is compared with every correct
						// answer and adds at most one hit. Points are given only when count
						// reaches the number of correct answers, e.g. correct {A, C} with user {C,
						// A} gives count 2 and full points, while user {A, B} gives 1 and nothing.
						grading:
						for (int j = 0; j < pageAnswerLists.get(i).size(); j++) {
							for (int j2 = 0; j2 < pageAnswerLists.get(i).size(); j2++) { 
								String userAns = userAnswers.get(j).substring(4,
										userAnswers.get(j).length());
								if (userAns.equals(pageAnswerLists.get(i).get(j2).getAnswerInfo())) {
									count++;
									if (count == pageAnswerLists.get(i).size()) {
										totalScores += Integer.parseInt(pagerScores.get(i));
										break grading;
									}
									break;
								}
							}
						}
					}
				}
			} catch (Exception e) {
			     // Grading stops at the failing question; totalScores keeps the points added
			     // before it, and that partial total is what is shown.
			     showToast("异常了");
				e.printStackTrace();
			}
		    scoreText.setText("您本次考试的成绩是：" + totalScores + "分");
	    }else {
	    	scoreText.setText("您本次考试的成绩是：" + 0 + "分");
	    }
	    // Parsed outside the try, so a non-numeric threshold crashes the screen. With pass mark 60
	    // and total 100: below 50 shows score_d, 50 to 59 score_c, 60 to 89 score_b, 90 to 100
	    // score_a; a score above the total sets no image.
	    int qualifiedScore = Integer.valueOf(Constants.curTestqualifiedScore);//及格分
	    int totalScore = Integer.valueOf(Constants.curTestTotalScores);//总分
	    if (totalScores < qualifiedScore-10) {
	    	scoreLogo.setImageResource(R.drawable.score_d);
	    	showToast("您需要更多努力");
	    }else if (totalScores < qualifiedScore && totalScores >= qualifiedScore-10) {
	    	scoreLogo.setImageResource(R.drawable.score_c);
	    	showToast("还差一点就及格了！");
	    }else if (totalScores < totalScore-10 && totalScores >= qualifiedScore) {
	    	scoreLogo.setImageResource(R.drawable.score_b);
	    	showToast("恭喜您及格了！");
	    }else if (totalScores <= totalScore && totalScores >= totalScore-10) {
	    	scoreLogo.setImageResource(R.drawable.score_a);
	    	showToast("真是太棒了！");
	    }
	    
	// A task's exam finishes its sub-task when the score reaches the task's finish standard.
	if (Constants.curFlag == 2) {
		if (totalScores>=Integer.valueOf(Constants.curTestTaskStandard)) {
			Constants.isFinishSubtask = true ;
			Constants.isRefreshTask = true ;
		}
	}
   
	    // Styles only the number: the fixed prefix is ten characters and the end index leaves out
	    // the final 分. For 85 the text has 13 characters and both spans cover [10, 12); the
	    // one-argument AbsoluteSizeSpan takes pixels.
	    SpannableStringBuilder builder = new SpannableStringBuilder(
				scoreText.getText().toString());
		ForegroundColorSpan redSpan = new ForegroundColorSpan(
				Color.parseColor("#fe871c"));
		 AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(50);
		builder.setSpan(redSpan, 10, builder.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 builder.setSpan(sizeSpan, 10, builder.length() - 1,
				 Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		scoreText.setText(builder);
		// Without all three values nothing is sent and no time is computed; otherwise
		// addAllCostTime must run first because the request sends the total it computes.
		if (StringHelper.isNullOrEmpty(userId)||StringHelper.isNullOrEmpty(pagerId)
				||StringHelper.isNullOrEmpty(answerTime)) {
			showToast("保存考试历史异常");
		}else {
			addAllCostTime();
			sendSaveTestReq();
		}
 
	}
	
    /**
     * [合计答题时间]
     *
     */
    private void addAllCostTime() {
		// Sets total to the exam length in seconds minus answerTime in seconds, e.g. completeTime
		// 90 and answerTime 01:10:30 give 5400 - 4230 = 1170. completeTime must be whole minutes
		// and answerTime three colon-separated integers, or this throws. It adds onto total, so it
		// relies on a single call while total is 0.
		int totalcompleteTime = Integer.parseInt(completeTime)*60;//单位秒
		String [] str = answerTime.split(":") ;
		int hourMinutes = Integer.parseInt(str[0])*3600 ;//时
		total += hourMinutes ;
		int minuteMinutes = Integer.parseInt(str[1])*60 ;//分
		total += minuteMinutes ;
		int sMinutes = Integer.parseInt(str[2]);//秒
		total += sMinutes ;
		
		total = totalcompleteTime - total ;
 
	}

	/**
	 * Reads totalScores and total from the new thread after initView has set them; all outcomes
	 * return only through mHandler.
	 */
	private void sendSaveTestReq() {
		if (isConnNet(SimulationTestScoresActivity.this)) {
			new Thread() {
				public void run() {
					List<NameValuePair> parms = new ArrayList<NameValuePair>();
					parms.add(new BasicNameValuePair("params",
							initParams(userId, pagerId, String.valueOf(totalScores),
									String.valueOf(total),
									"android")));
					String data = HttpPostHelper.download(
							"sendSaveResult", parms);
					if (!StringHelper.isNullOrEmpty(data)) {
						try {
							JSONObject result = new JSONObject(data);
							String status = result.optString("status");
							// Only "100" counts as saved; "-100" and every other value send the
							// same failure code as an empty reply.
							if (!StringHelper.isNullOrEmpty(status)&&status.equals("100")) {
								mHandler.sendEmptyMessage(1000);
							}else if (!StringHelper.isNullOrEmpty(status)&&status.equals("-100")) {
							    mHandler.sendEmptyMessage(1002);
							}else {
								mHandler.sendEmptyMessage(1002);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(1002);
						}
					} else {
						mHandler.sendEmptyMessage(1002);
					}
				}
			}.start();
		} else {
 			mHandler.sendEmptyMessage(2001);
		}
	}

	/**
	 * Packs the save fields plus customerId from the "settings" preferences into one JSON string,
	 * sent as the single "params" form value; a JSONException is only logged and keys put before
	 * it remain.
	 */
	private String initParams(String userId,String paperId,String allScore,String costTime,String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("paperId", paperId);
			object.put("allScore", allScore);
			object.put("costTime", costTime);
			object.put("customerId",
					getStringSharePreferences("settings", "customerId"));
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	public void finishActivity(View view) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_test_scores_seek_answer:
			//	跳转到模考答案页面（查看答案）
			if (isConnNet(SimulationTestScoresActivity.this)) {
					// Answers open only when userAnswerLists has at least as many entries as
					// pagerIDs; the answer screen is started without extras.
					if (userAnswerLists.size() < pagerIDs.size()) {
					showToast("亲~您未答完题，不能查看试题答案哦");
				}else {
					MobclickAgent.onEvent(SimulationTestScoresActivity.this,"test_seek_answer", "点击查看答案");
					openActivity(SimulationTestAnswerActivity.class);
				}	
			}else {
    			showToast("您的网络不是很好，请稍后再试");
			}
			break;

		case R.id.btn_test_scores_ranking:
			//	跳转到排名界面
			if (isConnNet(SimulationTestScoresActivity.this)) {
					MobclickAgent.onEvent(SimulationTestScoresActivity.this,"test_Learnbully", "点击学霸");
					// The ranking screen gets only the paper id, under the same "pagerid" key this
					// screen reads.
					Bundle bundle = new Bundle();
				    bundle.putString("pagerid", pagerId);
			        openActivity(TestRankingActivity.class,bundle);
			}else {
    			showToast("您的网络不是很好，请稍后再试");
			}
			break;
		}

	}
	 @Override
		protected void onResume() {
				super.onResume();
				MobclickAgent.onPageStart("考试成绩");
				MobclickAgent.onResume(this);
		}

		@Override
		protected void onPause() {
				super.onPause();
				MobclickAgent.onPageEnd("考试成绩");
				MobclickAgent.onPause(this);
		}
}
