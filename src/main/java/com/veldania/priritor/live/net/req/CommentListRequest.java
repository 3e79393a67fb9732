/*
 * Requests one page of past comments for a live session; the reply is parsed into
 * LiveCommentListInfos.
 */
package com.veldania.priritor.live.net.req;

import com.veldania.priritor.live.net.LiveHttpCallback;
import com.veldania.priritor.live.net.resp.LiveBaseResp;
import com.veldania.priritor.live.model.LiveCommentListInfos;

/** 10033 历史评论：lastId 之前的一页，"0" 为最新一页 */
public class CommentListRequest extends LiveRequest {

	public CommentListRequest(int requestCode, LiveHttpCallback callback) {
		super(requestCode, callback);
	}

	/**
	 * The chat panel passes "0" as lastId when it has no cursor. Every value is sent as given.
	 */
	public void setParams(String liveId, String pageSize, String lastId) {
		put("liveId", liveId);
		put("pageSize", pageSize);
		put("lastId", lastId);
	}

	@Override
	public String getPath() {
		return "getComments";
	}

	@Override
	public Class<? extends LiveBaseResp> getRespClass() {
		return LiveCommentListInfos.class;
	}
}
