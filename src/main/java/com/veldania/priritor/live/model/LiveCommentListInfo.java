/*
 * Pairs a past comment's paging id with its content in actionParam.
 */
package com.veldania.priritor.live.model;

/** 一条历史评论，id 是翻页游标 */
public class LiveCommentListInfo {
	private String id;
	private LiveCommentItemInfo actionParam;

	public String getId() { return id; }
	public LiveCommentItemInfo getActionParam() { return actionParam; }
}
