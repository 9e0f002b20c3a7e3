/*
 * Holds one app version description as plain strings: name, version code and name, language,
 * download url, change log and publish time, each null until its setter runs.
 */
package com.velvitix.starcatbook;

public class AppVersionBean {
	private String name;
	/**
	 * Kept as a String, so comparing it with the int from VersionUtil.getVersionCode needs a parse
	 * first.
	 */
	private String versionCode;
	private String versionName;
	private String lang;
	private String url;
	private String log;
	private String publishTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}
}
