/*
 * A read-only record of one ranked member, with getters but no setters or parser. Rank and step
 * count are kept as text, while the start flag, praise flag and praise count are ints.
 */
package com.veldania.priritor.trade.pedometer.model;

/**
 * 团队排名中的一个成员（由接口的 JSON 解析而来）
 */
public class TeamLevelModel {

	private String level;// 名次
	private int is_start;// 0 表示尚未开始
	private int is_praise;// 非 0 表示我已点赞
	private String stepNumber;
	private int praiseNum;
	private String nickname;
	private String image;// 头像地址

	public String getLevel() {
		return level;
	}

	public int getIs_start() {
		return is_start;
	}

	public int getIs_praise() {
		return is_praise;
	}

	public String getStepNumber() {
		return stepNumber;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public String getNickname() {
		return nickname;
	}

	public String getImage() {
		return image;
	}
}
