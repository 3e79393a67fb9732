/*
 * Follow-check reply holding a single int flag.
 */
package com.veldania.priritor.live.net.resp;

/** 10019 我和某人的关系：isFollow 非 0 已关注 */
public class LiveUserInfoResp extends LiveBaseResp {
	private int isFollow;

	public int getIsFollow() { return isFollow; }
}
