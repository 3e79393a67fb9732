/*
 * A plain holder for one report row; rank and step count stay as text.
 */
package com.veldania.priritor.trade.pedometer.model;

/**
 * 团队报表中的一行：名次、天数、步数
 */
public class TeamReportBean {
	public int num;// 天数
	public String image;
	public String stepNum;
	public String nickname;
	public String sort;// 名次
}
