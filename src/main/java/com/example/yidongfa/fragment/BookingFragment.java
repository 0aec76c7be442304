/*
 * Shows a paged list of booking orders fetched from the server. A row can open its goods details,
 * call its contact or open the dial screen. getServerData is the one load path: it posts the token
 * and a row offset, turns each returned record into a display row with its distance from the
 * stored device location, and then either replaces or extends the data list shared with
 * BookingAdapter. A reload with offset 0 runs on resume, when the fragment is shown again and on
 * pull-to-refresh, while load-more passes the current row count. Row clicks come back through
 * clickListener with the row's index into data.
 */
package com.example.yidongfa.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.example.yidongfa.adapter.BookingAdapter;
import com.example.yidongfa.adapter.ViewNoDataHintAdapter;
import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.config.URLConfig;
import com.example.yidongfa.http.VolleyInterface;
import com.example.yidongfa.http.VolleyRequest;
import com.example.yidongfa.pojo.Booking;
import com.example.yidongfa.pojo.BookingTemp;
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

/**
 * 预约单
 */

public class BookingFragment extends Fragment {

    private ListView lv_booking;
    private SmartRefreshLayout srl_main;

    /**
     * Swapped onto the list when a reload returns no usable rows; a later 200 reply puts adapter
     * back.
     */
    private ViewNoDataHintAdapter noDataHintAdapter;
    private BookingAdapter adapter;
    /**
     * The same list object is given to adapter at construction and in every updateData call. A
     * reload clears it and load-more appends to it.
     */
    private List<Booking> data;

    /**
     * Kept in a field because the close button's listener is made before the popup exists and
     * reads this field only when clicked.
     */
    private PopupWindow dialog = null;

    /**
     * Device coordinates copied from AppApplication at the start of each load; the reply handler
     * measures each order's start point from them.
     */
    private double longitude;
    private double latitude;

