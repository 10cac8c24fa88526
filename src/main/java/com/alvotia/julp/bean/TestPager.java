/*
 * Turns each object of a JSON reply's "result" array into its own instance holding only paperName,
 * in array order; the instance the method is called on is left untouched.
 */
package com.alvotia.julp.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An exam paper.
 */
public class TestPager {

	private String paperName;

	/** The papers in the reply's "result" array. */
	public List<TestPager> toParseList(String json) throws JSONException {
		JSONArray array = new JSONObject(json).getJSONArray("result");
		List<TestPager> list = new ArrayList<TestPager>();
		for (int i = 0; i < array.length(); i++) {
			TestPager pager = new TestPager();
			// An element without paperName gives an empty name, not null.
			pager.paperName = array.getJSONObject(i).optString("paperName");
			list.add(pager);
		}
		return list;
	}

	public String getPaperName() {
		return paperName;
	}
}
