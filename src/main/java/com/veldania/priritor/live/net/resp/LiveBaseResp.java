/*
 * Common head status that every live reply type extends.
 */
package com.veldania.priritor.live.net.resp;

/** 直播接口回复的公共部分：headStatus 200 成功 */
public class LiveBaseResp {
	private int headStatus;

	public int getHeadStatus() {
		return headStatus;
	}
}
