/*
 * Binds Complete records to rows of adapter_complete in the same shape as the other order
 * adapters: one inflation per row, a ViewHolder stored as the row's tag, and a rebind on each
 * getView. The details view is the only one wired to the shared MyClickListener, tagged with the
 * row position. Distance is scaled by 0.001, money gets a yuan prefix and the contact fields are
 * masked. updateData replaces the list and calls notifyDataSetChanged.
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
import com.example.yidongfa.pojo.Complete;
import com.example.yidongfa.utils.MyClickListener;
import com.example.yidongfa.utils.Utils;

import java.util.List;

public class CompleteAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list, kept as is, whose size drives getCount directly.
     */
    private List<Complete> objects;
    private MyClickListener clickListener;

    private LayoutInflater layoutInflater;

    public CompleteAdapter(Context context, List<Complete> data,MyClickListener clickListener) {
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
    public Complete getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView=layoutInflater.inflate(R.layout.adapter_complete,null);
            // The holder registers itself as the row's tag, so no reference needs keeping here.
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
        public TextView tvOrderComplete;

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
            this.tvOrderComplete = (TextView) rootView.findViewById(R.id.tv_order_complete);
            rootView.setTag(this);
        }

        /**
         * A no-argument holder with all views null, not used by getView.
         */
        public ViewHolder() {}

    }

    /**
     * Runs on every getView, so each field set here is overwritten and shows none of the row's
     * previous item.
     */
    private void initializeViews(Complete object, ViewHolder holder,int position) {
        holder.tbMoveDetails.setTag(position);
        holder.tbMoveDetails.setOnClickListener(clickListener);
        // Utils.df formats the scaled value; for example 12000 × 0.001 = 12 before formatting,
        // followed by KM.
        holder.tvOrderDistance.setText(Utils.df.format(object.getOrderDistance()* 0.001)+"KM");
        holder.tvMoveDistance.setText(object.getMoveDistance());
        holder.tvMoveTime.setText(object.getMoveTime());
        holder.tvMoveStart.setText(object.getMoveStart());
        holder.tvMoveEnd.setText(object.getMoveEnd());
        holder.tvMoveMoney.setText("￥"+Utils.df.format(object.getMoveMoney()));
        // Masks replace the contact name and phone; the Complete's own contact data is not read
        // here.
        holder.contactsName.setText("***");
        holder.tvContactsPhone.setText("***********");
    }

    /**
     * notifyDataSetChanged makes the attached list call getCount and getView again against the new
     * list.
     */
    public void updateData(List<Complete> data) {
        this.objects = data;
        notifyDataSetChanged();
    }
}
