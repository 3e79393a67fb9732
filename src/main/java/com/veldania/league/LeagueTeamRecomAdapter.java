/*
 * Binds a list of PlatformActiveBean to team recommendation rows in one of two layouts. When the
 * first entry's noneTeam flag is set, every row uses the placeholder layout showing only a name;
 * otherwise each row shows a rounded logo, name, area, member count and an unread badge.
 * getViewTypeCount and getItemViewType report the same choice that getView makes, so recycled rows
 * keep matching layouts. Rows are reused through a ViewHolder in the row's tag.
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

public class LeagueTeamRecomAdapter extends BaseAdapter {
	List<PlatformActiveBean> mList;
	Context mContext;
	public LeagueTeamRecomAdapter(Context context,List<PlatformActiveBean> list){
		mList = list;
		mContext = context;
		  // Rounded corners of radius 10 and one team placeholder for loading, failure and empty
		  // URIs, cached in memory and on disk.
		  options = new DisplayImageOptions.Builder()
		  .cacheOnDisk(true)
		  .cacheInMemory(true)
		  .displayer(new RoundedBitmapDisplayer(10))
		  .showImageOnFail(R.drawable.league_trade_home_team)
		  .showImageForEmptyUri(R.drawable.league_trade_home_team)
		  .showImageOnLoading(R.drawable.league_trade_home_team)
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
		// Ids are plain positions, not stable across list changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two layouts exist: full team rows and the placeholder.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The type depends only on the first entry, so every position gets the same one; an empty
		// list gives 0.
		return mList.size()>0&&mList.get(0).noneTeam ? 1 : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(null == convertView){
			viewHolder = new ViewHolder();
			// The layout is chosen from the first entry's flag for every row, which getItemViewType
			// also gives, so a row is reused only for the same layout. In the placeholder layout only
			// team_name is bound, and the other holder fields stay null.
			if(mList.size()>0&&mList.get(0).noneTeam){
				convertView = RelativeLayout.inflate(mContext, R.layout.league_home_none_team_item,null);
			}else{
				convertView = RelativeLayout.inflate(mContext, R.layout.league_home_team_item,null);
				viewHolder.team_logo = (ImageView) convertView.findViewById(R.id.home_team_logo);
				viewHolder.team_member_num = (TextView) convertView.findViewById(R.id.home_team_member_num);

				viewHolder.team_address = (TextView) convertView.findViewById(R.id.home_team_address);
				viewHolder.trade_news_count = (TextView) convertView.findViewById(R.id.trade_news_count);

			}
			// Both layouts contain home_team_name, so the name is bound for either type.
			viewHolder.team_name = (TextView) convertView.findViewById(R.id.home_team_name);

			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.team_name.setText(mList.get(position).team_name);
		// Repeats the layout check, so the fields left null in the placeholder layout are never
		// touched.
		if(mList.size()>0&&!mList.get(0).noneTeam){
			ImageLoader.getInstance().displayImage(mList.get(position).interest_logo, viewHolder.team_logo,options, imageLoadingListener);

			viewHolder.team_address.setText(mList.get(position).area);
			viewHolder.team_member_num.setText(mList.get(position).team_member_number);

			// The badge shows only for a non-null, non-empty value other than "0".
			if (mList.get(position).unreadNum!=null&&!mList.get(position).unreadNum.equals("0")&&mList.get(position).unreadNum.length()>0){
				// Values over two characters, such as "100", show the plain message background
				// with no text; one or two characters, such as "5" or "12", show the count.
				if (mList.get(position).unreadNum.length()>2){
					viewHolder.trade_news_count.setText("");
					viewHolder.trade_news_count.setBackgroundResource(R.drawable.team_chat_msg);
				}else {
					viewHolder.trade_news_count.setBackgroundResource(R.drawable.team_chat_count);
					viewHolder.trade_news_count.setText(""+mList.get(position).unreadNum);
				}
				viewHolder.trade_news_count.setVisibility(View.VISIBLE);
			}else {
				// Hidden explicitly because a recycled row may still show the badge from another
				// item.
				viewHolder.trade_news_count.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	class ViewHolder{
		ImageView team_logo;
		TextView team_name;
		TextView team_member_num;
		TextView team_address;//球队地址
		TextView trade_news_count;//未读消息数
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
