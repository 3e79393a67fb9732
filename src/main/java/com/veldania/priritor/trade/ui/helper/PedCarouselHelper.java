/*
 * leagueHomeResult starts the request through AQueryHelper, passing this object and the handler
 * name carouselResult. The handler prefers the fresh response and stores it in preferences under a
 * key per type. It falls back to the stored copy when the request fails or the file cannot be
 * read. It then replaces the flipper's children with one centre-cropped image per list entry and
 * starts flipping only when there are at least two.
 */
package com.veldania.priritor.trade.ui.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldania.jlqnzs.R;
import com.veldania.priritor.trade.net.AQueryHelper;
import com.veldania.priritor.trade.net.TradeUrlConfig;
import com.veldania.priritor.trade.util.TradeFileUtils;
import com.veldania.priritor.utils.SYSharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * 轮播图：取 LEAGUE_HOME_CIRCLE_IMAGE?flag=type 的图片列表，每张图放进 ped_carousel 的
 * ViewFlipper 轮流显示；取不到时用上次保存的列表。
 */
public class PedCarouselHelper {

	private final Context context;
	private final ViewFlipper flipper;
	private final AQuery aQuery;
	private final int type;

	public PedCarouselHelper(Context context, View carouselView, AQuery aQuery, LayoutInflater inflater, int type) {
		this.context = context;
		this.flipper = (ViewFlipper) carouselView.findViewById(R.id.ped_carousel_flipper);
		// 轮播布局无父布局地加载，这里让它占满外层给定的高度
		carouselView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		this.aQuery = aQuery;
		this.type = type;
	}

	public void leagueHomeResult() {
		AQueryHelper.loadOrHistoryData(aQuery, TradeUrlConfig.LEAGUE_HOME_CIRCLE_IMAGE + "?flag=" + type, this,
				"carouselResult", false);
	}

	public void carouselResult(String url, File cacheFile, AjaxStatus status) {
		String key = "LEAGUE_CAROUSEL_" + type;
		// Any status other than 200 skips the file and uses the stored copy.
		String json = status.getCode() == 200 ? TradeFileUtils.readDataFromFile(cacheFile) : null;
		if (json != null) {
			SYSharedPreferences.getInstance().putString(key, json);
		} else {
			json = SYSharedPreferences.getInstance().getString(key, "");
		}
		try {
			JSONObject root = new JSONObject(json);
			// Returns before the flipper is cleared, so the images already shown stay.
			if (root.getInt("state") != 200) {
				return;
			}
			JSONArray list = root.getJSONObject("data").getJSONArray("list");
			flipper.removeAllViews();
			for (int i = 0; i < list.length(); i++) {
				ImageView image = new ImageView(context);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setContentDescription(list.getJSONObject(i).optString("title"));
				flipper.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				ImageLoader.getInstance().displayImage(list.getJSONObject(i).optString("picurl"), image);
			}
			// A single image is shown without flipping.
			if (list.length() > 1) {
				flipper.startFlipping();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
