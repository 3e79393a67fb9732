/*
 * One class serves both circle entries and activity entries. newInstanceWithStr fills whichever
 * fields the JSON carries and sets the rest to empty strings, so none of the parsed fields is
 * null.
 */
package com.veldania.priritor.trade.pedometer.model;

import org.json.JSONObject;

/**
 * 联盟首页的一项：圈子（我的圈子应答）或平台活动（活动应答的 content）。
 */
public class PlatformActiveBean {

	// 圈子
	public String id;
	public String team_name;
	public String circle_srpid;
	public String interest_logo;
	public String group_id;
	public String area;
	public String team_member_number;
	// 活动；a_state："0" 未开始，"1" 进行中，"2" 已结束
	public String a_logo;
	public String a_name;
	public String a_startTime;
	public String a_endTime;
	public String a_state;
	public String address;
	public String detail_url;
	// 客户端：未读消息数；占位项（加入圈子、创建圈子）
	public String unreadNum;
	/**
	 * Not read by newInstanceWithStr, so a parsed item keeps false here and unreadNum stays null.
	 */
	public boolean noneTeam;

	/**
	 * Copies 14 keys; a missing key becomes "", and a numeric value such as a member count arrives
	 * as text because optString converts it.
	 */
	public static PlatformActiveBean newInstanceWithStr(JSONObject o) {
		PlatformActiveBean b = new PlatformActiveBean();
		b.id = o.optString("id", "");
		b.team_name = o.optString("team_name", "");
		b.circle_srpid = o.optString("circle_srpid", "");
		b.interest_logo = o.optString("interest_logo", "");
		b.group_id = o.optString("group_id", "");
		b.area = o.optString("area", "");
		b.team_member_number = o.optString("team_member_number", "");
		b.a_logo = o.optString("a_logo", "");
		b.a_name = o.optString("a_name", "");
		b.a_startTime = o.optString("a_startTime", "");
		b.a_endTime = o.optString("a_endTime", "");
		b.a_state = o.optString("a_state", "");
		b.address = o.optString("address", "");
		b.detail_url = o.optString("detail_url", "");
		return b;
	}
}
