/*
 * Binds Booking records to rows of adapter_booking, inflating each row once and reusing it through
 * a holder kept as the row's tag. Four views per row (details, worker, contacts call and share)
 * are wired to the one MyClickListener given to the constructor, and each is tagged with its row
 * position. Besides addresses, times and money, a row shows the order distance scaled by 0.001 and
 * how many people are still lacking. updateData replaces the list and triggers a redraw.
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
import com.example.yidongfa.pojo.Booking;
import com.example.yidongfa.utils.MyClickListener;
import com.example.yidongfa.utils.Utils;

import java.util.List;

public class BookingAdapter extends BaseAdapter {

    private Context context;
    private List<Booking> objects;
    /**
     * Shared by every row, which is told apart only by the position tags set in initializeViews.
     */
    private MyClickListener clickListener;

    private LayoutInflater layoutInflater;

    public BookingAdapter(Context context, List<Booking> data,MyClickListener clickListener) {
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
    public Booking getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView=layoutInflater.inflate(R.layout.adapter_booking,null);
            // Not assigned because the ViewHolder constructor stores itself as the view's tag.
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
        public TextView tbWorker;
        public TextView tvMoveMoney;
        public TextView contactsName;
        public TextView tvContactsPhone;
        public LinearLayout llContactsCall;
        public TextView tvPeopleNumber;
        public LinearLayout llShare;

        public ViewHolder(View rootView) {
            this.tvMoveTime = (TextView) rootView.findViewById(R.id.tv_move_time);
            this.tvOrderDistance = (TextView) rootView.findViewById(R.id.tv_order_distance);
            this.tvMoveStart = (TextView) rootView.findViewById(R.id.tv_move_start);
            this.tvMoveDistance = (TextView) rootView.findViewById(R.id.tv_move_distance);
            this.tvMoveEnd = (TextView) rootView.findViewById(R.id.tv_move_end);
            this.tbMoveDetails = (TextView) rootView.findViewById(R.id.tb_move_details);
            this.tbWorker = (TextView) rootView.findViewById(R.id.tb_worker);
            this.tvMoveMoney = (TextView) rootView.findViewById(R.id.tv_move_money);
            this.contactsName = (TextView) rootView.findViewById(R.id.contacts_name);
            this.tvContactsPhone = (TextView) rootView.findViewById(R.id.tv_contacts_phone);
            this.llContactsCall = (LinearLayout) rootView.findViewById(R.id.ll_contacts_call);
            this.tvPeopleNumber = (TextView) rootView.findViewById(R.id.tv_people_number);//还差多少工人
            this.llShare= (LinearLayout) rootView.findViewById(R.id.ll_share);
            rootView.setTag(this);
        }

        /**
         * Leaves every field null; getView only uses the View constructor.
         */
        public ViewHolder() {}

    }

    /**
     * Tags and listeners are set on every bind, not once at inflation. A recycled row moves to a
     * new position, and an old tag would point at the wrong Booking.
     */
    private void initializeViews(Booking object, ViewHolder holder,int position) {
        holder.tbMoveDetails.setTag(position);
        holder.tbMoveDetails.setOnClickListener(clickListener);
        holder.llContactsCall.setTag(position);
        holder.llContactsCall.setOnClickListener(clickListener);
        holder.llShare.setTag(position);
        holder.llShare.setOnClickListener(clickListener);
        holder.tbWorker.setTag(position);
        holder.tbWorker.setOnClickListener(clickListener);
        // Scales the raw distance by 0.001 before formatting with Utils.df, so 2350 becomes 2.35
        // ahead of the KM suffix.
        holder.tvOrderDistance.setText(Utils.df.format(object.getOrderDistance()* 0.001)+"KM");
        holder.tvMoveDistance.setText(object.getMoveDistance());
        holder.tvMoveTime.setText(object.getMoveTime());
        holder.tvMoveStart.setText(object.getMoveStart());
        holder.tvMoveEnd.setText(object.getMoveEnd());
        // Puts the yuan sign in front of the money, formatted with the same Utils.df pattern.
        holder.tvMoveMoney.setText("￥"+Utils.df.format(object.getMoveMoney()));
        holder.contactsName.setText(object.getMoveCustomer());
        holder.tvContactsPhone.setText(object.getMovePhone());
        // Zero or a negative value shows the fixed full message. A positive count such as 3 is
        // placed between the two text parts.
        if(object.getLackPeoper()<=0){
            holder.tvPeopleNumber.setText("人数已满");
        }else{
            holder.tvPeopleNumber.setText("还差"+object.getLackPeoper()+"人");
        }
    }

    public void updateData(List<Booking> data) {
        this.objects = data;
        notifyDataSetChanged();
    }
}
