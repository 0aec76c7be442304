/*
 * Binds Grab records to rows of adapter_grab, reusing rows through a self-tagging ViewHolder. Each
 * row's grab button and details view carry the row position as a tag and share one MyClickListener
 * from the constructor. The grab button's background depends on the appointment value. The
 * distance is shown twice: as a title that switches between kilometres and metres, and as a KM
 * figure. updateData swaps the list and redraws.
 */
package com.example.yidongfa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.yidongfa.R;
import com.example.yidongfa.pojo.Grab;
import com.example.yidongfa.utils.MyClickListener;
import com.example.yidongfa.utils.Utils;

import java.util.List;

public class GrabAdapter extends BaseAdapter {

    private Context context;
    private List<Grab> objects;
    /**
     * One listener serves all rows, and the position tags are what separate them.
     */
    private MyClickListener myClickListener;

    private LayoutInflater layoutInflater;

    public GrabAdapter(Context context, List<Grab> data,MyClickListener myClickListener) {
        this.context=context;
        layoutInflater= LayoutInflater.from(context);
        this.objects = data;
        this.myClickListener=myClickListener;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Grab getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView=layoutInflater.inflate(R.layout.adapter_grab,null);
            // The constructor tags the row with itself, so the holder is read back through getTag.
            new ViewHolder(convertView);
        }
        initializeViews(getItem(position), (ViewHolder) convertView.getTag(),position);
        return convertView;
    }

    protected class ViewHolder {
        public TextView tvMoveTitle;
        public TextView tvOrderDistance;
        public Button btnGrab;

        public TextView tvMoveTime;
        public TextView tvMoveStart;
        public TextView tvMoveDistance;
        public TextView tvMoveEnd;
        public TextView tbMoveDetails;
        public TextView tvMoveMoney;

        public ViewHolder(View rootView) {
            this.tvMoveTitle = (TextView) rootView.findViewById(R.id.tv_move_title);
            this.tvOrderDistance = (TextView) rootView.findViewById(R.id.tv_order_distance);
            this.btnGrab = (Button) rootView.findViewById(R.id.btn_grab);
            this.tvMoveTime = (TextView) rootView.findViewById(R.id.tv_move_time);
            this.tvMoveStart = (TextView) rootView.findViewById(R.id.tv_move_start);
            this.tvMoveDistance = (TextView) rootView.findViewById(R.id.tv_move_distance);
            this.tvMoveEnd = (TextView) rootView.findViewById(R.id.tv_move_end);
            this.tbMoveDetails = (TextView) rootView.findViewById(R.id.tb_move_details);
            this.tvMoveMoney = (TextView) rootView.findViewById(R.id.tv_move_money);
            rootView.setTag(this);
        }

        /**
         * Leaves all views null; getView uses only the View constructor.
         */
        public ViewHolder() {}

    }

    /**
     * Tags and the listener are refreshed on each bind, since a recycled row may now stand for
     * another position.
     */
    private void initializeViews(Grab object, ViewHolder holder,int position) {
        holder.btnGrab.setTag(position);
        holder.btnGrab.setOnClickListener(myClickListener);
        // Both branches set a background, so a recycled button never keeps the previous row's
        // colour. An appointment of 1 gets the green selector and every other value gets the red
        // one.
        if(object.getAppointment()==1){//预约订单
            holder.btnGrab.setBackground(context.getResources().getDrawable(R.drawable.oval_green_selector));
        }else{
            holder.btnGrab.setBackground(context.getResources().getDrawable(R.drawable.oval_red_selector));
        }
        holder.tbMoveDetails.setTag(position);
        holder.tbMoveDetails.setOnClickListener(myClickListener);
        // Above 1000 the value is scaled by 0.001 with the kilometre unit. Otherwise it is shown
        // unscaled with the metre unit, so 1500 gives 1.5 before formatting, while 1000 and 800
        // stay 1000 and 800.
        if(object.getOrderDistance()>1000.0) {
            holder.tvMoveTitle.setText("距您"+Utils.df.format(object.getOrderDistance() * 0.001)+"公里");
        }else{
            holder.tvMoveTitle.setText("距您" + Utils.df.format(object.getOrderDistance()) + "米");
        }
        // Unlike the title, this field always scales, so 800 becomes 0.8 before Utils.df and the
        // KM suffix.
        holder.tvOrderDistance.setText(Utils.df.format(object.getOrderDistance()* 0.001)+"KM");
        holder.tvMoveDistance.setText(object.getMoveDistance());
        holder.tvMoveTime.setText(object.getMoveTime());
        holder.tvMoveStart.setText(object.getMoveStart());
        holder.tvMoveEnd.setText(object.getMoveEnd());
        holder.tvMoveMoney.setText("￥"+Utils.df.format(object.getMoveMoney()));
    }

    public void updateData(List<Grab> data) {
        this.objects = data;
        notifyDataSetChanged();
    }
}
