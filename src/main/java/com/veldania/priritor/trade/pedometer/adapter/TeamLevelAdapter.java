/*
 * Feeds a list view with team rows in one of three modes set through setType: ranking rows from
 * the list given to the constructor, praise rows from a list filled by setPraiseData, or report
 * rows. getCount, getItem and getView all branch on the same mode field, so the mode must be set
 * before the view asks for rows. In ranking mode, tapping a row's praise area passes that row's
 * model to the listener supplied at construction; the adapter does not change any praise state
 * itself.
 */
package com.veldania.priritor.trade.pedometer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravio.cbug.PhoneUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldania.jlqnzs.R;
import com.veldania.priritor.trade.pedometer.model.TeamLevelModel;
import com.veldania.priritor.trade.pedometer.model.TeamPraiseBean;
import com.veldania.priritor.trade.pedometer.model.TeamReportBean;
import com.veldania.priritor.trade.util.TradeStringUtil;

import java.util.ArrayList;
import java.util.List;

public class TeamLevelAdapter extends BaseAdapter {
	
	private OnPraiseClickListener onPraiseClickListener;
	private List<TeamLevelModel> data;
	private List<TeamPraiseBean> mdata;
	private List<TeamReportBean> reportData;

    public void setType(TeamAdapterType type) {
        this.type = type;
    }

    public TeamAdapterType getType() {
        return type;
    }

    private TeamAdapterType type;

    public enum TeamAdapterType{
        normalType, praiseType, reportType
    }

    private Context context;
	
	
	/**
	 * Keeps the caller's list object; setData later clears and refills that very object.
	 */
	public TeamLevelAdapter(Context context,OnPraiseClickListener _onPraiseClickListener,List<TeamLevelModel> data){
		this.context = context;
		this.onPraiseClickListener = _onPraiseClickListener;
		this.data =data;
		// The praise and report lists start empty rather than null, so praise mode shows zero rows
		// until setPraiseData runs, and report mode (or no type yet) shows zero rows.
		this.mdata = new ArrayList<TeamPraiseBean>();
		this.reportData = new ArrayList<TeamReportBean>();
	}
	@Override
	public int getCount() {
        // E.g. praise mode with three praise beans gives 3, whatever the ranking list holds.
        return type == TeamAdapterType.normalType ? data.size() : (type == TeamAdapterType.praiseType ? mdata.size() : reportData.size());
	}

	/**
	 * Copies into the held list; as clear runs first, passing the held list itself would empty it.
	 * Null input is ignored and no refresh is sent.
	 */
	public void setData(List<TeamLevelModel> data){
        if (data != null) {
            this.data.clear();
            this.data.addAll(data);
            notifyDataSetChanged();
        }
	}

    /**
     * Same copy-and-notify pattern for praise rows; a null list keeps the current rows.
     */
    public void setPraiseData(List<TeamPraiseBean> data){
        if (mdata != null && data != null) {
            this.mdata.clear();
            this.mdata.addAll(data);
            notifyDataSetChanged();
        }
    }
	
	@Override
	public Object getItem(int position) {
        return type == TeamAdapterType.normalType ? data.get(position) : (type == TeamAdapterType.praiseType ? mdata.get(position) : reportData.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		// Child views are looked up once per new row view and kept in its tag, so recycled views
		// skip the findViewById calls.
		if(convertView==null){
			holder =new ViewHolder();
			convertView =LayoutInflater.from(context).inflate(R.layout.ped_team_level_item, null);
			holder.dianzan_layout =(LinearLayout) convertView.findViewById(R.id.dianzan_layout);
			holder.dianzan_img =(ImageView)convertView.findViewById(R.id.dianzan_img);
			holder.level =(TextView)convertView.findViewById(R.id.level);
			holder.count =(TextView)convertView.findViewById(R.id.count);
			holder.head =(ImageView)convertView.findViewById(R.id.head);
			holder.name =(TextView)convertView.findViewById(R.id.name);
			holder.line =convertView.findViewById(R.id.line);
			holder.dianzan_count=(TextView)convertView.findViewById(R.id.dianzan_count);
			convertView.setTag(holder);
		}else{
			holder =(ViewHolder)convertView.getTag();
		}
		
		ImageLoader imgloader =ImageLoader.getInstance(); 
		
        if (type == TeamAdapterType.normalType) {
		// Captures position at bind time and reads the model on click, so the tap reports whatever
		// the ranking list holds at that index at that moment.
		holder.dianzan_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("pedteam",""+position);
				onPraiseClickListener.onPraiseClick(data.get(position));
			}
		});
		
