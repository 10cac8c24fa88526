/*
 * Parses the "result" array of a JSON reply into files with id, name and URL, and returns a new
 * ArrayList; the receiving object only serves to call toParse.
 */
package com.alvotia.julp.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A downloadable file of a folder.
 */
public class FileBean {

	private String filesId;
	private String filesName;
	private String filesUrl;

	/** The files in the reply's "result" array. */
	public ArrayList<FileBean> toParse(String json) throws JSONException {
		// A reply that is not JSON, or that has no "result" array, throws JSONException to the
		// caller.
		JSONArray array = new JSONObject(json).getJSONArray("result");
		ArrayList<FileBean> list = new ArrayList<FileBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			FileBean file = new FileBean();
			// Missing keys become "" through optString, so getFilesUrl returns "" rather than
			// null.
			file.filesId = item.optString("filesId");
			file.filesName = item.optString("filesName");
			file.filesUrl = item.optString("filesUrl");
			list.add(file);
		}
		return list;
	}

	public String getFilesId() {
		return filesId;
	}

	public String getFilesName() {
		return filesName;
	}

	public String getFilesUrl() {
		return filesUrl;
	}
}
