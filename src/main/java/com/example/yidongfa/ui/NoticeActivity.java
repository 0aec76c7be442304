/*
 * Shows one moving-order notice built from the Intent extras (time, customer, both addresses,
 * phone) and offers two actions: calling the customer and jumping to the order tab. A call goes
 * through a runtime CALL_PHONE check: if the permission is already granted the call starts at
 * once, otherwise the answer arrives in onRequestPermissionsResult, which either places the call
 * or shows a snackbar. The order action records tab 2 in AppApplication and closes this screen.
 */
package com.example.yidongfa.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.yidongfa.R;
import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.utils.Utils;

/**
 * 通知详情
 *
 */
public class NoticeActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton btn_bar_back;
    private RelativeLayout rl_bar;
    private TextView tv_move_time, tv_move_start, tv_move_end, tv_title_customer, tv_move_customer;
    private LinearLayout ll_call;
    private RelativeLayout rl_to_order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        initView();
        AppApplication.addActivity(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        btn_bar_back = (ImageButton) findViewById(R.id.btn_bar_back);
        rl_bar = (RelativeLayout) findViewById(R.id.rl_bar);
        tv_move_time = (TextView) findViewById(R.id.tv_move_time);//搬家时间
        tv_move_start = (TextView) findViewById(R.id.tv_move_start);//搬出地址
        tv_move_end = (TextView) findViewById(R.id.tv_move_end);//搬入地址
        tv_title_customer = (TextView) findViewById(R.id.tv_title_customer);//客户名称
        tv_move_customer = (TextView) findViewById(R.id.tv_move_customer);//客户手机号
        ll_call = (LinearLayout) findViewById(R.id.ll_call);//拨打电话
        rl_to_order = (RelativeLayout) findViewById(R.id.rl_to_order);//去接单
        Bundle bundle = getIntent().getExtras();
        tv_move_time.setText(bundle.getString("moveTime"));
        tv_title_customer.setText(bundle.getString("moveCustomer"));
        tv_move_start.setText(bundle.getString("moveStart"));
        tv_move_end.setText(bundle.getString("moveEnd"));
        // phone is kept in a field because callPhone may run later, from the permission callback.
        phone = bundle.getString("movePhone");
        tv_move_customer.setText(phone);

        btn_bar_back.setOnClickListener(this);
        ll_call.setOnClickListener(this);
        rl_to_order.setOnClickListener(this);
    }

    // 打电话权限检查
    private void testCall() {
        // When the permission is missing, it is requested with code 456 and the answer comes back
        // asynchronously in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
        } else {
            callPhone();
        }
    }

    /**
     * A final field with a constant initializer is a constant variable in Java, which is what
     * allows it as a case label below.
     */
    final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 456;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                } else {
                    // After a denial, false here typically means the user chose not to be asked
                    // again, so Jurisdiction_1 is shown; true means the request can still be
                    // repeated, so Jurisdiction_2 is shown.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                        Utils.showSnackbarMSG(rl_bar, R.string.Jurisdiction_1, R.color.white, R.color.colorAccent);
                    } else {
                        Utils.showSnackbarMSG(rl_bar, R.string.Jurisdiction_2, R.color.white, R.color.colorAccent);
                    }
                }
            }
        }
    }

    String phone;

    /**
     * 拨打电话
     */
    private void callPhone() {
        Intent intent = new Intent();
        // ACTION_CALL starts the call directly without a dialer confirmation, which is why
        // CALL_PHONE must be granted first.
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    /**
     * 控件的点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back://返回
                onBackPressed();
                break;
            case R.id.ll_call://拨打电话
                testCall();
                break;
            case R.id.rl_to_order://去接单
                // Only the tab choice is recorded in AppApplication; no order request is sent from
                // this screen.
                AppApplication.setSelectTab(2);
                onBackPressed();
                break;
        }
    }
}
