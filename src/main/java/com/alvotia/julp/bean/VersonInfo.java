/*
 * Reads the "result" object of a JSON reply into a new instance with seven string fields, each
 * read with optString, so an absent key becomes an empty string. The instance the method is called
 * on is left untouched.
 */
package com.alvotia.julp.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The newest app version the service knows of.
 */
public class VersonInfo {

	private String appVersionId;
	private String appVersion;
	private String appName;
	private String appUrl;
	private String appSize;
	private String isCompel;
	private String appDescription;

	/** The version in the reply's "result" object. */
	public VersonInfo toParse(String json) throws JSONException {
		// Throws JSONException if the reply is not a JSON object or "result" is absent or not an
		// object.
		JSONObject result = new JSONObject(json).getJSONObject("result");
		VersonInfo info = new VersonInfo();
		info.appVersionId = result.optString("appVersionId");
		info.appVersion = result.optString("appVersion");
		info.appName = result.optString("appName");
		info.appUrl = result.optString("appUrl");
		info.appSize = result.optString("appSize");
		// Stored as the text the reply sends; nothing here turns it into a boolean.
		info.isCompel = result.optString("isCompel");
		info.appDescription = result.optString("appDescription");
		return info;
	}

	public String getAppVersionId() {
		return appVersionId;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public String getAppSize() {
		return appSize;
	}

	public String getIsCompel() {
		return isCompel;
	}

	public String getAppDescription() {
		return appDescription;
	}
}
