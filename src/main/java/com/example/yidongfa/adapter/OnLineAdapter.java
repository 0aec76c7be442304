/*
 * Shows OnLine records, one row per record, each with an end-time text and a duration built from
 * hour, minute and second parts. Rows are inflated once and reused through a ViewHolder that
 * stores itself as the row's tag. The list given to the constructor is the only data source, since
 * no method here replaces it.
 */
package com.example.yidongfa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.yidongfa.R;
import com.example.yidongfa.pojo.OnLine;

import java.util.ArrayList;
import java.util.List;

public class OnLineAdapter extends BaseAdapter {

    private Context context;
    /**
     * The empty list is replaced by the constructor argument, so a null argument makes getCount
     * throw.
     */
    private List<OnLine> objects=new ArrayList<>();

    private LayoutInflater layoutInflater;

    public OnLineAdapter(Context context,List<OnLine> data) {
        this.context=context;
        layoutInflater= LayoutInflater.from(context);
        this.objects = data;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public OnLine getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView=layoutInflater.inflate(R.layout.adapter_online,null);
            // Tagging happens inside the ViewHolder constructor, which is why the result isn't
            // stored.
            new ViewHolder(convertView);
        }
        initializeViews(getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    protected class ViewHolder {
        public TextView tvDate;
        public TextView tvOnlineTime;


        public ViewHolder(View rootView) {
            this.tvDate = (TextView) rootView.findViewById(R.id.tv_date);
            this.tvOnlineTime = (TextView) rootView.findViewById(R.id.tv_online_time);
            rootView.setTag(this);
        }

    }

    private void initializeViews(OnLine object, ViewHolder holder) {
        holder.tvDate.setText(object.getEndtime());
        // The numbers are joined with the unit words, so hour 1, minute 5 and seconds 30 give
        // 1小时5分钟30秒. No padding or carrying is done.
        holder.tvOnlineTime.setText(object.getHour()+"小时"+object.getMinute()+"分钟"+object.getSeconds()+"秒");
    }
}
