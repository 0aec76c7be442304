/*
 * Shows a paged list of cancelled orders from the server. Its one row action opens a popup with
 * the goods description. getServerData posts the token and a row offset, turns each returned
 * record into a Cancel row with its distance from the stored device location, then replaces or
 * extends the data list shared with CancelAdapter. Offset 0 reloads run on resume, when the
 * fragment is shown again and on pull-to-refresh, while load-more sends the current row count.
 */
package com.example.yidongfa.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.yidongfa.R;
import com.example.yidongfa.adapter.CancelAdapter;
import com.example.yidongfa.adapter.ViewNoDataHintAdapter;
import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.config.URLConfig;
import com.example.yidongfa.http.VolleyInterface;
import com.example.yidongfa.http.VolleyRequest;
import com.example.yidongfa.pojo.Cancel;
import com.example.yidongfa.pojo.CancelTemp;
import com.example.yidongfa.ui.LoginActivity;
import com.example.yidongfa.utils.DataFactory;
import com.example.yidongfa.utils.MyClickListener;
import com.example.yidongfa.utils.Utils;
import com.scwang.smartrefresh.header.DeliveryHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 已取消
 */

public class CancelFragment extends Fragment {

    private ListView lv_cancel;
    private SmartRefreshLayout srl_main;

    /**
     * Swapped onto the list when a reload returns no usable rows; a later 200 reply puts adapter
     * back.
     */
    private ViewNoDataHintAdapter noDataHintAdapter;
    private CancelAdapter adapter;
    private List<Cancel> data;

    /**
     * Kept in a field so the close listener, made before the popup exists, can dismiss it when
     * clicked.
     */
    private PopupWindow dialog = null;

