/*
 * A serializable holder for one page URL, fixed at construction, so it can travel in an Intent or
 * Bundle.
 */
package com.veldania.priritor.module;

import java.io.Serializable;

/** 一个导航页：要打开的页面地址 */
public class NavigationBar implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String url;

	public NavigationBar(String url) {
		this.url = url;
	}

	public String url() {
		return url;
	}
}
