/*
 * Binds report beans to rows: rank number, a day count with a fixed suffix, a step count, nickname
 * and avatar, with colours split at rank 3. Rows come from the constructor or setData, and neither
 * of them refreshes the list.
 */
package com.veldania.priritor.trade.pedometer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldania.jlqnzs.R;
import com.veldania.priritor.trade.pedometer.model.TeamReportBean;

import java.util.List;

public class TeamReportAdapter extends BaseAdapter {

    private List<TeamReportBean> reportData;

    /**
     * Replaces the reference without notifyDataSetChanged, so the caller must trigger the refresh
     * itself.
     */
    public void setData(List<TeamReportBean> data){
        reportData = data;
    }
    private Context context;
    public TeamReportAdapter(Context context, List<TeamReportBean> data){
        this.context = context;
        reportData = data;
    }
    /**
     * Leaves reportData null, so setData must run before the list asks for a count, or getCount
     * throws NullPointerException.
     */
    public TeamReportAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        return reportData.size();
    }

    @Override
    public TeamReportBean getItem(int position) {
        return reportData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up once per new row view and kept in its tag for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ped_teamleve_statisl_item, null);
            holder.level = (TextView) convertView.findViewById(R.id.level);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            holder.head = (ImageView) convertView.findViewById(R.id.head);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.line = convertView.findViewById(R.id.line);
            holder.dianzan_count = (TextView) convertView.findViewById(R.id.dianzan_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageLoader imgloader = ImageLoader.getInstance();

        holder.count.setVisibility(View.VISIBLE);
        holder.level.setVisibility(View.VISIBLE);
        holder.dianzan_count.setVisibility(View.VISIBLE);


        TeamReportBean teamReportBean = reportData.get(position);
        holder.count.setText(teamReportBean.num + "天");
        imgloader.displayImage(teamReportBean.image, holder.head, MemberGridViewAdapter.Circleoptions);
        holder.dianzan_count.setText(teamReportBean.stepNum);
        holder.name.setText(teamReportBean.nickname);
        holder.level.setText(teamReportBean.sort);
        // sort must be a numeric string, else parseInt throws; ranks 1 to 3 are all orange, and
        // later ranks get a black rank with blue counts, e.g. sort 4 gives blue step and day
        // counts.
        if (Integer.parseInt(teamReportBean.sort) > 3) {
            holder.dianzan_count.setTextColor(context.getResources().getColor(R.color.ped_team_blue));
            holder.count.setTextColor(context.getResources().getColor(R.color.ped_team_blue));
            holder.level.setTextColor(context.getResources().getColor(R.color.ped_team_black));
        } else {
            holder.dianzan_count.setTextColor(context.getResources().getColor(R.color.ped_team_orange));
            holder.count.setTextColor(context.getResources().getColor(R.color.ped_team_orange));
            holder.level.setTextColor(context.getResources().getColor(R.color.ped_team_orange));
        }
        // The divider is hidden only under the final row.
        if (position == reportData.size() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder{

        TextView level;
        TextView count;

        ImageView head;
        TextView name;

        TextView dianzan_count;

        View line;
    }


}
