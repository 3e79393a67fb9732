/*
 * Goods-list reply holding the items as GoodsInfo entries under goodList.
 */
package com.veldania.priritor.live.net.resp;

import com.veldania.priritor.live.model.GoodsInfo;

import java.util.ArrayList;

/** 10037 商品列表 */
public class LiveShopListResp extends LiveBaseResp {
	private ArrayList<GoodsInfo> goodList;

	public ArrayList<GoodsInfo> getGoodList() { return goodList; }
}
