/*
 * Parses a JSON reply's "result" array into columns, each with an id and a name. toParse serves as
 * a factory: it leaves its receiver empty and returns a new list.
 */
package com.alvotia.julp.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A news column of a customer.
 */
public class Column {

	private String columId;
	private String columName;

	/** The columns in the reply's "result" array. */
	public List<Column> toParse(String json) throws JSONException {
		JSONArray array = new JSONObject(json).getJSONArray("result");
		List<Column> list = new ArrayList<Column>();
		for (int i = 0; i < array.length(); i++) {
			Column column = new Column();
			// optString gives "" for a missing key; a missing "result" array throws JSONException
			// instead.
			column.columId = array.getJSONObject(i).optString("columId");
			column.columName = array.getJSONObject(i).optString("columName");
			list.add(column);
		}
		return list;
	}

	public String getColumId() {
		return columId;
	}

	public String getColumName() {
		return columName;
	}
}
