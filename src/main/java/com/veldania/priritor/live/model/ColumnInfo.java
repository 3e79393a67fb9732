/*
 * One column from the 10042 reply, with its category and title.
 */
package com.veldania.priritor.live.model;

/** 直播栏目：category 为 "goods" 是商品栏目 */
public class ColumnInfo {
	private String category, title;

	public String getCategory() { return category; }
	public String getTitle() { return title; }
}
