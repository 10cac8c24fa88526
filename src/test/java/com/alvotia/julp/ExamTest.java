/*
 * Robolectric tests for SimulationMainActivity, the exam start page, and
 * SimulationTestScoresActivity, each built from an intent carrying the extras its sender would
 * add. Scores are checked on screen, in toasts, in the result the server records and through the
 * start page's attempt limit. Constants fields that the activities write are asserted too.
 */
package com.alvotia.julp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotia.julp.activity.SimulationMainActivity;
import com.alvotia.julp.activity.SimulationTestActivity;
import com.alvotia.julp.activity.SimulationTestAnswerActivity;
import com.alvotia.julp.activity.SimulationTestScoresActivity;
import com.alvotia.julp.activity.TestRankingActivity;
import com.alvotia.julp.bean.QuestionAnswer;
import com.alvotia.julp.widget.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.bidaround.youtui_template.YtTemplate;

/** Exam start page and exam scores, started by their senders' intents. */
public class ExamTest extends AppTestCase {
	private static final String PHONE = "13800000000";

	/**
	 * The tests use flag values 0, 1 and 2 (2 is the sub-task case). num is the allowed attempt
	 * count, where "0" shows as unlimited, and an empty describe hides the notice.
	 */
	private static ActivityController<SimulationMainActivity> start(int flag, String num, String describe) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SimulationMainActivity.class)
				.putExtra("flag", flag).putExtra("testpager_id", "p1").putExtra("paperName", "安全考试")
				.putExtra("questionNumber", "20").putExtra("completeTime", "30").putExtra("standardScore", "100")
				.putExtra("qualifiedScore", "60").putExtra("paperDescribe", describe).putExtra("paperNum", num)
				.putExtra("finish_standard", "80");
		return Robolectric.buildActivity(SimulationMainActivity.class, i).setup();
	}

	/** Five questions worth 40/30/10/10/10; the first two are answered right; answered = how many were answered. */
	private static SimulationTestScoresActivity scores(String userId, String time, int answered) {
		// Given answers carry an option label before the text and may list the choices in another
		// order. q0 and q1 match, the order in q1 not mattering. q2 has a wrong choice, q3 the
		// wrong answer and q4 an extra one, so the score is 40+30=70.
		String[][] right = {{"北京"}, {"甲", "乙"}, {"甲", "乙"}, {"北京"}, {"北京"}};
		String[][] given = {{"(A) 北京"}, {"(A) 乙", "(B) 甲"}, {"(A) 甲", "(C) 丙"}, {"(B) 上海"}, {"(A) 北京", "(B) 上海"}};
		ArrayList<List<QuestionAnswer>> answers = new ArrayList<>();
		ArrayList<Map<String, List<String>>> user = new ArrayList<>();
		ArrayList<String> ids = new ArrayList<>();
		for (int q = 0; q < 5; q++) {
			ids.add("q" + q);
			ArrayList<QuestionAnswer> a = new ArrayList<>();
			for (String s : right[q]) {
				a.add(new QuestionAnswer(s));
			}
			answers.add(a);
			// Only the first answered questions get a map in userAnswers, so answered=4 leaves q4
			// with no entry.
			if (q < answered) {
				HashMap<String, List<String>> m = new HashMap<>();
				m.put("q" + q, new ArrayList<>(Arrays.asList(given[q])));
				user.add(m);
			}
		}
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SimulationTestScoresActivity.class)
				.putExtra("pagerAnswers", answers).putExtra("userAnswers", user)
				.putStringArrayListExtra("pagerScores", new ArrayList<>(Arrays.asList("40", "30", "10", "10", "10")))
				.putStringArrayListExtra("pagerIDs", ids).putExtra("pagerid", "p1").putExtra("userid", userId)
				.putExtra("answertime", time).putExtra("completeTime", "30");
		return Robolectric.buildActivity(SimulationTestScoresActivity.class, i).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void startPageShowsPaperAndUserAndOpensTest() {
		settings().edit().putString("userid", "u1").putString("username", "小明").putString("userPhone", PHONE).commit();
		SimulationMainActivity a = start(1, "3", "闭卷作答").get();
		assertEquals("安全考试", text(a, R.id.textview_pager_name));
		assertEquals("考试标准：20题,30分钟", text(a, R.id.textview_question_num_time));
		assertEquals("合格标准：满分100分,60分及格", text(a, R.id.textview_pager_scores));
		assertEquals("允许答题：3次", text(a, R.id.textview_pager_num));
		assertEquals(View.VISIBLE, a.findViewById(R.id.textview_pager_num).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_paperDescribe).getVisibility());
		assertEquals("闭卷作答", text(a, R.id.textview_paperDescribe));
		assertEquals("小明", text(a, R.id.textview_username));
		assertEquals(PHONE, text(a, R.id.textview_userphone));

		a.findViewById(R.id.btn_start_test).performClick();
		Intent test = shadowOf(a).getNextStartedActivity();
		assertEquals(SimulationTestActivity.class.getName(), test.getComponent().getClassName());
		assertEquals("p1", test.getStringExtra("pagerId"));
		assertEquals("30", test.getStringExtra("completeTime"));
	}

	@Test
	public void startPageUnlimitedWithoutNoticeOrNicknameAndSubTaskFlag() {
		// There is no userid, and the username equals the phone number, so the name row shows the
		// no-nickname text.
		settings().edit().putString("username", PHONE).putString("userPhone", PHONE).commit();
		SimulationMainActivity a = start(0, "0", "").get();
		assertEquals("允许答题：次数不限", text(a, R.id.textview_pager_num));
		assertEquals(View.GONE, a.findViewById(R.id.view_paperDescribe).getVisibility());
		assertEquals("未设置昵称", text(a, R.id.textview_username));

		a = start(2, "3", "闭卷作答").get();
		// Flag 2 copies finish_standard, 80, into the shared Constants field and hides the attempt
		// line.
		assertEquals("80", Constants.curTestTaskStandard);
		assertEquals("考试标准：20题,30分钟", text(a, R.id.textview_question_num_time));
		assertEquals(View.GONE, a.findViewById(R.id.textview_pager_num).getVisibility());
	}

	@Test
	public void startPageSharesThroughStandIn() {
		SimulationMainActivity a = start(1, "3", "闭卷作答").get();
		a.findViewById(R.id.imageview_topbar_more).performClick();
		assertEquals("分享成功咯~", ShadowToast.getTextOfLatestToast());
		// Sharing goes through YtTemplate, whose last share holds the invitation title built from
		// the paper name.
		assertEquals("邀请您参加《安全考试》答题", YtTemplate.getLastShared().getTitle());
	}

	@Test
	public void scoresGradeStyleSaveAndCountOneMoreAttempt() throws Exception {
		settings().edit().putString("userid", "u1").putString("customerId", "1001").commit();
		ActivityController<SimulationMainActivity> page = start(1, "1", "");
		// The recorded costTime of 585 is the 30-minute limit of 1800 s minus 00:20:15 = 1215 s,
		// so answertime is read as the time left.
		SimulationTestScoresActivity s = scores("u1", "00:20:15", 5);
		TextView score = s.findViewById(R.id.textview_test_scores_score);
		assertEquals("您本次考试的成绩是：70分", score.getText().toString());
		Spanned styled = (Spanned) score.getText();
		// 70 is the only coloured span, in #fe871c; the same score picks the score_b logo and the
		// pass toast, the pass mark being 60.
		ForegroundColorSpan span = styled.getSpans(0, styled.length(), ForegroundColorSpan.class)[0];
		assertEquals("70", styled.subSequence(styled.getSpanStart(span), styled.getSpanEnd(span)).toString());
		assertEquals(Color.parseColor("#fe871c"), span.getForegroundColor());
		ImageView logo = s.findViewById(R.id.imageview_score_logo);
		assertEquals(R.drawable.score_b, shadowOf(logo.getDrawable()).getCreatedFromResId());
		assertEquals("恭喜您及格了！", ShadowToast.getTextOfLatestToast());

		JSONArray results = server.data().getJSONArray("results");
		// The result arrives from the app's request thread, so the results array is read under the
		// server data's lock until one entry appears.
		waitUntil(() -> {
			synchronized (server.data()) {
				return results.length() == 1;
			}
		});
		JSONObject r = results.getJSONObject(0);
		assertEquals("u1 p1 70 585 1001", r.getString("userId") + " " + r.getString("paperId") + " "
				+ r.getString("allScore") + " " + r.getString("costTime") + " " + r.getString("customerId"));

		// The start page allows one attempt. After a pause and resume, the start button is clicked
		// repeatedly until the toast reports that attempt as used.
		page.pause().resume();
		View startBtn = page.get().findViewById(R.id.btn_start_test);
		waitUntil(() -> {
			startBtn.performClick();
			return "您已经完成1次答题了，不能继续答题了".equals(ShadowToast.getTextOfLatestToast());
		});

		// All five questions were answered, so viewing the answers is allowed; the ranking screen
		// gets the paper id.
		s.findViewById(R.id.btn_test_scores_seek_answer).performClick();
		assertEquals(SimulationTestAnswerActivity.class.getName(),
				shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		s.findViewById(R.id.btn_test_scores_ranking).performClick();
		Intent ranking = shadowOf(s).getNextStartedActivity();
		assertEquals(TestRankingActivity.class.getName(), ranking.getComponent().getClassName());
		assertEquals("p1", ranking.getStringExtra("pagerid"));
	}

	@Test
	public void scoresWithoutSaveDataUnansweredOrOffline() {
		start(2, "3", "");
		// A null user id gives the save error toast, and with only four answers given, the answer
		// button refuses and starts nothing.
		SimulationTestScoresActivity s = scores(null, "00:20:15", 4);
		assertEquals("保存考试历史异常", ShadowToast.getTextOfLatestToast());
		// 70 passes but stays under the task's finish standard of 80.
		assertFalse(Constants.isFinishSubtask);
		s.findViewById(R.id.btn_test_scores_seek_answer).performClick();
		assertEquals("亲~您未答完题，不能查看试题答案哦", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());

		// A null answer time also ends in the save error toast.
		scores("u1", null, 5);
		assertEquals("保存考试历史异常", ShadowToast.getTextOfLatestToast());

		// With no active network nothing is sent: the network toast shows and results stays empty.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		scores("u1", "00:20:15", 5);
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.data().optJSONArray("results").length());
	}
}
