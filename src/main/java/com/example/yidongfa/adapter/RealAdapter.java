/*
 * Binds a list of Real orders to ListView rows in three layouts chosen by each order's
 * getOrderType: type 1 uses adapter_real, type 2 uses adapter_complete and type 3 uses
 * adapter_cancel. getView inflates a row only when the list offers no recycled view. It caches the
 * row's child views in a ViewHolder kept as the row's tag, then initializeViews fills in the text
 * and click handling for the order at that position. Each clickable child gets its row position as
 * its tag and the one MyClickListener from the constructor, so the listener can tell rows apart by
 * the tag. updateData swaps the whole list and asks the list to redraw.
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
import com.example.yidongfa.pojo.Real;
import com.example.yidongfa.utils.MyClickListener;
import com.example.yidongfa.utils.Utils;

import java.util.List;

public class RealAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<Real> objects;
    private Context context;
    private MyClickListener clickListener;

    /**
     * The list parameter is raw, so its elements must be Real objects, or getItem and
     * getItemViewType throw a ClassCastException when they read them. The list is stored by
     * reference, so later changes to it show after notifyDataSetChanged.
     */
    public RealAdapter(Context context, List objects, MyClickListener clickListener) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.objects = objects;
        this.clickListener = clickListener;
    }

    /**
     * ListView requires every value from getItemViewType to lie between 0 and this count minus
     * one; order types 1 to 3 fit under 4, and 0 goes unused.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * One value drives both the layout inflated in getView and the branch taken in
     * initializeViews, and ListView only hands back a recycled row of the same type.
     */
    @Override
    public int getItemViewType(int position) {
        return objects.get(position).getOrderType();
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Real getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids follow positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is non-null only when ListView recycles a row of this same type, whose tag
        // already holds a matching ViewHolder, so inflating and looking up views are skipped.
        int type = getItemViewType(position);
        ViewHolder vHolder;
        if (convertView == null) {
            switch (type) {
                case 1:
                    // Type 1 uses the ViewHolder(View) constructor, which also looks up the worker
                    // button, the call and share layouts and the people count that initializeViews
                    // needs for this type.
                    convertView = layoutInflater.inflate(R.layout.adapter_real, null);
                    convertView.setTag(new ViewHolder(convertView));
                    break;
                case 2:
                    convertView = layoutInflater.inflate(R.layout.adapter_complete, null);
                    // Types 2 and 3 fill only the shared fields, leaving llContactsCall, llShare,
                    // tbWorker and tvPeopleNumber null; initializeViews touches those only for
                    // type 1.
                    vHolder = new ViewHolder();
                    vHolder.tvMoveTime = (TextView) convertView.findViewById(R.id.tv_move_time);
                    vHolder.tvOrderDistance = (TextView) convertView.findViewById(R.id.tv_order_distance);
                    vHolder.tvMoveStart = (TextView) convertView.findViewById(R.id.tv_move_start);
                    vHolder.tvMoveDistance = (TextView) convertView.findViewById(R.id.tv_move_distance);
                    vHolder.tvMoveEnd = (TextView) convertView.findViewById(R.id.tv_move_end);
                    vHolder.tbMoveDetails = (TextView) convertView.findViewById(R.id.tb_move_details);
                    vHolder.tvMoveMoney = (TextView) convertView.findViewById(R.id.tv_move_money);
                    vHolder.contactsName = (TextView) convertView.findViewById(R.id.contacts_name);
                    vHolder.tvContactsPhone = (TextView) convertView.findViewById(R.id.tv_contacts_phone);
                    convertView.setTag(vHolder);
                    break;
                case 3:
                    convertView = layoutInflater.inflate(R.layout.adapter_cancel, null);
                    vHolder = new ViewHolder();
                    vHolder.tvMoveTime = (TextView) convertView.findViewById(R.id.tv_move_time);
                    vHolder.tvOrderDistance = (TextView) convertView.findViewById(R.id.tv_order_distance);
                    vHolder.tvMoveStart = (TextView) convertView.findViewById(R.id.tv_move_start);
                    vHolder.tvMoveDistance = (TextView) convertView.findViewById(R.id.tv_move_distance);
                    vHolder.tvMoveEnd = (TextView) convertView.findViewById(R.id.tv_move_end);
                    vHolder.tbMoveDetails = (TextView) convertView.findViewById(R.id.tb_move_details);
                    vHolder.tvMoveMoney = (TextView) convertView.findViewById(R.id.tv_move_money);
                    vHolder.contactsName = (TextView) convertView.findViewById(R.id.contacts_name);
                    vHolder.tvContactsPhone = (TextView) convertView.findViewById(R.id.tv_contacts_phone);
                    convertView.setTag(vHolder);
                    break;
            }
        }
        // Binding runs for fresh and recycled rows alike, so every field a type shows must be set
        // again here, or the row keeps the previous order's values.
        initializeViews(getItem(position), (ViewHolder) convertView.getTag(), position);
        return convertView;
    }

    /**
     * Switches on the bean's own order type, the same value getView used to pick the layout, so
     * the holder's fields match the branch; any other type leaves the row unchanged.
     */
    private void initializeViews(Real bean, ViewHolder holder, int position) {

        switch (bean.getOrderType()) {
            case 1:

                // Setting the position tag on every bind keeps it correct after the row is
                // recycled for another position.
                holder.tbMoveDetails.setTag(position);
                holder.tbMoveDetails.setOnClickListener(clickListener);
                holder.llContactsCall.setTag(position);
                holder.llContactsCall.setOnClickListener(clickListener);
                //分享功能
                holder.llShare.setTag(position);
                holder.llShare.setOnClickListener(clickListener);
                holder.tbWorker.setTag(position);
                holder.tbWorker.setOnClickListener(clickListener);

                // The stored distance is scaled by 0.001 before Utils.df formats it, e.g. 2500
                // becomes 2.5, followed by KM.
                holder.tvOrderDistance.setText(Utils.df.format(bean.getOrderDistance() * 0.001) + "KM");
                holder.tvMoveDistance.setText(bean.getMoveDistance());
                holder.tvMoveTime.setText(bean.getMoveTime());
                holder.tvMoveStart.setText(bean.getMoveStart());
                holder.tvMoveEnd.setText(bean.getMoveEnd());
                holder.tvMoveMoney.setText("￥" + Utils.df.format(bean.getMoveMoney()));


                holder.contactsName.setText(bean.getMoveCustomer());
                holder.tvContactsPhone.setText(bean.getMovePhone());
                // A shortfall of zero or less shows that the group is full; otherwise, e.g. a
                // shortfall of 3 shows 还差3人.
                if (bean.getLackPeoper() <= 0) {
                    holder.tvPeopleNumber.setText("人数已满");
                } else {
                    holder.tvPeopleNumber.setText("还差" + bean.getLackPeoper() + "人");
                }
                break;

            case 2:
                holder.tbMoveDetails.setTag(position);
                holder.tbMoveDetails.setOnClickListener(clickListener);

                holder.tvOrderDistance.setText(Utils.df.format(bean.getOrderDistance() * 0.001) + "KM");
                holder.tvMoveDistance.setText(bean.getMoveDistance());
                holder.tvMoveTime.setText(bean.getMoveTime());

                holder.tvMoveStart.setText(bean.getMoveStart());
                holder.tvMoveEnd.setText(bean.getMoveEnd());
                holder.tvMoveMoney.setText("￥" + Utils.df.format(bean.getMoveMoney()));


                // Type 2 rows do not show the bean's customer name and phone; fixed asterisks
                // replace them.
                holder.contactsName.setText("***");
                holder.tvContactsPhone.setText("***********");
                break;
            case 3:
                holder.tbMoveDetails.setTag(position);
                holder.tbMoveDetails.setOnClickListener(clickListener);

                holder.tvOrderDistance.setText(Utils.df.format(bean.getOrderDistance() * 0.001) + "KM");
                holder.tvMoveDistance.setText(bean.getMoveDistance());
                holder.tvMoveTime.setText(bean.getMoveTime());
                holder.tvMoveStart.setText(bean.getMoveStart());
                holder.tvMoveEnd.setText(bean.getMoveEnd());
                holder.tvMoveMoney.setText("￥" + Utils.df.format(bean.getMoveMoney()));


                holder.contactsName.setText("***");
                holder.tvContactsPhone.setText("***********");


                break;
        }
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, so ListView calls getCount and
     * getView again against the new data.
     */
    public void updateData(List<Real> objects) {
        this.objects = objects;
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row instead of on every
     * bind; fields a layout does not use stay null.
     */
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
        public LinearLayout llShare;

        public TextView tvPeopleNumber;

        /**
         * findViewById returns null for any id the inflated layout does not contain.
         */
        public ViewHolder(View view) {
            tvMoveTime = (TextView) view.findViewById(R.id.tv_move_time);
            tvOrderDistance = (TextView) view.findViewById(R.id.tv_order_distance);
            tvMoveStart = (TextView) view.findViewById(R.id.tv_move_start);
            tvMoveDistance = (TextView) view.findViewById(R.id.tv_move_distance);
            tvMoveEnd = (TextView) view.findViewById(R.id.tv_move_end);
            tbMoveDetails = (TextView) view.findViewById(R.id.tb_move_details);
            tbWorker = (TextView) view.findViewById(R.id.tb_worker);
            tvMoveMoney = (TextView) view.findViewById(R.id.tv_move_money);
            contactsName = (TextView) view.findViewById(R.id.contacts_name);
            tvContactsPhone = (TextView) view.findViewById(R.id.tv_contacts_phone);
            llContactsCall = (LinearLayout) view.findViewById(R.id.ll_contacts_call);
            tvPeopleNumber = (TextView) view.findViewById(R.id.tv_people_number);


            llShare = (LinearLayout) view.findViewById(R.id.ll_share);
        }

        /**
         * Empty holder that getView fills field by field for types 2 and 3.
         */
        public ViewHolder() {

        }
    }


}
