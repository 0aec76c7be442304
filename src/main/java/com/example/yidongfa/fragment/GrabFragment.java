/*
 * Shows the worker a list of open orders from the server, lets them grab one, and raises a popup
 * with a countdown for orders that arrive by push. getServerData turns each server row into a Grab
 * in the shared data list, including its distance from the last location fix; taps on a row come
 * back through clickListener to a details or confirm popup, and the confirm popup's yes button
 * calls grabOrder. A pushed payload enters through grabMessage, goes to grabHandler after one
 * second, and then either reloads the list or fills the push popup, whose yes button calls
 * pushGrab. Location fixes from the Tencent SDK update latitude and longitude, are saved to the
 * "location" preferences and are sent to the server on every tenth fix. The work switch sets
 * isRun, the list's visibility and whether JPush delivers messages.
 */
package com.example.yidongfa.fragment;

import android.Manifest;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.example.yidongfa.R;
import com.example.yidongfa.adapter.GrabAdapter;
import com.example.yidongfa.adapter.ViewNoDataHintAdapter;
import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.config.URLConfig;
import com.example.yidongfa.http.VolleyInterface;
import com.example.yidongfa.http.VolleyRequest;
import com.example.yidongfa.pojo.Grab;
import com.example.yidongfa.pojo.GrabTemp;
import com.example.yidongfa.ui.LoginActivity;
import com.example.yidongfa.ui.NoticeActivity;
import com.example.yidongfa.utils.CountDownTimerUtilsForDialog;
import com.example.yidongfa.utils.DataFactory;
import com.example.yidongfa.utils.LoadingDialog;
import com.example.yidongfa.utils.MyClickListener;
import com.example.yidongfa.utils.SoundPlayUtils;
import com.example.yidongfa.utils.Utils;
import com.scwang.smartrefresh.header.DeliveryHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GrabFragment extends Fragment implements TencentLocationListener {
    /**
     * Built again for each push popup with a 180000 ms total and 1000 ms ticks. It is cancelled by
     * the popup's yes and no buttons and again by the popup's dismiss listener.
     */
    private CountDownTimerUtilsForDialog countDownTimerDialog;
    /**
     * dialog is passed into Utils.showDialog for the goods-details and grab-confirm popups, and
     * its result is stored back here. grabDialog is the push popup, built new for each push;
     * grabHandler drops a new push while it is showing.
     */
    private PopupWindow dialog = null, grabDialog = null;
    /**
     * Inflated the first time a push popup is shown, then reused for every later push, so its
     * buttons and text views are rebound each time.
     */
    private View grabView = null;
    /**
     * Preferences file "location" with keys address, latitude, longitude and time, written on each
     * good fix and read in initView for the first screen.
     */
    private SharedPreferences sp = null;
    private SharedPreferences.Editor editor = null;
    /**
     * Last known position. It starts from the saved floats, or 0 if nothing was ever saved, and an
     * exact 0 makes the push popup refuse to show.
     */
    private double latitude, longitude;
    /**
     * True between onResume and onPause. grabHandler shows the push popup only while this is true.
     */
    private boolean isSee = false;
    /**
     * Fixes since the last onResume. Only a fix that arrives while count % 10 == 0 is sent to the
     * server.
     */
    private int count = 0;
    /**
     * Request code that ties onRequestPermissionsResult to the request made in
     * checkLocationPermissions.
     */
    private static final int Tencent_READ_PHONE_STATE = 100;
    private TencentLocationManager mLocationManager;
    /**
     * Rows parsed from the latest response. Each reload or load-more overwrites it.
     */
    private ArrayList<GrabTemp> list;
    /**
     * Backing list shared with adapter. A reload clears it and a load-more appends to it, and its
     * size is the offset sent for the next page.
     */
    private List<Grab> data;
    private GrabAdapter adapter;
    private int position = 0;
    /**
     * True while the switch is unchecked, which the code treats as working. While true, a push
     * with orderType 1 only reloads the list.
     */
    private boolean isRun = true;
    /**
     * Set on every scroll to the first visible row and written to the log.
     */
    private int topItem = 0;//当前位置
    /**
     * Order built from the latest push. The push popup's yes and details buttons read it, so a
     * later push replaces what they act on.
     */
    private Grab pushGrab;

    /**
     * Its cancel(1), run from the push popup's dismiss listener, removes the notification with id
     * 1.
     */
    NotificationManager manager = (NotificationManager) AppApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);//关闭推送框
    private RelativeLayout rl_bar;
    private RelativeLayout rl_position;
    private TextView tv_location, tv_update_time, tv_grab_title;
    private ListView lv_grab;
    private Switch sw_work;
    private SmartRefreshLayout srl_main;
    /**
     * Put on the list view in place of adapter when a reload returns no rows.
     */
    private ViewNoDataHintAdapter noDataHintAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent view; the framework attaches the returned view to the
        // fragment's container.
        return inflater.inflate(R.layout.fragment_grab, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before getLocation: onLocationChanged writes to editor and tv_location, which
        // are set up here. The switch listener installed later plays sounds, so SoundPlayUtils is
        // initialised right after.
        initView(view);
        SoundPlayUtils.init(AppApplication.getInstance());
        //初始化定位对象
        mLocationManager = TencentLocationManager.getInstance(AppApplication.getInstance());
        getLocation();
        lv_grab.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //当前第一条item位置
                topItem = firstVisibleItem;
                Log.e("topItem", topItem + "");
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume", "ok");
        // isSee goes true so pushes can open a popup. Resetting count makes the next fix be sent
        // to the server, and the first page is fetched again on each return to this fragment.
        isSee = true;
        count = 0;
        getServerData(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here on, pushes are retried each second if the app is in the background, and
        // discarded otherwise.
        isSee = false;
    }

    /**
     * 初始化UI
     *
     * @param v
     */
    private void initView(View v) {
        tv_grab_title = (TextView) v.findViewById(R.id.tv_grab_title);
        sw_work = (Switch) v.findViewById(R.id.sw_work);
        rl_bar = (RelativeLayout) v.findViewById(R.id.rl_bar);
        rl_position = (RelativeLayout) v.findViewById(R.id.rl_position);
        tv_location = (TextView) v.findViewById(R.id.tv_location);
        tv_update_time = (TextView) v.findViewById(R.id.tv_update_time);
        lv_grab = (ListView) v.findViewById(R.id.lv_grab);
        srl_main = (SmartRefreshLayout) v.findViewById(R.id.srl_main);
        // The location preferences are read first so the header shows the last saved address and
        // time before any fix arrives. The defaults "无" and "从未更新" are shown when none was saved.
        sp = AppApplication.getInstance().getSharedPreferences("location", Context.MODE_PRIVATE);
        editor = sp.edit();
        // Stored as floats in onLocationChanged, so the value read back has float precision until
        // a new fix replaces it with a full double.
        latitude = sp.getFloat("latitude", 0);
        longitude = sp.getFloat("longitude", 0);
        tv_location.setText(sp.getString("address", "无"));
        tv_update_time.setText(sp.getString("time", "从未更新"));
        data = new ArrayList<>();
        noDataHintAdapter = new ViewNoDataHintAdapter(getActivity().getApplicationContext());
        // The adapter reports taps through clickListener with the row position and the tapped
        // view.
        adapter = new GrabAdapter(getActivity().getApplicationContext(), data, clickListener);
        lv_grab.setAdapter(adapter);
        // 设置 Header 为 DeliveryHeader 样式
        srl_main.setRefreshHeader(new DeliveryHeader(AppApplication.getInstance()));
        // 设置 Footer 为 球脉冲 样式
        srl_main.setRefreshFooter(new BallPulseFooter(AppApplication
                .getInstance()).setSpinnerStyle(SpinnerStyle.Scale));
        // Pull-down always reloads from offset 0. finishRefresh(2000) closes the header after 2000
        // ms whether or not the response has arrived.
        srl_main.setOnRefreshListener(new OnRefreshListener() {//下拉刷新
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getServerData(0);
                refreshlayout.finishRefresh(2000);
            }
        });
        // Load-more sends the current row count as the offset. For example, with 10 rows shown it
        // asks for nums=10.
        srl_main.setOnLoadmoreListener(new OnLoadmoreListener() {//上拉加载
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                getServerData(data.size());
                refreshlayout.finishLoadmore(2000);
            }
        });
        // Runs last, so sw_work, tv_grab_title and srl_main are already bound when the status
        // response arrives.
        getWorkState();
    }

    /**
     * Reads the saved work status and sets the switch from it. A value of 2 leaves the switch
     * unchecked, sets isRun and resumes JPush; any other value checks it, hides the list and stops
     * JPush. The change listener is attached only after setChecked, inside the success branch, so
     * this initial setting never posts a status back to the server. If the request fails or the
     * JSON lacks data.workstatus, no listener is attached and the switch has no handler.
     */
    private void getWorkState() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", AppApplication.getToken());
        VolleyRequest.RequestPost(URLConfig.http + URLConfig.selecrWorkStatus, "selecrWorkStatus", params, new VolleyInterface(AppApplication.getInstance(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    if (result.getJSONObject("data").getInt("workstatus") == 2) {
                        sw_work.setChecked(false);
                        isRun = true;
                        tv_grab_title.setText(R.string.grab_title1);
                        if (JPushInterface.isPushStopped(AppApplication.getInstance())) {
                            JPushInterface.resumePush(AppApplication.getInstance());
                        }
                    } else {
                        sw_work.setChecked(true);
                        isRun = false;
                        tv_grab_title.setText(R.string.grab_title2);
                        srl_main.setVisibility(View.GONE);
                        if (!JPushInterface.isPushStopped(AppApplication.getInstance())) {
                            JPushInterface.stopPush(AppApplication.getInstance());
                        }
                    }
                    // setOnCheckedChangeListener replaces any earlier listener, so each call to
                    // getWorkState leaves just one listener on the switch.
                    sw_work.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {//休息
                            // Unchecked maps to working and sends 2, and checked maps to resting
                            // and sends 1, the same mapping as the initial read above. The UI and
                            // JPush state change at once, before the server answers.
                            if (!isChecked) {//开工
                                SoundPlayUtils.play(1);
                                tv_grab_title.setText(R.string.grab_title1);
                                isRun = true;
                                srl_main.setVisibility(View.VISIBLE);
                                if (JPushInterface.isPushStopped(AppApplication.getInstance())) {
                                    JPushInterface.resumePush(AppApplication.getInstance());
                                }
                                setWorkState(2);
                            } else {
                                SoundPlayUtils.play(2);
                                tv_grab_title.setText(R.string.grab_title2);
                                isRun = false;
                                srl_main.setVisibility(View.GONE);
                                if (!JPushInterface.isPushStopped(AppApplication.getInstance())) {
                                    JPushInterface.stopPush(AppApplication.getInstance());
                                }
                                setWorkState(1);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {

            }
        });
    }

    /**
     * 上班/下班
     *
     * @param state
     */
    private void setWorkState(int state) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", AppApplication.getToken());
        params.put("workstatus", state + "");
        VolleyRequest.RequestPost(URLConfig.http + URLConfig.getWorkerStatus, "getWorkerStatus", params, new VolleyInterface(AppApplication.getInstance(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                if (state == 1) {
                    Utils.showSnackbarMSG(rl_bar, "休息中", R.color.white, R.color.colorAccent);
                } else {
                    Utils.showSnackbarMSG(rl_bar, "工作中", R.color.white, R.color.colorAccent);
                }
            }

            @Override
            public void onMyError(VolleyError error) {

            }
        });
    }

    /**
     * 获取服务器数据
     *
     * @param idx
     */
    private void getServerData(int idx) {
        Log.e("getServerData", "true");
        Log.e("position", idx + "");
        if (idx == 0) {//初始化
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", AppApplication.getToken());
            VolleyRequest.RequestPostList(URLConfig.http + URLConfig.getAutoOrder, "grab", params, new VolleyInterface(AppApplication.getInstance(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                @Override
                public void onMySuccess(JSONObject result) {
                    try {
                        if (result.getInt("code") == 200) {
                            // The list is cleared only after a code-200 reply, so a reload that
                            // fails or returns another code leaves the old rows in place.
                            data.clear();
                            list = DataFactory.jsonToArrayList(result.getJSONArray("data").toString(), GrabTemp.class);
                            // An empty page puts the no-data adapter on the list view; data is
                            // left empty.
                            if (list.size() == 0) {
                                lv_grab.setAdapter(noDataHintAdapter);
                                lv_grab.invalidate();
                            } else {
                                // The main adapter is set again because an earlier empty reply may
                                // have swapped in noDataHintAdapter.
                                lv_grab.setAdapter(adapter);
                                for (GrabTemp temp : list) {
                                    // A row that cannot be read is skipped; the others still show.
                                    try {
                                        Grab grab = new Grab();
                                        grab.setMoveId(temp.getOrderId());
                                        grab.setMoveDistance(temp.getDistance());//距离始发地
                                        // createTime is in seconds. The 1000L makes the product a
                                        // long, so a value such as 3,000,000 s gives 3,000,000,000
                                        // ms without passing the int limit.
                                        grab.setMoveTime(Utils.formatDate.format(new Date(temp.getCreateTime() * 1000L)));
                                        grab.setMoveStart(temp.getAddressStart());
                                        grab.setMoveEnd(temp.getAddressEnd());
                                        // GetDistance takes longitude before latitude for both points.
                                        // A null or non-numeric coordinate string throws and skips
                                        // this row.
                                        grab.setOrderDistance(Utils.GetDistance(longitude, latitude, Double.valueOf(temp.getLongitudeStart()), Double.valueOf(temp.getLatitudeStart())));
                                        // workmoney arrives as a string; a value that does not
                                        // parse throws and drops only this row.
                                        grab.setMoveMoney(Double.valueOf(temp.getWorkmoney()));
                                        grab.setMoveGoods(temp.getGood_info());
                                        grab.setAppointment(temp.getAppointment());
                                        Log.e("grab", grab.toString());
                                        data.add(grab);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                Log.e("dataSize", data.size() + "");
                                // The adapter is given the same list instance it already holds,
                                // and the redraw follows.
                                adapter.updateData(data);
                                lv_grab.invalidate();
                            }
                        } else if (result.getInt("code") == 400) {
                            Intent intent = new Intent(AppApplication.getInstance(), LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppApplication.getInstance().startActivity(intent);
                            Toast.makeText(AppApplication.getInstance(), "登录状态已过期，请重新登录", Toast.LENGTH_SHORT).show();
                        } else {
                            // Any other code shows the server's msg text; the list keeps its rows.
                            Toast.makeText(AppApplication.getInstance(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

                @Override
                public void onMyError(VolleyError error) {

                }
            });
        } else {//加载更多
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", AppApplication.getToken());
            // nums carries the offset, which is the number of rows already held in data.
            params.put("nums", idx + "");
            // The load-more reply is not checked for a code. A reply without a data array throws,
            // is logged, and leaves the list as it was.
            VolleyRequest.RequestPost(URLConfig.http + URLConfig.getAutoOrder, "loadGrab", params, new VolleyInterface(AppApplication.getInstance(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                @Override
                public void onMySuccess(JSONObject result) {
                    try {
                        list = DataFactory.jsonToArrayList(result.getJSONArray("data").toString(), GrabTemp.class);
                        for (GrabTemp temp : list) {
                            // A row that cannot be read is skipped; the others still show.
                            try {
                                Grab grab = new Grab();
                                grab.setMoveId(temp.getOrderId());
                                grab.setMoveDistance(temp.getDistance());
                                grab.setMoveTime(Utils.formatDate.format(new Date(temp.getCreateTime() * 1000L)));
                                grab.setMoveStart(temp.getAddressStart());
                                grab.setMoveEnd(temp.getAddressEnd());
                                grab.setOrderDistance(Utils.GetDistance(longitude, latitude, Double.valueOf(temp.getLongitudeStart()), Double.valueOf(temp.getLatitudeStart())));
                                grab.setMoveMoney(Double.valueOf(temp.getWorkmoney()));
                                grab.setMoveGoods(temp.getGood_info());
                                grab.setAppointment(temp.getAppointment());
                                Log.e("grab", grab.toString());
                                data.add(grab);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Log.e("dataSize", data.size() + "");
                        Log.e("position", idx + "");
                        adapter.updateData(data);
                        lv_grab.invalidate();
                        // Scrolls to the first appended row. With 10 rows before the load, row 10
                        // is the first new one.
                        lv_grab.setSelection(idx);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

                @Override
                public void onMyError(VolleyError error) {

                }
            });
        }
    }

    /**
     * Shows the goods text of row idx of data in a popup with a dimmed background. The close
     * button is routed to dialogClickListener's btn_close case.
     */
    private void showMoveDetails(int idx) {
        View contentView = LayoutInflater.from(AppApplication.getInstance()).inflate(R.layout.dialog_move_goods, null);
        ImageButton btn_close = (ImageButton) contentView.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(dialogClickListener);
        TextView tv_goods_content = (TextView) contentView.findViewById(R.id.tv_goods_content);
        tv_goods_content.setText(data.get(idx).getMoveGoods());
        Utils.setBackgroundAlpha(0.5f, getActivity());
        dialog = Utils.showDialog(dialog, contentView, rl_bar, getActivity());
    }

    /**
     * Same popup as the row version, fed a text directly, as the push popup's details link does
     * for an order that is not in data.
     */
    private void showMoveDetails(String goods) {
        View contentView = LayoutInflater.from(AppApplication.getInstance()).inflate(R.layout.dialog_move_goods, null);
        ImageButton btn_close = (ImageButton) contentView.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(dialogClickListener);
        TextView tv_goods_content = (TextView) contentView.findViewById(R.id.tv_goods_content);
        tv_goods_content.setText(goods);
        Utils.setBackgroundAlpha(0.5f, getActivity());
        dialog = Utils.showDialog(dialog, contentView, rl_bar, getActivity());
    }


    /**
     * The row's order travels on the yes button's tag to dialogClickListener, so a reload while the
     * popup is open cannot change which order is grabbed.
     */
    private void showGrabDialog(int idx) {
        View contentView = LayoutInflater.from(AppApplication.getInstance()).inflate(R.layout.dialog_confirm_grab, null);
        Button btn_yes = (Button) contentView.findViewById(R.id.btn_yes);
        Button btn_no = (Button) contentView.findViewById(R.id.btn_no);
        btn_yes.setOnClickListener(dialogClickListener);
        // The tag is set after the listener but before the popup shows, so the Grab is always in
        // place when yes is tapped.
        btn_yes.setTag(data.get(idx));
        btn_no.setOnClickListener(dialogClickListener);
        Utils.setBackgroundAlpha(0.5f, getActivity());
        dialog = Utils.showDialog(dialog, contentView, rl_bar, getActivity());
    }

    /**
     * position is the row index the adapter reports, used directly as an index into data by both
     * popup methods.
     */
    private MyClickListener clickListener = new MyClickListener() {
        @Override
        public void myOnClick(int position, View view) {
            switch (view.getId()) {
                case R.id.tb_move_details://订单详情
                    showMoveDetails(position);
                    break;
                case R.id.btn_grab://抢单
                    showGrabDialog(position);
                    break;
                default:
                    break;
            }
            Log.e("myOnClick:", position + "");
        }
    };

    /**
     * One listener serves the push popup, the confirm popup and the details popup, and view ids
     * from all three layouts share this switch.
     */
    View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //=====================================================================================抢单弹窗
                case R.id.tb_move_details:
                    // Uses the order from the most recent push popup, not a list row.
                    showMoveDetails(pushGrab.getMoveGoods());
                    break;
                case R.id.btn_delivery_yes://确认
                    // The timer is cancelled before the popup closes. The dismiss listener cancels
                    // it again, so either order of calls ends with no timer running.
                    countDownTimerDialog.cancel();
                    grabDialog.dismiss();
                    // Sends the pushed order to the dispatch endpoint, as opposed to grabOrder,
                    // which is used for list rows.
                    pushGrab(pushGrab);
                    break;
                case R.id.btn_delivery_on://取消
                    countDownTimerDialog.cancel();
                    grabDialog.dismiss();
                    break;
                //=====================================================================================抢单确认弹窗
                case R.id.btn_no:
                    dialog.dismiss();
                    break;
                case R.id.btn_yes:
                    // The tag is the row's order set in showGrabDialog. It is read before the
                    // dialog is dismissed.
                    Grab grab = (Grab) v.getTag();
                    String id = grab.getMoveId();
                    // Checks run in order: user state 1, then user state 3, then bail_status 0,
                    // and each blocks the grab with its own message. A user with state 1 and no
                    // deposit sees only the first message. The confirm popup is dismissed in every
                    // branch.
                    if (AppApplication.getUserState() == 1) {
                        dialog.dismiss();
                        Utils.showSnackbarMSG(rl_bar, R.string.grab_user_type_1, R.color.white, R.color.colorAccent);
                    } else if (AppApplication.getUserState() == 3) {
                        dialog.dismiss();
                        Utils.showSnackbarMSG(rl_bar, R.string.grab_user_type_2, R.color.white, R.color.colorAccent);
                    } else if (AppApplication.getBail_status() == 0) {//未交押金
                        dialog.dismiss();
                        Utils.showSnackbarMSG(rl_bar, R.string.grab_user_bail_1, R.color.white, R.color.colorAccent);
                    } else {
                        dialog.dismiss();
                        // The id and the row itself are both passed, so grabOrder can remove that
                        // exact row once the order is taken.
                        grabOrder(id, grab);
                    }
                    break;
                //=====================================================================================抢单信息弹窗
                case R.id.btn_close://取消
                    dialog.dismiss();
                    break;
            }
        }
    };


    /**
     * Receives pushed payloads from grabMessage and from its own retries. The no-argument Handler
     * binds to the Looper of the thread that creates the fragment, and it uses the fragment's
     * fields directly.
     */
    Handler grabHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Only what == 1 is handled; other messages are ignored.
                if (msg.what == 1) {
                    // A push that arrives while the push popup is showing is dropped, not queued.
                    if (grabDialog == null) {

                    } else {
                        if (grabDialog.isShowing()) {
                            return;
                        }
                    }
                    String data = (String) msg.obj;
                    Log.e("push", data);
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    // A payload without orderType, or arriving while isRun is false, goes on to
                    // the popup path.
                    if (dataObject.has("orderType")) {
                        //抢单推送开关
                        if (isRun && dataObject.getInt("orderType") == 1) {
                            getServerData(0);
                            return;
                        }
                    }
                    // When the fragment is not visible and the app is in the background, the same
                    // payload is posted again after 1000 ms. It keeps retrying each second until
                    // the fragment is visible or destroyed. If the app is in the foreground but
                    // this fragment is paused, the payload is discarded.
                    if (isSee) {//窗口可见
                        //抢单信息展示
                        if (grabView == null) {
                            grabView = LayoutInflater.from(AppApplication.getInstance()).inflate(R.layout.dialog_delivery, null);
                        }
                        // The same data object is parsed again, this time into a GrabTemp.
                        GrabTemp temp = DataFactory.getInstanceByJson(jsonObject.getJSONObject("data").toString(), GrabTemp.class);
                        Log.e("temp", temp.toString());
                        pushGrab = new Grab();
                        pushGrab.setMoveId(temp.getOrderId());
                        // All four coordinates must be present and the device must have a non-zero
                        // fix. Otherwise a toast shows and no popup opens, although pushGrab has
                        // already been replaced by a Grab holding only the id.
                        if (temp.getLongitudeStart() == null || temp.getLatitudeStart() == null || temp.getLatitudeEnd() == null || temp.getLongitudeEnd() == null || longitude == 0 || latitude == 0) {
                            Toast.makeText(AppApplication.getInstance(), "经纬度错误", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Log.e("longitude", longitude + "");
                        Log.e("latitude", latitude + "");
                        Log.e("longitude2", Double.valueOf(temp.getLongitudeStart()) + "");
                        Log.e("latitude2", Double.valueOf(temp.getLatitudeStart()) + "");
                        pushGrab.setMoveDistance(temp.getDistance());//距离始发地
                        // The log line computes the distance separately; the value stored on
                        // pushGrab is computed again below.
                        Log.e("Distance", Utils.GetDistance(longitude, latitude, Double.valueOf(temp.getLongitudeStart()), Double.valueOf(temp.getLatitudeStart())) + "");
                        pushGrab.setMoveTime(Utils.formatDate.format(new Date(temp.getCreateTime() * 1000L)));
                        pushGrab.setMoveStart(temp.getAddressStart());
                        pushGrab.setMoveEnd(temp.getAddressEnd());
                        pushGrab.setOrderDistance(Utils.GetDistance(longitude, latitude, Double.valueOf(temp.getLongitudeStart()), Double.valueOf(temp.getLatitudeStart())));
                        pushGrab.setMoveMoney(Double.valueOf(temp.getWorkmoney()));
                        pushGrab.setMoveGoods(temp.getGood_info());
                        Button btn_delivery_yes = (Button) grabView.findViewById(R.id.btn_delivery_yes);
                        Button btn_delivery_on = (Button) grabView.findViewById(R.id.btn_delivery_on);
                        TextView tv_countdown = (TextView) grabView.findViewById(R.id.tv_countdown);
                        TextView tv_order_distance = (TextView) grabView.findViewById(R.id.tv_order_distance);//距离我
                        TextView tv_move_time = (TextView) grabView.findViewById(R.id.tv_move_time);
                        TextView tv_move_start = (TextView) grabView.findViewById(R.id.tv_move_start);
                        TextView tv_move_distance = (TextView) grabView.findViewById(R.id.tv_move_distance);
                        TextView tv_move_end = (TextView) grabView.findViewById(R.id.tv_move_end);
                        TextView tb_move_details = (TextView) grabView.findViewById(R.id.tb_move_details);
                        TextView tv_move_money = (TextView) grabView.findViewById(R.id.tv_move_money);
                        btn_delivery_yes.setOnClickListener(dialogClickListener);
                        btn_delivery_on.setOnClickListener(dialogClickListener);
                        tb_move_details.setOnClickListener(dialogClickListener);
                        // Distances above 1000 m are shown in kilometres. For example, 2500
                        // becomes 2500 * 0.001 = 2.5 through Utils.df, while 800 is shown as
                        // metres.
                        if (pushGrab.getOrderDistance() > 1000)
                            tv_order_distance.setText("距您" + Utils.df.format(pushGrab.getOrderDistance() * 0.001) + "公里");//距离我
                        else
                            tv_order_distance.setText("距您" + Utils.df.format(pushGrab.getOrderDistance()) + "米");//距离我
                        tv_move_distance.setText(temp.getDistance());
                        tv_move_time.setText(pushGrab.getMoveTime());
                        tv_move_start.setText(pushGrab.getMoveStart());
                        tv_move_end.setText(pushGrab.getMoveEnd());
                        tv_move_money.setText("￥" + Utils.df.format(pushGrab.getMoveMoney()));
                        // A new PopupWindow wraps the reused grabView each time. It is touchable
                        // but not focusable.
                        grabDialog = new PopupWindow(grabView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        grabDialog.setAnimationStyle(R.style.popwin_anim_style);
                        grabDialog.setTouchable(true);
                        grabDialog.setFocusable(false);
                        // Runs on every way the popup closes (yes, no, or anything else that
                        // dismisses it). It removes notification 1, restores the background alpha
                        // and stops the countdown.
                        grabDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                manager.cancel(1);//关闭推送弹窗
                                Utils.setBackgroundAlpha(1.0f, getActivity());
                                if (countDownTimerDialog != null) countDownTimerDialog.cancel();
                            }
                        });
                        // The background is dimmed before showing, and the dismiss listener undoes
                        // this.
                        Utils.setBackgroundAlpha(0.5f, getActivity());
                        grabDialog.showAtLocation(rl_bar, Gravity.CENTER, 0, 0);
                        // 180000 ms is three minutes, counted in 1000 ms ticks shown in
                        // tv_countdown. The timer also receives the popup itself.
                        countDownTimerDialog = new CountDownTimerUtilsForDialog(tv_countdown, grabDialog, 180000, 1000);
                        countDownTimerDialog.start();
                    } else {
                        // Only a backgrounded app retries. A foreground app with this fragment
                        // paused discards the push.
                        if (Utils.isBackground(AppApplication.getInstance())) {//在后台
                            // A fresh Message is built because the Looper recycles msg once
                            // handleMessage returns, so msg cannot be sent again.
                            Message message = new Message();
                            message.what = 1;
                            message.obj = msg.obj;
                            grabHandler.sendMessageDelayed(message, 1000);
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse or lookup failure above ends handling of this push after logging; it
                // is not retried.
                Log.e("error", e.getMessage());
                Log.e("error", e.toString());
                e.printStackTrace();
            }
        }
    };

    /***
     * 推送
     */
    private void pushGrab(Grab grab) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", AppApplication.getToken());
        params.put("orderId", grab.getMoveId());
        Log.e("grab", grab.toString());
        VolleyRequest.RequestPost(URLConfig.http + URLConfig.getDispatchOrder, "getDispatchOrder", params, new VolleyInterface(AppApplication.getInstance(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    SoundPlayUtils.play(5);//派单
                    JSONObject data = result.getJSONObject("data");
                    int type = data.getInt("type");
                    Bundle bundle = new Bundle();
                    if (type == 1) {//客户
                        bundle.putString("moveCustomer", data.getString("userName"));
                    } else {//队长
                        bundle.putString("moveCustomer", data.getString("userName") + "（队长）");
                    }
                    bundle.putString("movePhone", data.getString("phone"));
                    // getLong returns a long, so multiplying by the int 1000 is done in long
                    // arithmetic.
                    bundle.putString("moveTime", Utils.formatDate.format(new Date(data.getLong("createTime") * 1000)));
                    bundle.putString("moveStart", data.getString("addressStart"));
                    bundle.putString("moveEnd", data.getString("addressEnd"));
                    // The intent is built from the application context but started through the
                    // fragment, so no NEW_TASK flag is needed.
                    Intent intent = new Intent(getActivity().getApplicationContext(), NoticeActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (Exception e) {

                }
            }

            @Override
            public void onMyError(VolleyError error) {

            }
        });
    }

    /**
     * 抢单
     *
     * @param orderId
     * @param grab    the row to drop once the order is taken (not there any more after a reload)
     */
    private void grabOrder(String orderId, Grab grab) {
        // Shows LoadingDialog, then posts the order id to the grab endpoint. On success the row is
        // dropped from data and NoticeActivity opens with the same fields and type rule as
        // pushGrab; an error reply changes nothing here.
        Log.e("grab", orderId);
        LoadingDialog.show(getActivity());
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", AppApplication.getToken());
        params.put("orderId", orderId);
        VolleyRequest.RequestPost(URLConfig.http + URLConfig.grabOrder, "grabOrder", params, new VolleyInterface(AppApplication.getInstance(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    //删除已抢单数据
                    data.remove(grab);
                    adapter.updateData(data);
                    adapter.notifyDataSetChanged();
                    SoundPlayUtils.play(4);//抢单成功播报
                    // From here on, the local data (the reply's JSON object) hides the data field.
                    JSONObject data = result.getJSONObject("data");
                    int type = data.getInt("type");
                    Bundle bundle = new Bundle();
                    if (type == 1) {//客户
                        bundle.putString("moveCustomer", data.getString("userName"));
                    } else {//队长
                        bundle.putString("moveCustomer", data.getString("userName") + "（队长）");
                    }
                    bundle.putString("movePhone", data.getString("phone"));
                    bundle.putString("moveTime", Utils.formatDate.format(new Date(data.getLong("createTime") * 1000)));
                    bundle.putString("moveStart", data.getString("addressStart"));
                    bundle.putString("moveEnd", data.getString("addressEnd"));
                    Intent intent = new Intent(getActivity().getApplicationContext(), NoticeActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }

            @Override
            public void onMyError(VolleyError error) {

            }
        });
    }

    /**
     * Devices on API 23 and above need runtime permission before the first location request; older
     * ones request updates directly.
     */
    private void getLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            checkLocationPermissions();
        else
            location();
    }

    /**
     * 极光推送传递的参数
     *
     * @param message
     */
    public void grabMessage(String message) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = message;
        grabHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * 获取6.0以上系统权限
     */
    public void checkLocationPermissions() {
        // If any one of the three permissions is missing, all three are requested together, after
        // a snackbar explains why.
        if (ActivityCompat.checkSelfPermission(AppApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(AppApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(AppApplication.getInstance(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Utils.showSnackbarMSG(rl_bar, R.string.apply_location, R.color.white, R.color.colorAccent);
            // The fragment's own requestPermissions is used, so the result comes back to this
            // fragment's onRequestPermissionsResult with request code 100.
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, Tencent_READ_PHONE_STATE);
        } else {
            location();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Tencent_READ_PHONE_STATE:
                // A single denial shows a snackbar, and no location updates start until
                // getLocation is called again. An empty result array skips the loop and starts
                // location.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Utils.showSnackbarMSG(rl_bar, R.string.Jurisdiction_1, R.color.white, R.color.colorAccent);
                        return;
                    }
                }
                location();
                break;
            default:
                break;
        }

    }

    private void location() {
        // The request level asks for address names along with coordinates, at one update every 60
        // * 1000 = 60000 ms, delivered to this fragment's onLocationChanged.
        TencentLocationRequest request = TencentLocationRequest.create().setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_NAME).setInterval(60 * 1000);
        mLocationManager.requestLocationUpdates(request, this);
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
        if (error == 0) {
            Log.e("address", tencentLocation.getAddress());
            editor.putString("address", tencentLocation.getAddress());
            // The preferences keep floats for the next start, while the in-memory fields and
            // AppApplication get the full double values.
            editor.putFloat("latitude", (float) tencentLocation.getLatitude());
            editor.putFloat("longitude", (float) tencentLocation.getLongitude());
            latitude = tencentLocation.getLatitude();
            longitude = tencentLocation.getLongitude();
            AppApplication.setLatitude(latitude);
            AppApplication.setLongitude(longitude);
            String currentTime = Utils.formatDate.format(new Date());
            editor.putString("time", currentTime);
            // commit writes to disk synchronously, on the thread that delivers the fix.
            editor.commit();
            tv_location.setText(tencentLocation.getAddress());
            tv_update_time.setText(currentTime);
            //每十次定位上报一次位置
            if (count % 10 != 0) {
                count++;
                return;
            }
            count++;
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", AppApplication.getToken());
            params.put("latitude", String.valueOf(tencentLocation.getLatitude()));
            params.put("longitude", String.valueOf(tencentLocation.getLongitude()));
            params.put("addr", tencentLocation.getAddress());
            // Success and error replies are both ignored; the next report comes ten fixes later.
            VolleyRequest.RequestPost(URLConfig.http + URLConfig.setUserLocation, "setUserLocation", params, new VolleyInterface(AppApplication.getInstance(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                @Override
                public void onMySuccess(JSONObject result) {
                }

                @Override
                public void onMyError(VolleyError error) {

                }
            });
        } else if (error == 1) {
            Utils.showSnackbarMSG(rl_bar, R.string.error_location1, R.color.white, R.color.colorAccent);
        } else if (error == 2) {
            Utils.showSnackbarMSG(rl_bar, R.string.error_location2, R.color.white, R.color.colorAccent);
        } else if (error == 4) {
            Utils.showSnackbarMSG(rl_bar, R.string.error_location4, R.color.white, R.color.colorAccent);
        } else if (error == 404) {
            Utils.showSnackbarMSG(rl_bar, R.string.error_location404, R.color.white, R.color.colorAccent);
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the 60-second location updates registered in location().
        mLocationManager.removeUpdates(this);
        // Drops a pushed order still waiting for the grab tab (see grabHandler).
        grabHandler.removeCallbacksAndMessages(null);
    }


}
