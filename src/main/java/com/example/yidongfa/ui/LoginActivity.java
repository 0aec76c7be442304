/*
 * Runs the login screen: it fills in the phone and password saved in the "login" preferences,
 * checks the fields, and posts them to the login endpoint. On success it stores the returned token
 * and opens the main tab screen. If a non-empty token is already saved, initView schedules an
 * automatic submit through mHandler half a second later, so a returning user is logged in again
 * with the saved credentials. The register and forgot-password links open their own screens, and
 * Back exits the whole app through AppApplication.
 */
package com.example.yidongfa.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.yidongfa.R;
import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.config.Constant;
import com.example.yidongfa.config.URLConfig;
import com.example.yidongfa.http.VolleyInterface;
import com.example.yidongfa.http.VolleyRequest;
import com.example.yidongfa.utils.LoadingDialog;
import com.example.yidongfa.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录界面
 *
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText et_login_user,et_login_pwd;
    private Button btn_login;
    private TextView tv_add_user,tv_get_pwd;
    /**
     * "login" preferences that hold user, password and token; they are written only after a
     * successful login.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * "push" preferences, read for the pushSetUser flag before the push alias is set.
     */
    private SharedPreferences pushSp;
    private SharedPreferences.Editor pushEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Registered so that AppApplication.exit() can close this screen along with the others.
        AppApplication.addActivity(this);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView(){
        et_login_user = (EditText) findViewById(R.id.et_login_user);
        et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_add_user = (TextView) findViewById(R.id.tv_add_user);
        tv_get_pwd = (TextView) findViewById(R.id.tv_get_pwd);
        btn_login.setOnClickListener(this);
        tv_add_user.setOnClickListener(this);
        tv_get_pwd.setOnClickListener(this);

        //账号密码保存
        sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        //推送
        pushSp = getSharedPreferences("push", Context.MODE_PRIVATE);
        pushEdit = pushSp.edit();

        //显示存储的账号密码
        et_login_user.setText(sharedPreferences.getString("user", ""));
        et_login_pwd.setText(sharedPreferences.getString("password", ""));
        // Auto-login: mHandler is a field initializer, so it already exists when onCreate runs.
        // The 500 ms delay lets submit run on the fields filled in just above.
        if(!"".equals(sharedPreferences.getString("token", ""))){
            mHandler.sendEmptyMessageDelayed(1,500);
        }
    }

    /**
     * 控件的点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login://登录
                submit();
                break;
            case R.id.tv_add_user://注册
                startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
                break;
            case R.id.tv_get_pwd://忘记密码
                startActivity(new Intent(LoginActivity.this,CheckPhoneActivity.class));
                // This screen finishes here but not for register, so leaving the password reset
                // flow has to start a new login screen (NewPasswordActivity does this).
                finish();
                break;
        }
    }

    /**
     * 数据校验后提交
     */
    private void submit() {
        //隐藏软键盘
        Utils.closeKeyboard(this);
        //1.用户名校验
        final String user = et_login_user.getText().toString().trim();
        // The checks run in order and stop at the first failure, each showing its own snackbar
        // anchored on the login button; nothing is sent until all of them pass.
        if (TextUtils.isEmpty(user)) {
            Utils.showSnackbarMSG(btn_login, R.string.hint_login1, R.color.white,R.color.colorAccent);
            return;
        }
        // Requires exactly 11 characters: a leading 1, one character from the bracketed class,
        // then nine digits; a 10-digit entry fails here.
        if (!user.matches("^1[3|4|5|7|8][0-9]{9}$")){
            Utils.showSnackbarMSG(btn_login, R.string.hint_login3, R.color.white,R.color.colorAccent);
            return;
        }
        //2.密码校验
        final String pwd = et_login_pwd.getText().toString().trim();
        // The password only has to be non-empty here, unlike the six-character minimum on the
        // new-password screen.
        if (TextUtils.isEmpty(pwd)) {
            Utils.showSnackbarMSG(btn_login, R.string.hint_login2, R.color.white,R.color.colorAccent);
            return;
        }
        //发送请求
        LoadingDialog.show(this);
        Map<String, String> map = new HashMap<>();
        map.put("phone", user);
        map.put("password", pwd);
        String url = URLConfig.http + URLConfig.login;
        // user and pwd are final so the callback can save exactly the values that were sent.
        VolleyRequest.RequestPost(url, "login", map, new VolleyInterface(this, VolleyInterface.mListener,
                VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject jsonObject) {
                if(jsonObject==null){
                    return;
                }
                try {
                    // Expects {"data":{"token":...}}; a missing key throws, the exception is
                    // printed, and the user stays on this screen with nothing saved.
                    JSONObject data = jsonObject.getJSONObject("data");
                    String token = data.getString("token");
                    // Other screens, such as the ranking and online-time lists, send
                    // AppApplication.getToken() with their requests.
                    AppApplication.setToken(token);
                    //保存账号密码token
                    editor.putString("user", user);
                    editor.putString("password", pwd);
                    editor.putString("token", token);
                    // commit writes synchronously, so the saved token is on disk before the main
                    // screen starts.
                    editor.commit();
                    startActivity(new Intent(LoginActivity.this,TabMainActivity.class));
                    //jpush 设置别名,如果已经设置过别名 就进入不再重复设置
                    if(pushSp.getBoolean("pushSetUser",false)){
                        finish();
                    }else{
                        //设置别名
                        Utils.setJPushAlias(user,Constant.LOGIN_SET_ALIAS_KEY);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError volleyError) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        //退出应用
        AppApplication.exit();
    }

    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1, the auto-login message, is handled.
            if(msg.what==1){
                submit();
            }
        }
    };
}
