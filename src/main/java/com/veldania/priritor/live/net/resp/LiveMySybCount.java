/*
 * Balance reply; the count is a float, so it can hold fractions.
 */
package com.veldania.priritor.live.net.resp;

/** 10023 钻石余额 */
public class LiveMySybCount extends LiveBaseResp {
	private float sybCount;

	public float getSybCount() { return sybCount; }
}