		// A recycled view may come from a not-started row that hid the praise area, so visibility
		// is restored before each bind.
		holder.count.setVisibility(View.VISIBLE);
		holder.level.setVisibility(View.VISIBLE);
		holder.dianzan_img.setVisibility(View.VISIBLE);
		holder.dianzan_layout.setVisibility(View.VISIBLE);
		TeamLevelModel model = data.get(position);
		
		
        holder.dianzan_count.setTextColor(context.getResources().getColor(R.color.ped_team_normal));
		if(model!=null){
			// A non-numeric level throws NumberFormatException here; levels of 3 or less get
			// orange text, 4 and up a black level with a blue count.
			if(Integer.parseInt(model.getLevel())>3){
				holder.level.setTextColor(context.getResources().getColor(R.color.ped_team_black));
				holder.count.setTextColor(context.getResources().getColor(R.color.ped_team_blue));
			}else{
				holder.level.setTextColor(context.getResources().getColor(R.color.ped_team_orange));
				holder.count.setTextColor(context.getResources().getColor(R.color.ped_team_orange));
			}
			holder.level.setText(model.getLevel());
			// Not-started rows hide the praise area and show a fixed text instead of a step count.
			if(model.getIs_start()==0){
				holder.dianzan_layout.setVisibility(View.GONE);
				holder.count.setText("尚未开始");
			}else{
				holder.dianzan_layout.setVisibility(View.VISIBLE);
				
				if(model.getIs_praise()!=0){//已经点赞
					holder.dianzan_img.setImageResource(R.drawable.ped_team_level_dianzan);
				}else{//未点赞
					holder.dianzan_img.setImageResource(R.drawable.ped_team_level_wdz);
				}
				
				holder.count.setText(model.getStepNumber());
				holder.dianzan_count.setText(model.getPraiseNum()+"");
			}
			int len = TradeStringUtil.computerStrLen(model.getNickname());
			String name = model.getNickname();
			// Below 720 screen width the limit is 8 units keeping 7, else 12 keeping 11; e.g. a
			// measure of 15 on a wide screen keeps 11 and appends an ellipsis.
			if(PhoneUtils.getScreenWidth(context)<720){
				if(len>8)name = TradeStringUtil.computerStrLen(model.getNickname(),7)+"...";
			}else{
				if(len>12)name = TradeStringUtil.computerStrLen(model.getNickname(),11)+"...";
			}
			holder.name.setText(name);
			imgloader.displayImage(model.getImage(), holder.head, MemberGridViewAdapter.Circleoptions);
			
		}
		// Only the last row hides its divider; this runs even when the model is null.
		if(position==data.size()-1){
			holder.line.setVisibility(View.GONE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}
		
        } else if (type == TeamAdapterType.praiseType) {
            holder.count.setVisibility(View.GONE);
            holder.level.setVisibility(View.GONE);
            holder.dianzan_img.setVisibility(View.GONE);
            holder.dianzan_layout.setVisibility(View.GONE);
            TeamPraiseBean teamPraiseBean = mdata.get(position);
            imgloader.displayImage(teamPraiseBean.imageUrl, holder.head, MemberGridViewAdapter.Circleoptions);
            holder.name.setText(teamPraiseBean.nickName);
            if (position == mdata.size() - 1) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
        }
		
		return convertView;
	}

	class ViewHolder{
		LinearLayout dianzan_layout;
		ImageView dianzan_img;
		
		TextView level;
		TextView count;
		
		ImageView head;
		TextView name;
		
		TextView dianzan_count;
		
		View line;
	}
	
	/**
	 * The host implements this to react to a praise tap on a ranking row, receiving that row's
	 * model.
	 */
	public interface OnPraiseClickListener{
		public void  onPraiseClick(TeamLevelModel  model);
	}
}
