/*
 * Lists real-time orders in a pull-to-refresh list. A full reload (offset 0) runs on every resume,
 * on being shown again and on pull-down, while load-more passes the current row count as the
 * offset "nums". Each reply's rows are mapped from RealTemp to Real, with the distance from the
 * app's last stored location to the order's start, and added to the shared data list that both the
 * adapter and the row-click handler index by position. Code 400 sends the user to login, and any
 * other code on a reload swaps in the no-data adapter. Row buttons open a goods popup, the dialer,
 * or a direct call gated by the CALL_PHONE permission.
 */
package com.example.yidongfa.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import com.example.yidongfa.adapter.RealAdapter;
import com.example.yidongfa.adapter.ViewNoDataHintAdapter;
import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.config.URLConfig;
import com.example.yidongfa.http.VolleyInterface;
import com.example.yidongfa.http.VolleyRequest;
import com.example.yidongfa.pojo.Real;
import com.example.yidongfa.pojo.RealTemp;
import com.example.yidongfa.ui.LoginActivity;
import com.example.yidongfa.utils.DataFactory;
import com.example.yidongfa.utils.LoadingDialog;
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

public class RealFragment extends Fragment {
    private ListView lv_real;
    private SmartRefreshLayout srl_main;
    /**
     * Rows the adapter shows. Click positions index into it, so it has to match what is on screen.
     */
    private List<Real> data;
    private RealAdapter adapter;
    /**
     * Put on the list in place of adapter when a reload returns no orders; a later successful
     * reply puts adapter back.
     */
    private ViewNoDataHintAdapter noDataHintAdapter;
    /**
     * The goods popup. Its close button dismisses whatever popup this field holds.
     */
    private PopupWindow dialog = null;//dialog

    /**
     * Location captured when a request is sent and used when its rows are built.
     */
    private double latitude, longitude;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frament_real, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        lv_real = (ListView) view.findViewById(R.id.lv_real);
        srl_main = (SmartRefreshLayout) view.findViewById(R.id.srl_main);

        //设初始
        data = new ArrayList<>();

        // Both adapters get the application context, and clickListener is already set by its field
        // initializer when it is passed here.
        noDataHintAdapter = new ViewNoDataHintAdapter(getActivity().getApplicationContext());
        adapter = new RealAdapter(getActivity().getApplicationContext(), data, clickListener);
        lv_real.setAdapter(adapter);

        //切换刷新样式
        srl_main.setRefreshHeader(new DeliveryHeader(AppApplication.getInstance()));
        srl_main.setRefreshFooter(new BallPulseFooter(AppApplication.getInstance()).setSpinnerStyle(SpinnerStyle.Scale));

