/*
 * Shows the user's profile. The name comes from the "user" preferences, the phone from the "login"
 * preferences and the avatar from ACache. The ID card, withdrawal account and address texts come
 * from cached user-info JSON, or, when that cache is empty, from a POST with the app token whose
 * "data" object is then cached. A Timer fires every second on its own thread and posts an empty
 * message to a main-thread handler, which copies hour, minute and second counters from
 * AppApplication into three zero-padded labels. Five rows open other screens, and the timer is
 * cancelled on back press and on destroy.
 */
package com.example.yidongfa.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.yidongfa.R;
import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.config.Constant;
import com.example.yidongfa.config.URLConfig;
import com.example.yidongfa.http.VolleyInterface;
import com.example.yidongfa.http.VolleyRequest;
import com.example.yidongfa.utils.ACache;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageButton btn_bar_back;//返回按钮
    private RelativeLayout rl_bar;//标题栏


    private CircleImageView iv_user_icon;
    private TextView tv_user_name;
    private ImageView iv_to1;
    private TextView tv_phone;
    private ImageView iv_to2;
    private RelativeLayout rl_id;
    private ImageView iv_to3;
    private RelativeLayout rl_withdrawals;
    private ImageView iv_to4;
    private RelativeLayout rl_address;
    private ImageView iv_to5;
    private RelativeLayout rl_paypassword;
    private ImageView iv_to6;
    private ImageView iv_time_icon;
    private RelativeLayout rl_online;
    private TextView tv_online_hour;
    private TextView tv_online_minute;
    private TextView tv_online_second;

    private TextView tv_id_title;
    private TextView tv_address_title;
    private TextView tv_withdrawals_title;

    /**
     * One Timer thread per screen instance, created with the object; both onBackPressed and
     * onDestroy cancel it, and a second cancel on an already cancelled Timer has no effect.
     */
    private Timer timer = new Timer();
    private TimerTask task;

    private ACache mCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        AppApplication.addActivity(this);

        // Must be assigned before initView, which reads the avatar bitmap from it; onResume reuses
        // it for the user-info JSON.
        mCache = ACache.get(AppApplication.getInstance());

        initView();

    }


    private void initView(){
        btn_bar_back = (ImageButton) findViewById(R.id.btn_bar_back);
        rl_bar = (RelativeLayout) findViewById(R.id.rl_bar);


        iv_user_icon = (CircleImageView) findViewById(R.id.iv_user_icon);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        iv_to1 = (ImageView) findViewById(R.id.iv_to1);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        iv_to2 = (ImageView) findViewById(R.id.iv_to2);
        rl_id = (RelativeLayout) findViewById(R.id.rl_id);
        iv_to3 = (ImageView) findViewById(R.id.iv_to3);
        rl_withdrawals = (RelativeLayout) findViewById(R.id.rl_withdrawals);
        iv_to4 = (ImageView) findViewById(R.id.iv_to4);
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        iv_to5 = (ImageView) findViewById(R.id.iv_to5);
        rl_paypassword = (RelativeLayout) findViewById(R.id.rl_paypassword);
        iv_to6 = (ImageView) findViewById(R.id.iv_to6);
        iv_time_icon = (ImageView) findViewById(R.id.iv_time_icon);
        rl_online = (RelativeLayout) findViewById(R.id.rl_online);
        tv_online_hour = (TextView) findViewById(R.id.tv_online_hour);
        tv_online_minute = (TextView) findViewById(R.id.tv_online_minute);
        tv_online_second = (TextView) findViewById(R.id.tv_online_second);

        tv_id_title = (TextView) findViewById(R.id.tv_id_title);
        tv_address_title = (TextView) findViewById(R.id.tv_address_title);
        tv_withdrawals_title = (TextView) findViewById(R.id.tv_withdrawals_title);

        btn_bar_back.setOnClickListener(this);
        rl_id.setOnClickListener(this);
        rl_withdrawals.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        rl_paypassword.setOnClickListener(this);
        rl_online.setOnClickListener(this);

        SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
        // When no name has been saved, a fixed placeholder prompt is shown instead.
        String name = user.getString("name", "请实名认证");
        tv_user_name.setText(name);
        // The avatar is replaced only when a cached bitmap exists; otherwise the layout's own
        // image stays.
        Bitmap bitmap = mCache.getAsBitmap(Constant.KEY_HEAD_IMG_BITMAP);
        if(bitmap!=null){
            iv_user_icon.setImageBitmap(bitmap);
        }


        SharedPreferences login = getSharedPreferences("login", MODE_PRIVATE);
        String userPhone = login.getString("user", "");
        tv_phone.setText(userPhone);


        // The task runs on the Timer's thread, which must not touch views, so it only posts
        // message 1 to the main-thread handler; handleMessage never reads that value.
        task = new TimerTask() {
            @Override
            public void run() {
                // 需要做的事:发送消息
                handler.sendEmptyMessage(1);
            }
        };
        // schedule uses fixed delay: the first tick comes after 1000 ms, and each later tick comes
        // 1000 ms after the previous one ran.
        timer.schedule(task, 1000, 1000); // 1s后启动任务，每1s执行一次
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the three titles are refilled from the cache
        // each time, and the network is used only while the cache holds nothing.
        JSONObject userinfoJSON = mCache.getAsJSONObject(Constant.KEY_USERINFO_JSON);
        if(userinfoJSON!=null){
            try{
                setViewContent(userinfoJSON);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            Map<String,String> param = new HashMap<String, String>();
            param.put("token", AppApplication.getToken());

            VolleyRequest.RequestPost(URLConfig.http
                            + URLConfig.getUser2,
                    "", param,new VolleyInterface(UserInfoActivity.this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                        @Override
                        public void onMySuccess(JSONObject response) {
                            try{
                                // The view is filled before the cache write, so if a key is
                                // missing and setViewContent throws, nothing is cached and the
                                // next resume asks the server again.
                                JSONObject data = response.getJSONObject("data");
                                setViewContent(data);
                                mCache.put(Constant.KEY_USERINFO_JSON,data);
                            }catch (Exception e){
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
     * JSONObject.getString throws when a key is absent, so one missing field stops the fields
     * after it from being set; both callers catch the exception.
     */
    private void setViewContent(JSONObject data) throws Exception{
        // Only values longer than 17 characters are masked. The pattern keeps the first 5
        // characters, swaps the next 8 for asterisks and keeps the rest, so an 18-character value
        // shows 5 characters, 8 asterisks and its last 5. Shorter values leave the title
        // unchanged.
        if(data.getString("idCardNo").length()>17){
            tv_id_title.setText(data.getString("idCardNo").replaceAll("^(.{5}).{8}(.+)$", "$1********$2"));
        }


        // org.json returns the text "null" for a JSON null, so this comparison keeps a null
        // account from being shown as that word.
        if(data.getString("pay_number")!=null && !"null".equals(data.getString("pay_number"))){
            tv_withdrawals_title.setText(data.getString("pay_number"));
        }


        if(data.getString("address")!=null && !"null".equals(data.getString("address"))){
            tv_address_title.setText(data.getString("address"));
        }
    }

    /**
     * Created during construction on the main thread, so it is bound to the main looper and may
     * update views. Each counter below 10 gets a leading "0", so 7 shows as "07" and 12 as "12".
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 需要做的事:更新UI
            if(AppApplication.getHour()< 10){
                tv_online_hour.setText("0"+AppApplication.getHour());
            }else{
                tv_online_hour.setText(""+AppApplication.getHour());
            }

            // Same padding rule as the hour: 5 becomes "05" and 42 stays "42".
            if(AppApplication.getMinute()< 10){
                tv_online_minute.setText("0"+AppApplication.getMinute());
            }else{
                tv_online_minute.setText(""+AppApplication.getMinute());
            }

            if(AppApplication.getSecond()< 10){
                tv_online_second.setText("0"+AppApplication.getSecond());
            }else{
                tv_online_second.setText(""+AppApplication.getSecond());
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                onBackPressed();
                break;

            case R.id.rl_id:
                // For user states 2 and 3 a tap on the ID row does nothing; any other state opens
                // BindIdActivity.
                if(AppApplication.getUserState() == 2 ||
                        AppApplication.getUserState() == 3){

                }else{
                    Intent bindIDIntent = new Intent(UserInfoActivity.this, BindIdActivity.class);
                    startActivity(bindIDIntent);
                }
                break;
            case R.id.rl_withdrawals:
                Intent bindBankIntent = new Intent(UserInfoActivity.this, WithdrawalsActivity.class);
                startActivity(bindBankIntent);
                break;
            case R.id.rl_address:
                Intent addressIntent = new Intent(UserInfoActivity.this, AddressActivity.class);
                startActivity(addressIntent);
                break;
            case R.id.rl_paypassword:
                // This row opens UpdatePasswordActivity, which changes the password held in the
                // "login" preferences.
                Intent updatePwdIntent = new Intent(UserInfoActivity.this, UpdatePasswordActivity.class);
                startActivity(updatePwdIntent);
                break;
            case R.id.rl_online:
                Intent onlinetimeIntent = new Intent(UserInfoActivity.this, OnlineTimeActivity.class);
                startActivity(onlinetimeIntent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // However the screen ends, the clock's timer thread stops with it.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Cancelling here stops the ticks at once instead of waiting for onDestroy.
        timer.cancel();
        UserInfoActivity.this.finish();
        super.onBackPressed();
    }

}
