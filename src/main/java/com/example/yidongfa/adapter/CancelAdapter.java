/*
 * Binds Cancel records to rows of adapter_cancel, inflating each row once and reusing it through a
 * ViewHolder that the row carries as its tag. Only the details view gets the shared
 * MyClickListener, tagged with the row position. Distance, times, addresses and money come from
 * the record, while the contact name and phone always show asterisk placeholders. updateData swaps
 * the list and redraws.
 */
package com.example.yidongfa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.yidongfa.R;
import com.example.yidongfa.pojo.Cancel;
import com.example.yidongfa.utils.MyClickListener;
import com.example.yidongfa.utils.Utils;

import java.util.List;

public class CancelAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference from the constructor and updateData. A null list makes getCount and
     * getItem throw.
     */
    private List<Cancel> objects;
    private MyClickListener clickListener;

    private LayoutInflater layoutInflater;

    public CancelAdapter(Context context, List<Cancel> data,MyClickListener clickListener) {
        this.context=context;
        layoutInflater= LayoutInflater.from(context);
        this.objects = data;
        this.clickListener=clickListener;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Cancel getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView=layoutInflater.inflate(R.layout.adapter_cancel,null);
            // The constructor tags convertView with the holder, which the next line casts back.
            new ViewHolder(convertView);
        }
        initializeViews(getItem(position), (ViewHolder) convertView.getTag(),position);
        return convertView;
    }

    protected class ViewHolder {

        public TextView tvMoveTime;
        public TextView tvOrderDistance;
        public TextView tvMoveStart;
        public TextView tvMoveDistance;
        public TextView tvMoveEnd;
        public TextView tbMoveDetails;
        public TextView tvMoveMoney;
        public TextView contactsName;
        public TextView tvContactsPhone;
        public LinearLayout llContactsCall;
        public TextView tvOrderCancel;

        public ViewHolder(View rootView) {
            this.tvMoveTime = (TextView) rootView.findViewById(R.id.tv_move_time);
            this.tvOrderDistance = (TextView) rootView.findViewById(R.id.tv_order_distance);
            this.tvMoveStart = (TextView) rootView.findViewById(R.id.tv_move_start);
            this.tvMoveDistance = (TextView) rootView.findViewById(R.id.tv_move_distance);
            this.tvMoveEnd = (TextView) rootView.findViewById(R.id.tv_move_end);
            this.tbMoveDetails = (TextView) rootView.findViewById(R.id.tb_move_details);
            this.tvMoveMoney = (TextView) rootView.findViewById(R.id.tv_move_money);
            this.contactsName = (TextView) rootView.findViewById(R.id.contacts_name);
            this.tvContactsPhone = (TextView) rootView.findViewById(R.id.tv_contacts_phone);
            this.llContactsCall = (LinearLayout) rootView.findViewById(R.id.ll_contacts_call);
            this.tvOrderCancel = (TextView) rootView.findViewById(R.id.tv_order_cancel);
            rootView.setTag(this);
        }

        /**
         * Builds a holder whose views are all null; getView never uses it.
         */
        public ViewHolder() {}

    }

    /**
     * Re-tags the details view on each bind because recycled rows change position.
     */
    private void initializeViews(Cancel object, ViewHolder holder,int position) {
        holder.tbMoveDetails.setTag(position);
        holder.tbMoveDetails.setOnClickListener(clickListener);
        // A raw distance of 800 becomes 0.8 after the 0.001 scale, then gets Utils.df formatting
        // and the KM suffix.
        holder.tvOrderDistance.setText(Utils.df.format(object.getOrderDistance()* 0.001)+"KM");
        holder.tvMoveDistance.setText(object.getMoveDistance());
        holder.tvMoveTime.setText(object.getMoveTime());
        holder.tvMoveStart.setText(object.getMoveStart());
        holder.tvMoveEnd.setText(object.getMoveEnd());
        holder.tvMoveMoney.setText("￥"+Utils.df.format(object.getMoveMoney()));
        // The contact name and phone are set to fixed masks rather than read from the Cancel, so
        // no contact data from the record reaches these views.
        holder.contactsName.setText("***");
        holder.tvContactsPhone.setText("***********");
    }

    public void updateData(List<Cancel> data) {
        this.objects = data;
        notifyDataSetChanged();
    }
}
