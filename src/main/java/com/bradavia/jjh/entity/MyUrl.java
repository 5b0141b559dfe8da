package com.bradavia.jjh.entity;

import org.litepal.crud.DataSupport;

/**
 * The server base URLs, kept as the only row of their table (Constant reads the first row).
 */
public class MyUrl extends DataSupport {
	private String appBaseUrl;
	private String baseUrl;

	public MyUrl() {
	}

	public MyUrl(String appBaseUrl, String baseUrl) {
		this.appBaseUrl = appBaseUrl;
		this.baseUrl = baseUrl;
	}

	public String getAppBaseUrl() {
		return appBaseUrl;
	}

	public String getBaseUrl() {
		return baseUrl;
	}
}
