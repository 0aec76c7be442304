/*
 * Runs the sign-up screen: a phone number is checked and posted to request a verification code,
 * then phone, password, repeated password, code and an optional inviter phone are checked locally
 * and posted to the register endpoint. Each check shows a snackbar anchored on the register button
 * and stops at the first failure. On success the returned token is set on AppApplication and
 * written with the phone and password to the "login" preferences, the main tab screen opens, and
 * this screen finishes; the "push" preferences decide whether a push alias is set first.
 */
package com.example.yidongfa.ui;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.example.yidongfa.config.Constant;
import com.example.yidongfa.config.URLConfig;
import com.example.yidongfa.http.VolleyInterface;
import com.example.yidongfa.http.VolleyRequest;
import com.example.yidongfa.utils.CountDownTimerUtils;
import com.example.yidongfa.utils.LoadingDialog;
import com.example.yidongfa.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton btn_bar_back;
    private RelativeLayout rl_bar;
    private EditText et_phone,et_password,et_again_password,et_code,et_invitation;
    private Button btn_get_code,btn_register;
    /**
     * sharedPreferences is the "login" store written after a successful registration; pushSp
     * ("push") is only read here.
     */
    private SharedPreferences sharedPreferences,pushSp;
    /**
     * Editor for the "login" store, created once in initView and reused by the register callback.
     */
    private SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Registers the screen with AppApplication, as each screen in this package does in
        // onCreate.
        AppApplication.addActivity(this);
        initView();
    }

    private void initView() {
       btn_bar_back= (ImageButton) findViewById(R.id.btn_bar_back); //返回按钮
       rl_bar= (RelativeLayout)  findViewById(R.id.rl_bar);  //标题栏
       et_phone= (EditText) findViewById(R.id.et_phone);
       et_password= (EditText) findViewById(R.id.et_password);
       et_again_password= (EditText) findViewById(R.id.et_again_password);
       et_code= (EditText) findViewById(R.id.et_code);
       btn_get_code= (Button) findViewById(R.id.btn_get_code);
       et_invitation= (EditText) findViewById(R.id.et_invitation);
       btn_register= (Button) findViewById(R.id.btn_register);
       btn_bar_back.setOnClickListener(this);
       btn_get_code.setOnClickListener(this);
       btn_register.setOnClickListener(this);
        sharedPreferences=getSharedPreferences("login",MODE_PRIVATE);
        editor=sharedPreferences.edit();
        pushSp=getSharedPreferences("push",AppCompatActivity.MODE_PRIVATE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_bar_back: //返回按钮
                onBackPressed();
                break;
            case R.id.btn_get_code:
                getCode();   //获取验证码
                break;
            case R.id.btn_register:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Validates the phone the same way submit does, then posts only the phone; the countdown
     * starts only after a non-null response arrives.
     */
    private void getCode() {   //获取验证码
        String phone=et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone))
        {
            Utils.showSnackbarMSG(btn_register, R.string.hint_register1,R.color.white,R.color.colorAccent);
            return;
        }
       else if (!phone.matches("^1[3|4|5|7|8][0-9]{9}$"))
        {
            Utils.showSnackbarMSG(btn_register, R.string.hint_register2,R.color.white,R.color.colorAccent);
            return;
        }

        // The loading dialog is shown before the request is sent.
        LoadingDialog.show(this);
        Map<String, String> map=new HashMap<>();
        map.put("phone",phone);
        VolleyRequest.RequestPost(URLConfig.http+URLConfig.getCode, "getCode", map, new VolleyInterface(this,VolleyInterface.mListener,VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                // A null response ends here with no message and no countdown.
                if (result==null)
                {
                    return;
                }
                try {
                    // getString throws if "msg" is absent; the catch then skips the countdown as
                    // well, since it comes after this line.
                    Utils.showSnackbarMSG(btn_register, result.getString("msg"),R.color.white,R.color.colorAccent);

                    // Counts down over 60000 ms in 1000 ms steps on the get-code button.
                    CountDownTimerUtils timer = new CountDownTimerUtils(RegisterActivity.this, btn_get_code, 60000, 1000);
                    timer.start();
                } catch (Exception e) {
                }
            }

            @Override
            public void onMyError(VolleyError error) {

            }
        });
    }

    /**
     * Checks run in a fixed order (phone, password, repeat, code, inviter) and only the first
     * failure is reported.
     */
    private void submit() {   //注册
        Utils.closeKeyboard(this);
        final  String phone=et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone))
        {
            Utils.showSnackbarMSG(btn_register, R.string.hint_register1,R.color.white,R.color.colorAccent);
            return;
        }
        else if (!phone.matches("^1[3|4|5|7|8][0-9]{9}$"))
        {
            Utils.showSnackbarMSG(btn_register, R.string.hint_register2,R.color.white,R.color.colorAccent);
            return;
        }
       final String password=et_password.getText().toString().trim();
        if (TextUtils.isEmpty(password))
        {
            Utils.showSnackbarMSG(btn_register, R.string.hint_register3,R.color.white,R.color.colorAccent);
            return;
        }
        else if (password.length()<6)
            {
            Utils.showSnackbarMSG(btn_register, R.string.hint_register3,R.color.white,R.color.colorAccent);
            return;
        }
       String againPassword=et_again_password.getText().toString().trim();
        if (TextUtils.isEmpty(againPassword))
        {
            Utils.showSnackbarMSG(btn_register, R.string.hint_register4,R.color.white,R.color.colorAccent);
            return;
        }
        else if (!password.equals(againPassword))
        {
            Utils.showSnackbarMSG(btn_register, R.string.hint_register5,R.color.white,R.color.colorAccent);
            return;
        }
       String code=et_code.getText().toString().trim();
        if (TextUtils.isEmpty(code))
        {
            Utils.showSnackbarMSG(btn_register, R.string.hint_register6,R.color.white,R.color.colorAccent);
            return;
        }
        else if (code.length()!=6)
        {
            Utils.showSnackbarMSG(btn_register, R.string.hint_register7,R.color.white,R.color.colorAccent);
            return;
        }
        String invitation=et_invitation.getText().toString().trim();
        // The inviter field is optional: empty passes and is still sent below as an empty string,
        // while a non-empty value must match the same pattern as the phone.
        if (!TextUtils.isEmpty(invitation) && (!invitation.matches("^1[3|4|5|7|8][0-9]{9}$")))
        {
            Utils.showSnackbarMSG(btn_register, R.string.hint_register7,R.color.white,R.color.colorAccent);
            return;
        }
        LoadingDialog.show(this);
        Map<String, String> map=new HashMap<>();
       map.put("phone",phone);
        map.put("password",password);
        map.put("code",code);   //验证码
        // Sent as the fixed value "2" on every registration.
        map.put("type","2");
        map.put("invitation",invitation); //邀请人
        VolleyRequest.RequestPost(URLConfig.http+URLConfig.register, "register", map, new VolleyInterface(this,VolleyInterface.mListener,VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                if (result==null)
                {
                    return;
                }
                try {
                  // A missing "data" object or "token" throws; the catch only prints it, so
                  // nothing is saved and the screen stays open.
                  String token= result.getJSONObject("data").getString("token");
                    AppApplication.setToken(token);
                    editor.putString("user",phone);
                    editor.putString("password",password);
                    editor.putString("token",token);
                    // commit writes synchronously, so the credentials are stored before the main
                    // screen starts.
                    editor.commit();
                    startActivity(new Intent(RegisterActivity.this,TabMainActivity.class));//跳转首页
                    // When "pushSetUser" is already true the alias step is skipped; otherwise the
                    // phone is set as the push alias, and the screen finishes in both branches.
                    if (pushSp.getBoolean("pushSetUser",false)==true)
                        finish();
                    else
                    {
                        Utils.setJPushAlias(phone, Constant.LOGIN_SET_ALIAS_KEY);
                        finish();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError error) {

            }
        });

    }
    @Override
    public void onBackPressed() {
        // finish is called before the default back handling.
        finish();
        super.onBackPressed();

    }
}
