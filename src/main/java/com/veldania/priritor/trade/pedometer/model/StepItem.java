package com.veldania.priritor.trade.pedometer.model;

import java.io.Serializable;

/**
 * 一条计步记录（ped_info / map_info 的一行），经 putExtra("stepItem") 传给轨迹页。
 * 数值默认 0，字符串默认 null（TradeDBUtil 以 null 判断未压缩的原始行）。
 */
public class StepItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** "yyyy-MM-dd HH:mm:ss" */
	public String date;
	/** 当天累计步数 */
	public int step;
	/** 计步时长，毫秒 */
	public long time;
	/** 千卡 */
	public float calory;
	/** 公里 */
	public float distance;
	/** 纬度、经度文本，"0.0" 表示未知 */
	public String lat;
	public String lng;
	/** 0 新记录或汇总，1 更新，2 当天结束 */
	public int over;
	/** 当天（会话）标识，毫秒文本 */
	public String flag;
	/** 0 普通，2 地图模式，4 地图会话结束 */
	public int racetype;
	/** 轨迹 JSON 数组文本，或 "1" */
	public String trace;
	/** 地图会话标识，毫秒文本，或 "0" */
	public String mapflag;
	/** 本段轨迹的起点 */
	public String startlat;
	public String startlng;
	/** 本次会话开始时的累计步数 */
	public int laststep;
	/** saveRecordMap 以 step - lasttime 判断是否写入 */
	public long lasttime;
}
