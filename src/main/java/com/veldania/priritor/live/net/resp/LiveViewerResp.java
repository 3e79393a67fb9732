/*
 * One page of viewers as MemberInfo entries, with hasMore telling whether a further page exists.
 */
package com.veldania.priritor.live.net.resp;

import com.veldania.priritor.live.model.MemberInfo;

import java.util.ArrayList;

/** 10016 观众列表 */
public class LiveViewerResp extends LiveBaseResp {
	private boolean hasMore;
	private ArrayList<MemberInfo> user;

	public boolean isHasMore() { return hasMore; }
	public ArrayList<MemberInfo> getUser() { return user; }
}
