/*
 * Shows a list of Balance records in a list widget, one row per record. getView inflates a row
 * only once. The ViewHolder finds the row's views and stores itself as the row's tag, so a
 * recycled row just fetches its holder and rebinds. initializeViews picks the icon, label, sign
 * and colour from the record's type. updateData swaps in a new list and asks the widget to redraw.
 */
package com.example.yidongfa.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yidongfa.R;
import com.example.yidongfa.pojo.Balance;
import com.example.yidongfa.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BalanceListAdapter extends BaseAdapter {

    private Context context;
    /**
     * This empty list is overwritten by the constructor, which keeps the caller's list by
     * reference. A null list makes getCount throw.
     */
    private List<Balance> balances=new ArrayList<>();

    private LayoutInflater layoutInflater;

    public BalanceListAdapter(Context context,List<Balance> data) {
        this.context=context;
        layoutInflater= LayoutInflater.from(context);
        this.balances = data;
    }

    @Override
    public int getCount() {
        return balances.size();
    }

    @Override
    public Balance getItem(int position) {
        return balances.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they don't stay tied to a record across updateData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView=layoutInflater.inflate(R.layout.item_balance_list,null);
            // The result needn't be kept, because the constructor tags the row view with itself
            // and the next line reads it back.
            new ViewHolder(convertView);
        }
        initializeViews(getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    protected class ViewHolder {
        ImageView ivBalanceType;
        TextView tvBalanceType;
        TextView tvBalanceTime;
        TextView tvBalanceMoney;

        public ViewHolder(View rootView) {
            this.ivBalanceType = (ImageView) rootView.findViewById(R.id.iv_balance_type);
            this.tvBalanceType = (TextView) rootView.findViewById(R.id.tv_balance_type);
            this.tvBalanceTime = (TextView) rootView.findViewById(R.id.tv_balance_time);
            this.tvBalanceMoney = (TextView) rootView.findViewById(R.id.tv_balance_money);
            rootView.setTag(this);
        }

    }

    /**
     * Type 1 gets a plus sign and red text, and types 2 and 3 get a minus sign and the txt2
     * colour. Any other type matches no case, so a recycled row keeps the icon and text bound for
     * its previous item.
     */
    private void initializeViews(Balance object, ViewHolder holder) {
        switch (object.getType()){
            case 1://收入
                holder.ivBalanceType.setImageResource(R.drawable.shouru);
                holder.tvBalanceType.setText(R.string.balance_type2);
                // addtime is in seconds. Multiplying by 1000L turns it into milliseconds in long
                // arithmetic, so 1,700,000,000 s becomes 1,700,000,000,000 ms without int
                // overflow.
                holder.tvBalanceTime.setText(Utils.formatDate.format(new Date(object.getAddtime()*1000L)));
                holder.tvBalanceMoney.setText("+ "+object.getAmount());
                holder.tvBalanceMoney.setTextColor(context.getResources().getColor(R.color.red));
                break;
            case 2://提现
                holder.ivBalanceType.setImageResource(R.drawable.tixian);
                holder.tvBalanceType.setText(R.string.balance_type1);
                holder.tvBalanceTime.setText(Utils.formatDate.format(new Date(object.getAddtime()*1000L)));
                holder.tvBalanceMoney.setText("- "+object.getAmount());
                holder.tvBalanceMoney.setTextColor(context.getResources().getColor(R.color.txt2));
                break;
            case 3://转入保证金
                holder.ivBalanceType.setImageResource(R.drawable.zhuanrubaozhengjin);
                holder.tvBalanceType.setText(R.string.balance_type3);
                holder.tvBalanceTime.setText(Utils.formatDate.format(new Date(object.getAddtime()*1000L)));
                holder.tvBalanceMoney.setText("- "+object.getAmount());
                holder.tvBalanceMoney.setTextColor(context.getResources().getColor(R.color.txt2));
                break;
        }
        // Logs every bound record at error level, once per getView call.
        Log.e("data",object.toString());
    }

    /**
     * Keeps the passed list itself, not a copy, then notifies the widget so it calls getCount and
     * getView again.
     */
    public void updateData(List<Balance> data) {
        this.balances = data;
        notifyDataSetChanged();
    }
}