        srl_main.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getServerData(0);
                // The spinner stops after 2 seconds whether or not the reply has come; the request
                // carries on.
                refreshLayout.finishRefresh(2000);
            }
        });
        srl_main.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // The offset is the number of rows held; with 20 rows shown the request sends nums
                // "20".
                getServerData(data.size());
                refreshLayout.finishLoadmore(2000);
            }
        });
    }

    //页面恢复时执行该方法
    @Override
    public void onResume() {
        super.onResume();
        // Resume and becoming unhidden both reload, since hiding and showing a fragment does not
        // call onResume.
        getServerData(0);
    }

    //当页面重新显示时执行该方法
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            Log.e("show", "true");
            getServerData(0);
        }
    }

    //获取服务器数据
    private void getServerData(final int num) {
        //记录当前的地址
        longitude = AppApplication.getLongitude();
        latitude = AppApplication.getLatitude();

        Map<String, String> request = new HashMap<String, String>();
        request.put("token", AppApplication.getToken());
        request.put("nums", num + "");
        VolleyRequest.RequestPostList(URLConfig.http + URLConfig.getRealTimeOrder, "getRealTimeOrder", request,
                new VolleyInterface(AppApplication.getInstance(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMyError(VolleyError error) {

                    }

                    @Override
                    public void onMySuccess(JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                // Puts the order adapter back in case an earlier empty reload left
                                // the no-data adapter on the list.
                                lv_real.setAdapter(adapter);
                                // A reload empties the list only now that its reply is here, so a
                                // failed or slow one leaves the rows shown and their taps in step.
                                if (num == 0)
                                    data.clear();
                                List<RealTemp> realTemps = DataFactory.jsonToArrayList(response.getJSONArray("data").toString(), RealTemp.class);
                                for (RealTemp realTemp : realTemps) {
                                    // A row that cannot be read is skipped; the others still show.
                                    try {
                                        Log.e("temp", realTemp.toString());
                                        Real real = new Real();
                                        real.setMoveId(realTemp.getOrderId());//id

                                        //订单状态
                                        switch (realTemp.getStatus()) {
                                            case 0:
                                                real.setOrderType(1);
                                                break;
                                            case 1:
                                                real.setOrderType(2);
                                                break;
                                            case 2:
                                                real.setOrderType(3);
                                                break;
                                        }
                                        real.setMoveDistance(realTemp.getDistance());//距离
                                        // createTime is in seconds and Date takes milliseconds;
                                        // 1000 L makes the product a long, so large timestamps do
                                        // not overflow int.
                                        real.setMoveTime(Utils.formatDate.format(new Date(realTemp.getCreateTime() * 1000L)));//时间
                                        real.setMoveStart(realTemp.getAddressStart());//开始地址
                                        real.setMoveEnd(realTemp.getAddressEnd());//结束
                                        // Start coordinates arrive as strings. A malformed one throws
                                        // and skips this row.
                                        real.setOrderDistance(Utils.GetDistance(longitude, latitude, Double.valueOf(realTemp.getLongitudeStart()), Double.valueOf(realTemp.getLatitudeStart())));//距离
                                        real.setMoveGoods(realTemp.getGood_info());//物品详情

                                        // Type 1 orders show the customer with the head money;
                                        // every other type shows the worker, marked as captain,
                                        // with the work money. Money that is not a number throws
                                        // and skips the row.
                                        if (realTemp.getType() == 1) {
                                            real.setMoveCustomer(realTemp.getUser_name());//下单人
                                            real.setMovePhone(realTemp.getUser_phone());//下单人电话
                                            real.setMoveMoney(Double.valueOf(realTemp.getHeadmoney()));
                                        } else {
                                            real.setMoveCustomer(realTemp.getWorker_name() + " （队长）");//下单人
                                            real.setMovePhone(realTemp.getWorker_phone());//下单人电话
                                            real.setMoveMoney(Double.valueOf(realTemp.getWorkmoney()));
                                        }
                                        real.setLackPeoper(realTemp.getPeopleState());//是否缺人
                                        data.add(real);
                                        Log.e("real", real.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                Log.e("dataSize", data.size() + "");
                                adapter.updateData(data);
                                //定位到新加载的位置
                                lv_real.setSelection(num);
                            } else if (response.getInt("code") == 400) {//登录过期
                                // NEW_TASK is needed because the login screen is started from the
                                // application context rather than an activity.
                                Intent intent = new Intent(AppApplication.getInstance(), LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                AppApplication.getInstance().startActivity(intent);
                                Toast.makeText(AppApplication.getInstance(), "登录状态已过期，请重新登录", Toast.LENGTH_SHORT).show();
                            } else {
                                // On a reload any other code clears the rows and shows the no-data
                                // hint; on load-more the rows stay and the server's msg is shown
                                // instead.
                                if (num == 0) {
                                    data.clear();
                                    lv_real.setAdapter(noDataHintAdapter);
                                    lv_real.invalidate();
                                    return;
                                }
                                Toast.makeText(AppApplication.getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //点击事件处理
    MyClickListener clickListener = new MyClickListener() {
        @Override
        public void myOnClick(int position, View v) {
            switch (v.getId()) {
                case R.id.tb_worker:
                    showWorker(position);
                    break;
                case R.id.tb_move_details:
                    showMoveDetails(position);
                    break;
                case R.id.ll_share:
                    //启动拨号
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
                    try {
                        startActivity(dialIntent);
                    } catch (Exception e) {
                        Toast.makeText(AppApplication.getInstance(), "打开通讯录失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.ll_contacts_call:
                    // Kept in a field because callPhone may run later, from the permission result,
                    // and reads it there.
                    phone = data.get(position).getMovePhone();
                    //拨打电话
                    testCall();
                    break;
            }
        }
    };


    //查看工人
    private void showWorker(int position) {
        LoadingDialog.show(getActivity());
        String moveId = data.get(position).getMoveId();

        Map<String, String> request = new HashMap<>();
        request.put("token", AppApplication.getToken());
        request.put("id", moveId);
        VolleyRequest.RequestPost(URLConfig.http, "", request, new VolleyInterface(AppApplication.getInstance(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject response) {

            }

            @Override
            public void onMyError(VolleyError error) {

            }
        });
    }

    //显示货品详情
    private void showMoveDetails(int position) {
        View view = LayoutInflater.from(AppApplication.getInstance()).inflate(R.layout.dialog_move_goods, null);
        ImageButton btn_close = (ImageButton) view.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog field is assigned below before the popup is on screen, so it is set
                // whenever this button can be tapped.
                dialog.dismiss();
            }
        });
        TextView tv_goods_content = (TextView) view.findViewById(R.id.tv_goods_content);
        tv_goods_content.setText(data.get(position).getMoveGoods());
        // The screen is dimmed to half alpha before the popup shows.
        Utils.setBackgroundAlpha(0.5f, getActivity());//设置屏幕透明度

        // The popup that showDialog returns is stored so the close button dismisses that one.
        dialog = Utils.showDialog(dialog, view, lv_real, getActivity());
    }

    /**
     * Any value works here as long as onRequestPermissionsResult compares against this same
     * constant.
     */
    private final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 0X2E;//权限码
    private String phone;

    private void testCall() {
        //校验是否已具有拨打电话权限
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // Requested on the fragment, so the result comes to the override below.
            requestPermissions(
                    new String[]{Manifest.permission.CALL_PHONE},
                    MY_PERMISSIONS_REQUEST_CALL_PHONE);
        } else {
            callPhone();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            //如果请求被取消，则结果数组为空。
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhone();
            } else {
                //没有权限
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.CALL_PHONE)) {
                    //如果用户选择了 “不再提示” 选项
                    Utils.showSnackbarMSG(lv_real, R.string.Jurisdiction_1, R.color.white, R.color.colorAccent);
                } else {
                    // The user declined but can still be asked again, so a different message is
                    // shown.
                    Utils.showSnackbarMSG(lv_real, R.string.Jurisdiction_2, R.color.white, R.color.colorAccent);
                }
            }
        }
    }

    /**
     * ACTION_CALL places the call at once and needs CALL_PHONE. It is reached only after the grant
     * check.
     */
    private void callPhone() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }
}
