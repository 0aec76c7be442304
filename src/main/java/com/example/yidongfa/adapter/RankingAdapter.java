/*
 * Shows Ranking records as rows with a round avatar, a place label, a name and a count. Unlike the
 * other adapters, getView itself stores the ViewHolder as the row's tag. Avatars are loaded
 * through Picasso from a URL made by putting URLConfig.http in front of the record's image path.
 * The place label is derived from the row position.
 */
package com.example.yidongfa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.yidongfa.R;
import com.example.yidongfa.config.URLConfig;
import com.example.yidongfa.pojo.Ranking;

import de.hdodenhof.circleimageview.CircleImageView;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.List;

public class RankingAdapter extends BaseAdapter {

    private Context context;
    private List<Ranking> objects;

    private LayoutInflater layoutInflater;

    public RankingAdapter(Context context, List<Ranking> data) {
        this.context=context;
        layoutInflater= LayoutInflater.from(context);
        this.objects = data;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Ranking getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView=layoutInflater.inflate(R.layout.ranking_item,null);
            // This holder's constructor does not tag the view, so the tag must be set here or the
            // next line would read null.
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews(getItem(position), (ViewHolder)convertView.getTag(),position);
        return convertView;
    }

    protected class ViewHolder {
        CircleImageView ivImg;
        TextView tvNo;
        TextView tvName;
        TextView tvCumulative;

        public ViewHolder(View rootView) {
            this.ivImg = (CircleImageView) rootView.findViewById(R.id.iv_img);
            this.tvNo = (TextView) rootView.findViewById(R.id.tv_no);
            this.tvName = (TextView) rootView.findViewById(R.id.tv_name);
            this.tvCumulative = (TextView) rootView.findViewById(R.id.tv_cumulative);
        }

    }

    private void initializeViews(Ranking object, ViewHolder holder,int position) {
        // Picasso loads asynchronously. Calling into on a recycled ImageView replaces any load
        // still pending for it, so an earlier row's avatar request does not land on this row.
        Picasso.with(context).load(URLConfig.http+object.getHeadImg()).into(holder.ivImg);
        // The place is position plus 2, so the first row (position 0) reads 第2名 and position 3
        // reads 第5名.
        holder.tvNo.setText("第"+(position+2)+"名");
        holder.tvName.setText(object.getName());
        // The count gets the 单 suffix, so 12 becomes 12单.
        holder.tvCumulative.setText(object.getCount()+"单");
    }
}
