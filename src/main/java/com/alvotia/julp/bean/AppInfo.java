/*
 * The public fields start as empty strings and 0, not null.
 */
package com.alvotia.julp.bean;

/**
 * An installed app.
 */
public class AppInfo {
	public String appName = "";
	public String packageName = "";
	public String versionName = "";
	public int versionCode = 0;
}
