/*
 * Binds a list of PlatformActiveBean to activity rows, each showing a rounded logo, a name, a time
 * range, a state badge, an address and a divider. Rows are reused through a ViewHolder kept in the
 * row's tag, so getView must set every field on each call, including those it clears. The logo
 * loads through the shared ImageLoader with one options object built in the constructor, before
 * any getView call.
 */
package com.veldania.league;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.veldania.jlqnzs.R;
import com.veldania.priritor.trade.pedometer.model.PlatformActiveBean;

import java.util.List;

public class LeagueActvieAdapter extends BaseAdapter {
	List<PlatformActiveBean> mList;
	Context mContext;
	public LeagueActvieAdapter(Context context,List<PlatformActiveBean> list){
		mList = list;
		mContext = context;
		  // Rounded corners of radius 10, with one placeholder for loading, failure and empty
		  // URIs, cached in memory and on disk.
		  options = new DisplayImageOptions.Builder()
		  .cacheOnDisk(true)
		  .cacheInMemory(true)
		  .displayer(new RoundedBitmapDisplayer(10))
		  .showImageOnFail(R.drawable.league_trade_home_active)
		  .showImageForEmptyUri(R.drawable.league_trade_home_active)
		  .showImageOnLoading(R.drawable.league_trade_home_active)
		   .build();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(null == convertView){
			// Inflated with no parent; the holder is stored as the row's tag so later calls skip
			// the lookups.
			convertView = RelativeLayout.inflate(mContext, R.layout.league_home_active_item,null);
			viewHolder = new ViewHolder();
			viewHolder.home_active_logo = (ImageView) convertView.findViewById(R.id.home_active_logo);
			viewHolder.home_active_name = (TextView) convertView.findViewById(R.id.home_active_name);
			viewHolder.home_team_time = (TextView) convertView.findViewById(R.id.home_team_time);
			viewHolder.home_active_icon = (TextView) convertView.findViewById(R.id.home_active_icon);
			viewHolder.league_home_active_line = convertView.findViewById(R.id.league_home_active_line);
			viewHolder.home_team_location = (TextView) convertView.findViewById(R.id.home_team_location);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The image URI of the row is passed each time, so a recycled row starts a new load for
		// its new item.
		ImageLoader.getInstance().displayImage(mList.get(position).a_logo, viewHolder.home_active_logo,options, imageLoadingListener);
		viewHolder.home_active_name.setText(mList.get(position).a_name);
		// A missing start or end time throws here; the row then shows no time, rather than a
		// recycled row's previous one.
		try{
			String startTime = mList.get(position).a_startTime;
			// Keeps only the first 10 characters of a longer value, so a 19-character timestamp
			// shrinks to 10; shorter values stay whole.
			if(startTime.length()>10){
				startTime = startTime.substring(0, 10);
			}
			String endTime = mList.get(position).a_endTime;
			if(endTime.length()>10){
				endTime = endTime.substring(0, 10);
			}
			// Produces the label, then start and end joined by a hyphen.
			StringBuffer time = new StringBuffer();
			time.append("活动时间：");
			time.append(startTime);
			time.append("-");
			time.append(endTime);
			viewHolder.home_team_time.setText(time);
		}catch (Exception e){
			e.printStackTrace();
			viewHolder.home_team_time.setText("");
		}

		// "2" shows the finished badge, "1" the under-way badge, and "0" or any other value the
		// not-started badge.
		String state = mList.get(position).a_state;

		if(state.equals("2")){
			viewHolder.home_active_icon.setBackgroundResource(R.drawable.league_active_finish);
		}else if(state.equals("1")){
			viewHolder.home_active_icon.setBackgroundResource(R.drawable.league_active_under_way);
		}else if(state.equals("0")){
			viewHolder.home_active_icon.setBackgroundResource(R.drawable.league_active_none_start);
		}else {
			viewHolder.home_active_icon.setBackgroundResource(R.drawable.league_active_none_start);
		}
		// Only the last row hides its divider; both branches are set because a recycled row may
		// carry either state.
		if(position==mList.size()-1){
			viewHolder.league_home_active_line.setVisibility(View.GONE);
		}else {
			viewHolder.league_home_active_line.setVisibility(View.VISIBLE);
		}

		viewHolder.home_team_location.setText(mList.get(position).address);

		return convertView;
	}
	
	/**
	 * Holds the looked-up row views so recycled rows avoid repeated findViewById calls.
	 */
	class ViewHolder{
		ImageView home_active_logo;
		TextView home_active_name;
		TextView home_team_time;
		TextView home_team_location;
		TextView  home_active_icon;
		View league_home_active_line;
	}

	DisplayImageOptions options;

	/**
	 *   图片加载第一次显示监听器
	 *   
	 */
	public ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Tags the image view, not the row, with the URI of the image just loaded.
			view.setTag(imageUri);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
}
