/*
 * Shows the user's finished orders in a pull-to-refresh list, loaded page by page from the server.
 * Resuming, becoming visible again and the pull-down gesture all request offset 0, which replaces
 * the list. Pulling up requests from the current row count, which appends. Each reply's
 * CompleteTemp rows are mapped into Complete items in data, which was passed to the
 * CompleteAdapter and is handed back to it after every successful reply. Tapping a row's details
 * button opens a popup with that row's goods text.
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
import com.example.yidongfa.adapter.CompleteAdapter;
import com.example.yidongfa.adapter.ViewNoDataHintAdapter;
import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.config.URLConfig;
import com.example.yidongfa.http.VolleyInterface;
import com.example.yidongfa.http.VolleyRequest;
import com.example.yidongfa.pojo.Complete;
import com.example.yidongfa.pojo.CompleteTemp;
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

public class CompleteFragment extends Fragment {

    private ListView lv_complete;
    private SmartRefreshLayout srl_main;
    /**
     * Rows shown so far. Its size is the offset sent on load-more, and showMoveDetails indexes
     * into it by click position.
     */
    private List<Complete> data;
    /**
     * Kept between calls so the close button can dismiss it and Utils.showDialog receives the
     * previous instance.
     */
    private PopupWindow dialog = null;
    private CompleteAdapter adapter;
    /**
     * Swapped in as the list's adapter when a first-page request gets a code other than 200 or
     * 400. The next 200 reply puts the normal adapter back.
     */
    private ViewNoDataHintAdapter noDataHintAdapter;
    /**
     * Overwritten from AppApplication at each request. The reply handler reads these fields when
     * it runs, as the origin for each order's distance.
     */
    private double longitude, latitude;

    /**
     * Receives clicks from buttons inside list rows. The position is used directly as an index
     * into data.
     */
    private MyClickListener clickListener = new MyClickListener() {
        @Override
        public void myOnClick(int position, View v) {
            switch (v.getId()) {
                case R.id.tb_move_details:
                    showMoveDetails(position);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frament_complete, null);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run here, after the view exists, because it looks up views and installs
        // the adapter and refresh listeners.
        initView(view);
    }

    private void initView(View view) {
        lv_complete = view.findViewById(R.id.lv_complete);
        srl_main = view.findViewById(R.id.srl_main);

        // data is created before the adapter because it is passed to the CompleteAdapter
        // constructor.
        data = new ArrayList<>();
        noDataHintAdapter = new ViewNoDataHintAdapter(getActivity().getApplicationContext());
        adapter = new CompleteAdapter(getActivity().getApplicationContext(), data, clickListener);
        lv_complete.setAdapter(adapter);

        // 刷新动作监听
        srl_main.setRefreshHeader(new DeliveryHeader(AppApplication.getInstance()));

        srl_main.setRefreshFooter(new BallPulseFooter(AppApplication.getInstance()).setSpinnerStyle(SpinnerStyle.Scale));

        srl_main.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-down reloads from offset 0. The indicator closes after a fixed 2000 ms,
                // independent of when the request finishes.
                getServerData(0);
                refreshLayout.finishRefresh(2000);
            }
        });

        srl_main.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Load-more sends the current row count as the offset. For example, with 20 rows
                // loaded it sends nums "20" and appends what comes back.
                getServerData(data.size());
                refreshLayout.finishLoadmore(2000);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page on every resume, so returning to the screen fetches fresh rows.
        getServerData(0);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The parent's tab switches hide and show this fragment without resuming it, so becoming
        // visible again also reloads the first page.
        if (!hidden) {
            Log.e("show", "true");
            getServerData(0);
        }
    }

    /**
     * Fetches finished orders starting at offset dataSize and appends them to data. A dataSize of
     * 0 clears the list when its reply arrives.
     */
    private void getServerData(int dataSize) {
        longitude = AppApplication.getLongitude();
        latitude = AppApplication.getLatitude();

        Map<String, String> params = new HashMap<>();
        params.put("token", AppApplication.getToken());
        // nums is the offset as a string. 0 asks for the first page.
        params.put("nums", "" + dataSize);

        VolleyRequest.RequestPostList(URLConfig.http + URLConfig.getFinishOrder, "getFinishOrder",
                params, new VolleyInterface(AppApplication.getInstance(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        // A reply that cannot be parsed changes nothing; a row that cannot be read is
                        // skipped inside the loop.
                        try {
                            if (result.getInt("code") == 200) {
                                // Restores the list adapter in case an earlier empty first-page
                                // reply swapped in the no-data hint adapter.
                                lv_complete.setAdapter(adapter);
                                // Clearing waits for the reply, so old rows stay visible while a
                                // refresh is in flight.
                                if (dataSize == 0) {
                                    data.clear();
                                }
                                List<CompleteTemp> list = DataFactory.jsonToArrayList(result.getJSONArray("data").toString(), CompleteTemp.class);

                                for (CompleteTemp temp : list) {
                                    // A row that cannot be read is skipped; the others still show.
                                    try {
                                        Log.e("temp", temp.toString());
                                        Complete complete = new Complete();
                                        complete.setMoveId(temp.getOrderId());
                                        complete.setMoveDistance(temp.getDistance());
                                        // createTime is in seconds and Date takes milliseconds, so
                                        // 60 becomes 60000 ms.
                                        complete.setMoveTime(Utils.formatDate.format(new Date(temp.getCreateTime() * 1000L)));
                                        complete.setMoveStart(temp.getAddressStart());
                                        complete.setMoveEnd(temp.getAddressEnd());
                                        // The start coordinates arrive as strings. A null or
                                        // non-numeric value throws and skips this row.
                                        double lonStart = Double.valueOf(temp.getLongitudeStart());
                                        double latStart = Double.valueOf(temp.getLatitudeStart());
                                        // Distance from the stored device position to the order's
                                        // start point. Longitude comes before latitude in both
                                        // pairs.
                                        complete.setOrderDistance(Utils.GetDistance(longitude, latitude, lonStart, latStart));
                                        // Type 1 takes the price from headmoney, and any other
                                        // type takes it from workmoney. Both arrive as strings,
                                        // and an unparsable value skips the row.
                                        if (temp.getType() == 1) {
                                            complete.setMoveMoney(Double.valueOf(temp.getHeadmoney()));
                                        } else {
                                            complete.setMoveMoney(Double.valueOf(temp.getWorkmoney()));
                                        }
                                        complete.setMoveGoods(temp.getGood_info());
                                        data.add(complete);
                                        Log.e("real", complete.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                Log.e("dataSize", "" + data.size());
                                adapter.updateData(data);
                                // Scrolls to the first row of this batch. After load-more with
                                // offset 20 the list moves to index 20, and a refresh returns to
                                // the top.
                                lv_complete.setSelection(dataSize);
                            } else if (result.getInt("code") == 400) {
                                Intent intent = new Intent(AppApplication.getInstance(), LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                AppApplication.getInstance().startActivity(intent);
                                Toast.makeText(AppApplication.getInstance(), "登录状态已过期，请重新登录", Toast.LENGTH_SHORT).show();
                            } else {
                                // Any other code on a first-page request empties data and replaces
                                // the list with the hint adapter. On load-more, only the server's
                                // msg is toasted and existing rows stay.
                                if (dataSize == 0) {
                                    data.clear();
                                    lv_complete.setAdapter(noDataHintAdapter);
                                    lv_complete.invalidate();
                                } else {
                                    Toast.makeText(AppApplication.getInstance(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {

                    }
                });
    }

    /**
     * 显示搬运物详情
     *
     * @param position 点击位置
     */
    private void showMoveDetails(int position) {
        View contentView = LayoutInflater.from(AppApplication.getInstance()).inflate(R.layout.dialog_move_goods, null);
        ImageButton btn_close = contentView.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView tv_goods_content = contentView.findViewById(R.id.tv_goods_content);
        // position indexes into data, so it must still be in range when the popup opens.
        tv_goods_content.setText(data.get(position).getMoveGoods());
        Utils.setBackgroundAlpha(0.5f, getActivity());
        // The returned popup is stored in dialog, so the close button dismisses this same
        // instance.
        dialog = Utils.showDialog(dialog, contentView, lv_complete, getActivity());
    }
}
