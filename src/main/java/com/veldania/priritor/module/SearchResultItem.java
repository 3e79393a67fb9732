/*
 * A serializable bag of keyword, srpId, url and title with setters only, filled by the caller
 * before it goes into an Intent.
 */
package com.veldania.priritor.module;

import java.io.Serializable;

/**
 * 搜索结果项，随 Intent 传给网页页。
 */
public class SearchResultItem implements Serializable {

	private String keyword;
	private String srpId;
	private String url;
	private String title;

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setSrpId(String srpId) {
		this.srpId = srpId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
