/*
 * Reply to the comment-history request, adding the list of past comments to the common head
 * status.
 */
package com.veldania.priritor.live.model;

import com.veldania.priritor.live.net.resp.LiveBaseResp;

import java.util.ArrayList;

/** 10033 历史评论：commentList 为空表示没有更早的评论 */
public class LiveCommentListInfos extends LiveBaseResp {
	private ArrayList<LiveCommentListInfo> commentList;

	public ArrayList<LiveCommentListInfo> getCommentList() { return commentList; }
}