    /**
     * Number for the pending call, set on a row click and read by callPhone, which may run later
     * from the permission callback.
     */
    private String phone;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frament_booking,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    /**
     * Must run before any load, since getServerData and the click handlers use lv_booking, data
     * and adapter.
     */
    private void initView(View view) {
        lv_booking = (ListView) view.findViewById(R.id.lv_booking);
        srl_main = (SmartRefreshLayout) view.findViewById(R.id.srl_main);

        data = new ArrayList<>();

        // The application context is used for the adapters, so they do not hold the activity.
        noDataHintAdapter = new ViewNoDataHintAdapter(getActivity().getApplicationContext());
        adapter = new BookingAdapter(getActivity().getApplicationContext(),data,clickListener);
        lv_booking.setAdapter(adapter);

        //srl刷新
        srl_main.setRefreshHeader(new DeliveryHeader(AppApplication.getInstance()));//传入 srl刷新风格
        srl_main.setRefreshFooter(new BallPulseFooter(AppApplication.getInstance()).setSpinnerStyle(SpinnerStyle.Scale));
        srl_main.setOnRefreshListener(new OnRefreshListener() {//刷新
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                getServerData(0);
                // Closes the header after a fixed 2000 ms delay, not when the reply arrives, so
                // the spinner can stop before or after the rows change.
                refreshlayout.finishRefresh(2000);
            }
        });
        srl_main.setOnLoadmoreListener(new OnLoadmoreListener() {//加载更多
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The offset is the number of rows already held: with 10 rows, nums is 10 and the
                // reply's rows are appended after them.
                getServerData(data.size());
                refreshlayout.finishLoadmore(2000);
            }
        });
    }

    /**
     * 恢复显示时重新拉取数据
     */
    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground reloads from offset 0, so rows gained by load-more are
        // replaced by the first reply.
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
     * position is sent as nums, and 0 means a fresh load. When the reply arrives, it also decides
     * whether data is cleared and which row the list scrolls to. The call returns at once; the
     * list changes only in onMySuccess.
     */
    private void getServerData(final int position){
        longitude = AppApplication.getLongitude();
        latitude =AppApplication.getLatitude();

        Map<String,String> map = new HashMap<>();
        map.put("token", AppApplication.getToken());
        map.put("nums", position+"");

        VolleyRequest.RequestPostList(URLConfig.http + URLConfig.getAppointmentOrder, "getAppointmentOrder", map, new VolleyInterface(AppApplication.getInstance(),VolleyInterface.mListener,VolleyInterface.mErrorListener) {
            @Override
            public void onMyError(VolleyError error) {

            }

            @Override
            public void onMySuccess(JSONObject json) {
                try {
                    if (json.getInt("code")==200){

                        // Restores the real adapter in case an earlier empty reply had swapped in
                        // noDataHintAdapter.
                        lv_booking.setAdapter(adapter);
                        // A reload empties the list only now that its reply is here.
                        if (position == 0){
                            data.clear();
                        }
                        //把数组转组为ArrayList<BookingTemp>
                        List<BookingTemp> dataTemp=DataFactory.jsonToArrayList(json.getJSONArray("data").toString(),BookingTemp.class);

                        for (BookingTemp temp : dataTemp) {
                            // A row that cannot be read is skipped; the others still show.
                            try {
                                Log.e("temp",temp.toString());

                                Booking booking = new Booking();
                                booking.setMoveId(temp.getOrderId());
                                booking.setMoveDistance(temp.getDistance());
                                // createTime is in seconds, but Date takes milliseconds, so
                                // 1,600,000,000 becomes 1,600,000,000,000. The L makes the product
                                // a long, so an int seconds value cannot overflow.
                                booking.setMoveTime(Utils.formatDate.format(new Date(temp.getCreateTime()*1000L)));
                                booking.setMoveStart(temp.getAddressStart());
                                booking.setMoveEnd(temp.getAddressEnd());
                                // Distance from the device position read when the request was sent
                                // to the order's start point.
                                booking.setOrderDistance(Utils.GetDistance(longitude,latitude,Double.valueOf(temp.getLongitudeStart()),Double.valueOf(temp.getLatitudeStart())));
                                booking.setMoveGoods(temp.getGood_info());
                                // Type 1 rows show the customer's name, phone and headmoney. Any
                                // other type shows the worker's name with a literal suffix, the
                                // worker's phone and workmoney.
                                if (temp.getType()==1){
                                    booking.setMoveCustomer(temp.getUser_name());
                                    booking.setMovePhone(temp.getUser_phone());
                                    booking.setMoveMoney(Double.valueOf(temp.getHeadmoney()));
                                }else {
                                    booking.setMoveCustomer(temp.getWorker_name()+" （队长）");
                                    booking.setMovePhone(temp.getWorker_phone());
                                    booking.setMoveMoney(Double.valueOf(temp.getWorkmoney()));
                                }

                                booking.setLackPeoper(temp.getPeopleState());

                                data.add(booking);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        Log.e("dataSize",data.size()+"");

                        adapter.updateData(data);
                        // Scrolls so the first row of this page is at the top. After a load-more
                        // at offset 10, row 10 is the first new one; a reload goes to row 0.
                        lv_booking.setSelection(position);

                    }else if (json.getInt("code")==400){
                        Intent intent=new Intent(AppApplication.getInstance(),LoginActivity.class);
                        // The application context is not an Activity, so startActivity from it
                        // needs FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppApplication.getInstance().startActivity(intent);
                        Toast.makeText(AppApplication.getInstance(),"登录状态已过期，请重新登录",Toast.LENGTH_SHORT).show();
                    }else if (position == 0){
                        // Any other code on a reload means there is nothing to show: the rows are
                        // dropped and the no-data hint takes the list.
                        data.clear();
                        lv_booking.setAdapter(noDataHintAdapter);
                        lv_booking.invalidate();
                    }else {
                        // On load-more the rows already shown stay, and only the server's msg is
                        // shown.
                        Toast.makeText(AppApplication.getInstance(),json.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A missing code, msg or data key lands here. If the data array fails to parse
                    // after a reload has cleared data, the list is left cleared while the adapter
                    // has not been told.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Field initializers run when the fragment is constructed, so this listener exists before
     * initView hands it to BookingAdapter. position indexes into data.
     */
    private MyClickListener clickListener = new MyClickListener() {
        @Override
        public void myOnClick(int position, View v) {
            switch (v.getId()){
                case R.id.tb_worker://查看队长
                    showWorker(position);
                    break;
                case R.id.ll_contacts_call://联系客户
                    // phone is stored first because testCall may put off the call until the
                    // permission reply arrives.
                    phone = data.get(position).getMovePhone();
                    testCall();
                    break;
                case R.id.tb_move_details://货物详情
                    showMoveDetails(position);
                    break;
                case R.id.ll_share:
                    Log.e("分享","aaaaaaaaaaaaaaaa");
                    // Opens the system dial screen; no number from the row is passed.
                    Intent intent=new Intent(Intent.ACTION_CALL_BUTTON);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    private void showWorker(int position) {
        LoadingDialog.show(getActivity());//显示加载中

        String moveId = data.get(position).getMoveId();

        Map<String,String> map = new HashMap<>();
        map.put("token", AppApplication.getToken());
        map.put("id", moveId);

        VolleyRequest.RequestPost(URLConfig.http, "", map, new VolleyInterface(AppApplication.getInstance(),VolleyInterface.mListener,VolleyInterface.mErrorListener) {

            @Override
            public void onMyError(VolleyError error) {

            }

            @Override
            public void onMySuccess(JSONObject json) {

            }
        });
    }

    /**
     * Builds the goods-detail popup for one row from the dialog_move_goods layout, filled with
     * that row's goods text.
     */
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
        dialog = Utils.showDialog(dialog, view, lv_booking,getActivity());
    }

    //--------------------------------拨打电话-----------------------------------------------
    //请求码
    private final int MY_PERMISSIONS_REQUEST_CALL_PHONE=46;
    /**
     * 拨打电话（直接拨打）
     */
    private void testCall() {
        //检查是否获得了权限（Manifest.permission.CALL_PHONE）
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE)!=PackageManager.PERMISSION_GRANTED) {
            //没有授权，编写申请权限代码
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                    MY_PERMISSIONS_REQUEST_CALL_PHONE);
        }else {
            // The permission is already held, so the call starts now with the phone set by the
            // click.
            callPhone();
        }
    }

    /**
     * //提示用户开启权限
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // requestPermissions on the fragment delivers its reply here; only the call request code
        // is acted on.
        if (requestCode==MY_PERMISSIONS_REQUEST_CALL_PHONE){
            // grantResults can be empty when the request is interrupted, so its length is checked
            // before the first entry is read.
            if (grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                callPhone();
            } else{
                //用户勾选了不再询问
                //提示用户手动打开权限
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.CALL_PHONE)){
                    Utils.showSnackbarMSG(lv_booking, R.string.Jurisdiction_1, R.color.white, R.color.colorAccent);
                }else{
                    // The user denied this time but can still be asked again, so a different hint
                    // is shown.
                    Utils.showSnackbarMSG(lv_booking, R.string.Jurisdiction_2, R.color.white, R.color.colorAccent);
                }
            }
        }
    }

    /**
     * The lint check is suppressed because both callers reach this only once CALL_PHONE is
     * granted.
     */
    @SuppressLint("MissingPermission")
    private void callPhone() {
        //发送打电话意图
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);//设置action
        // ACTION_CALL with a tel: URI dials the number without a confirm screen.
        intent.setData(Uri.parse("tel:"+phone));//设置打电话数据
        startActivity(intent);//开启意图

    }

    //----------------------------------------------------------------------------------------

}
