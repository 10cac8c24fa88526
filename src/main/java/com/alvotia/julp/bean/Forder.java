/*
 * Turns a JSON reply's "result" array into folders, each with an id and a name; toParse builds
 * fresh objects and leaves its receiver untouched.
 */
package com.alvotia.julp.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of a customer's files.
 */
public class Forder {

	private String forderId;
	private String forderName;

	/** The folders in the reply's "result" array. */
	public List<Forder> toParse(String json) throws JSONException {
		JSONArray array = new JSONObject(json).getJSONArray("result");
		List<Forder> list = new ArrayList<Forder>();
		for (int i = 0; i < array.length(); i++) {
			Forder forder = new Forder();
			// Absent keys read as "" through optString, so an entry {} yields id "" and name "".
			forder.forderId = array.getJSONObject(i).optString("forderId");
			forder.forderName = array.getJSONObject(i).optString("forderName");
			list.add(forder);
		}
		return list;
	}

	public String getForderId() {
		return forderId;
	}

	public String getForderName() {
		return forderName;
	}
}
