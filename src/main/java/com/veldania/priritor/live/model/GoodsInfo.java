/*
 * One item's name and its price, with the price kept as a string.
 */
package com.veldania.priritor.live.model;

/** 商品栏目里的一件商品 */
public class GoodsInfo {
	private String name, price;

	public String getName() { return name; }
	public String getPrice() { return price; }
}
