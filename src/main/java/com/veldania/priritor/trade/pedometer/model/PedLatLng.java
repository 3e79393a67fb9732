/*
 * Keeps track points in insertion order with duplicates dropped, so they can be stored as one
 * object.
 */
package com.veldania.priritor.trade.pedometer.model;

import com.amap.api.maps2d.model.LatLng;

import java.util.LinkedHashSet;

/**
 * 轨迹点集合，以 Gson 存入偏好 trace_line
 */
public class PedLatLng {

	public LinkedHashSet<LatLng> link;

}