    /**
     * Copied from AppApplication when each request starts and used by its reply to measure
     * distances.
     */
    private double longitude;
    private double latitude;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frament_cancel,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    /**
     * Must run before any load, since getServerData and showMoveDetails use lv_cancel, data and
     * adapter.
     */
    private void initView(View view) {
        lv_cancel = (ListView) view.findViewById(R.id.lv_cancel);
        srl_main = (SmartRefreshLayout) view.findViewById(R.id.srl_main);

        data = new ArrayList<>();

        noDataHintAdapter = new ViewNoDataHintAdapter(getActivity().getApplicationContext());
        adapter = new CancelAdapter(getActivity().getApplicationContext(),data,clickListener);
        lv_cancel.setAdapter(adapter);

        //srl刷新
        srl_main.setRefreshHeader(new DeliveryHeader(AppApplication.getInstance()));//传入 srl刷新风格
        srl_main.setRefreshFooter(new BallPulseFooter(AppApplication.getInstance()).setSpinnerStyle(SpinnerStyle.Scale));
        srl_main.setOnRefreshListener(new OnRefreshListener() {//刷新
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                getServerData(0);
                // The header closes after a fixed 2000 ms delay, whether or not the reply has
                // arrived.
                refreshlayout.finishRefresh(2000);
            }
        });
        srl_main.setOnLoadmoreListener(new OnLoadmoreListener() {//加载更多
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Offset is the number of rows held: with 20 rows, nums is 20 and the new rows are
                // appended.
                getServerData(data.size());
                refreshlayout.finishLoadmore(2000);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the foreground reloads from offset 0.
        getServerData(0);
    }

    /**
     * 即将显示或隐藏的时候调用
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment shown again after hide() gets no onResume, so this reload covers that case.
        if (hidden==false){
            Log.e("show","true");
            getServerData(0);
        }
    }

    /**
     * position is sent as nums, and 0 means a fresh load. It also decides, when the reply arrives,
     * whether data is cleared and which row is scrolled to.
     */
    private void getServerData(final int position){
        longitude = AppApplication.getLongitude();
        latitude =AppApplication.getLatitude();

        Map<String,String> map = new HashMap<>();
        map.put("token", AppApplication.getToken());
        map.put("nums", position+"");

        VolleyRequest.RequestPostList(URLConfig.http + URLConfig.getCancelOrder, "getCancelOrder", map, new VolleyInterface(AppApplication.getInstance(),VolleyInterface.mListener,VolleyInterface.mErrorListener) {
            @Override
            public void onMyError(VolleyError error) {

            }

            @Override
            public void onMySuccess(JSONObject json) {
                try {
                    if (json.getInt("code")==200){

                        // Puts the real adapter back in case an earlier empty reply had swapped in
                        // noDataHintAdapter.
                        lv_cancel.setAdapter(adapter);
                        // A reload empties the list only now that its reply is here.
                        if (position == 0){
                            data.clear();
                        }
                        //把数组转组为ArrayList<CancelTemp>
                        List<CancelTemp> dataTemp=DataFactory.jsonToArrayList(json.getJSONArray("data").toString(),CancelTemp.class);

                        for (CancelTemp temp : dataTemp) {
                            // A row that cannot be read is skipped; the others still show.
                            try {
                                Log.e("temp",temp.toString());

                                Cancel cancel = new Cancel();
                                cancel.setMoveId(temp.getOrderId());
                                cancel.setMoveDistance(temp.getDistance());
                                // Seconds times 1000 gives the milliseconds Date expects; the L
                                // keeps the product a long.
                                cancel.setMoveTime(Utils.formatDate.format(new Date(temp.getCreateTime()*1000L)));
                                cancel.setMoveStart(temp.getAddressStart());
                                cancel.setMoveEnd(temp.getAddressEnd());
                                cancel.setOrderDistance(Utils.GetDistance(longitude,latitude,Double.valueOf(temp.getLongitudeStart()),Double.valueOf(temp.getLatitudeStart())));
                                cancel.setMoveGoods(temp.getGood_info());
                                // Type 1 rows show headmoney and every other type shows workmoney.
                                // Unlike the booking list, no contact is set.
                                if (temp.getType()==1){
                                    cancel.setMoveMoney(Double.valueOf(temp.getHeadmoney()));
                                }else {
                                    cancel.setMoveMoney(Double.valueOf(temp.getWorkmoney()));
                                }

                                data.add(cancel);

                                Log.e("cancel",cancel.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        Log.e("dataSize",data.size()+"");

                        adapter.updateData(data);
                        // Scrolls to the first row of this reply: row 20 after a load-more at
                        // offset 20, row 0 after a reload.
                        lv_cancel.setSelection(position);

                    }else if (json.getInt("code")==400){
                        Intent intent=new Intent(AppApplication.getInstance(),LoginActivity.class);
                        // startActivity from the application context needs FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppApplication.getInstance().startActivity(intent);
                        Toast.makeText(AppApplication.getInstance(),"登录状态已过期，请重新登录",Toast.LENGTH_SHORT).show();
                    }else if (position == 0){
                        // Any other code on a reload empties the list and shows the no-data hint.
                        data.clear();
                        lv_cancel.setAdapter(noDataHintAdapter);
                        lv_cancel.invalidate();
                    }else {
                        // On load-more the rows already shown stay, and only the server's msg is
                        // shown.
                        Toast.makeText(AppApplication.getInstance(),json.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only the goods-detail button is handled; clicks on any other view in a row do nothing.
     */
    private MyClickListener clickListener = new MyClickListener() {
        @Override
        public void myOnClick(int position, View v) {

            if (v.getId() == R.id.tb_move_details){
                showMoveDetails(position);
            }
        }
    };

    private void showMoveDetails(int position) {

        View view = LayoutInflater.from(AppApplication.getInstance()).inflate(R.layout.dialog_move_goods,null);

        ImageButton btn_close =(ImageButton)view.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView tv_goods_content = (TextView) view.findViewById(R.id.tv_goods_content);
        tv_goods_content.setText(data.get(position).getMoveGoods());

        //设置背景
        Utils.setBackgroundAlpha(0.5f,getActivity());

        // The popup returned by Utils.showDialog is stored, and the close listener dismisses it.
        dialog = Utils.showDialog(dialog, view, lv_cancel,getActivity());
    }

}
