/*
 * Checks a phone number and a verification code for password recovery, then opens
 * NewPasswordActivity with both. getCode checks the number, posts it to getCodePwd and, once the
 * server replies, starts a countdown on the send button. submit checks the number and the code,
 * posts them to verifyPhoneCode and, when onMySuccess runs, passes them on as extras and closes
 * this screen. Back always leads to LoginActivity.
 */
package com.example.yidongfa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.example.yidongfa.R;
import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.config.URLConfig;
import com.example.yidongfa.http.VolleyInterface;
import com.example.yidongfa.http.VolleyRequest;
import com.example.yidongfa.utils.CountDownTimerUtils;
import com.example.yidongfa.utils.LoadingDialog;
import com.example.yidongfa.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 找回密码时验证手机号和验证码
 */

public class CheckPhoneActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageButton btn_bar_back;//返回按钮
    private RelativeLayout rl_bar;//状态栏
    private EditText et_phone,et_code;//手机号 验证码
    private Button btn_get_code,btn_next;//获取验证码 下一步按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_phone);
        AppApplication.addActivity(this);
        initView();
    }


    /**
     * 初始化控件
     */
    private void initView(){
        btn_bar_back = (ImageButton) findViewById(R.id.btn_bar_back);
        rl_bar = (RelativeLayout) findViewById(R.id.rl_bar);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        btn_get_code = (Button) findViewById(R.id.btn_get_code);
        btn_next = (Button) findViewById(R.id.btn_next);

        btn_bar_back.setOnClickListener(this);
        btn_get_code.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_bar_back://返回按钮
                onBackPressed();
                break;

            case R.id.btn_get_code://发送验证码
                getCode();
                break;

            case R.id.btn_next://下一步，提交
                submit();
                break;
        }
    }

    /**
     * 提交信息
     */
    private void submit(){
        // The keyboard is closed before any check, so it closes even when validation then stops
        // the submit.
        Utils.closeKeyboard(CheckPhoneActivity.this);
        final String phoneStr = et_phone.getText().toString().trim();
        if(TextUtils.isEmpty(phoneStr)){
            Utils.showSnackbarMSG(btn_next,R.string.hint_register1,R.color.white,R.color.colorAccent);
            return;
        }
        // The number must be 11 characters: a 1, one character from the class after it, then nine
        // digits. For example, 13812345678 passes and 12812345678 fails on its second character.
        if(!phoneStr.matches("^1[3|4|5|7|8][0-9]{9}$")){
            Utils.showSnackbarMSG(btn_next,R.string.hint_register2,R.color.white,R.color.colorAccent);
            return;
        }
        final String codeStr = et_code.getText().toString().trim();
        if(TextUtils.isEmpty(codeStr)){
            Utils.showSnackbarMSG(btn_next,R.string.hint_register6,R.color.white,R.color.colorAccent);
            return;
        }
        // Only a code of exactly 6 characters is sent. The check counts characters; it does not
        // test that they are digits.
        if(codeStr.length() != 6){
            Utils.showSnackbarMSG(btn_next,R.string.hint_register8,R.color.white,R.color.colorAccent);
            return;
        }
        LoadingDialog.show(CheckPhoneActivity.this);
        Map<String,String> map = new HashMap<>();
        map.put("phone",phoneStr);
        map.put("code",codeStr);
        // onMyError below is empty, so this screen adds no failure handling of its own beyond the
        // listeners passed to VolleyInterface.
        VolleyRequest.RequestPost(URLConfig.http + URLConfig.verifyPhoneCode,
                "verifyPhoneCode", map, new VolleyInterface(this,VolleyInterface.mListener,VolleyInterface.mErrorListener) {
                    @Override
                    public void onMyError(VolleyError error) {

                    }

                    @Override
                    public void onMySuccess(JSONObject result) {
                        // This runs whenever onMySuccess is called, without reading result. The
                        // verified phone and code go to NewPasswordActivity as extras, and finish
                        // removes this screen from the back stack.
                        try{
                            Bundle bundle = new Bundle();
                            bundle.putString("phone",phoneStr);
                            bundle.putString("code",codeStr);
                            Intent intent = new Intent(CheckPhoneActivity.this,NewPasswordActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        }catch (Exception e){

                        }

                    }
                });
    }

    /**
     * 获取验证码
     */
    private void getCode(){
        Utils.closeKeyboard(CheckPhoneActivity.this);
        String phoneStr = et_phone.getText().toString().trim();
        if(TextUtils.isEmpty(phoneStr)){
            // Hints here are also anchored on btn_next, the same view submit uses.
            Utils.showSnackbarMSG(btn_next,R.string.hint_register1,R.color.white,R.color.colorAccent);
            return;
        }
        if(!phoneStr.matches("^1[3|4|5|7|8][0-9]{9}$")){
            Utils.showSnackbarMSG(btn_next,R.string.hint_register2,R.color.white,R.color.colorAccent);
            return;
        }
        LoadingDialog.show(CheckPhoneActivity.this);
        Map<String,String> map = new HashMap<>();
        map.put("phone",phoneStr);
        VolleyRequest.RequestPost(URLConfig.http + URLConfig.getCodePwd,
                "getCodePwd", map, new VolleyInterface(this,VolleyInterface.mListener,VolleyInterface.mErrorListener) {
                    @Override
                    public void onMyError(VolleyError error) {

                    }

                    @Override
                    public void onMySuccess(JSONObject result) {
                        // A null result returns here, so no countdown starts and the button can be
                        // pressed again.
                        if(result == null){
                            return;
                        }
                        try{
                            // If the reply has no msg key, getString throws before the countdown
                            // below is created, so it never starts.
                            Utils.showSnackbarMSG(btn_next,result.getString("msg"),R.color.white,R.color.colorAccent);
                            //启动计时器
                            CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(CheckPhoneActivity.this,btn_get_code,60000, 1000);
                            countDownTimerUtils.start();
                        }catch (Exception e){

                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back opens LoginActivity and closes this screen instead of returning to whatever was
        // open before.
        startActivity(new Intent(CheckPhoneActivity.this,LoginActivity.class));
        finish();
    }
}
