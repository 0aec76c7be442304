/*
 * Final step of the password reset flow: it reads the phone and verification code from the
 * starting Intent, checks the new password and its confirmation, and posts phone, password and
 * code to the addPassword endpoint. On success it shows a popup whose button closes the popup and
 * opens a new LoginActivity. Back also goes to LoginActivity rather than to the previous screen.
 */
package com.example.yidongfa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.example.yidongfa.R;
import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.config.URLConfig;
import com.example.yidongfa.http.VolleyInterface;
import com.example.yidongfa.http.VolleyRequest;
import com.example.yidongfa.utils.LoadingDialog;
import com.example.yidongfa.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置新密码
 *
 */
public class NewPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton btn_bar_back;
    private RelativeLayout rl_bar;
    private EditText et_pwd, et_again_pwd;
    private Button btn_update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        AppApplication.addActivity(this);
        initView();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        btn_bar_back = (ImageButton) findViewById(R.id.btn_bar_back);
        rl_bar = (RelativeLayout) findViewById(R.id.rl_bar);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_again_pwd = (EditText) findViewById(R.id.et_again_pwd);
        btn_update = (Button) findViewById(R.id.btn_update);
        btn_bar_back.setOnClickListener(this);
        btn_update.setOnClickListener(this);
        // getExtras() must return non-null, so the starting Intent has to carry extras or this
        // line throws; a missing key falls back to "".
        phone = getIntent().getExtras().getString("phone", "");
        code = getIntent().getExtras().getString("code", "");
    }

    /**
     * 控件的点击事件处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back://返回
                onBackPressed();
                break;
            case R.id.btn_update://修改密码
                submit();
                break;
        }
    }

    /**
     * phone and code come from the Intent and are sent unchanged with the new password. dialog
     * holds the success popup so that its button can dismiss it.
     */
    private String phone, code;
    private PopupWindow dialog;

    /**
     * 数据校验后提交
     */
    private void submit() {
        //隐藏软键盘
        Utils.closeKeyboard(this);
        //1.密码校验
        String pwd = et_pwd.getText().toString().trim();
        // The checks stop at the first failure. An empty password and one shorter than six
        // characters show the same hint; for example "abc12" (five characters) is rejected.
        if (TextUtils.isEmpty(pwd)) {
            Utils.showSnackbarMSG(btn_update, R.string.hint_register3, R.color.white, R.color.colorAccent);
            return;
        }
        if (pwd.length() < 6) {
            Utils.showSnackbarMSG(btn_update, R.string.hint_register3, R.color.white, R.color.colorAccent);
            return;
        }
        //2.再次密码校验
        String againPwd = et_again_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(againPwd)) {
            Utils.showSnackbarMSG(btn_update, R.string.hint_register4, R.color.white, R.color.colorAccent);
            return;
        }
        // Both values were trimmed, so spaces at either end don't cause a mismatch.
        if (!pwd.equals(againPwd)) {
            Utils.showSnackbarMSG(btn_update, R.string.hint_register5, R.color.white, R.color.colorAccent);
            return;
        }
        //发送修改密码的请求
        LoadingDialog.show(this);
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", pwd);
        map.put("code", code);
        String url = URLConfig.http + URLConfig.addPassword;
        VolleyRequest.RequestPost(url, "addPassword", map, new VolleyInterface(this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject jsonObject) {
                try {
                    // The response body is never read; reaching onMySuccess is enough to show the
                    // popup.
                    View view = LayoutInflater.from(NewPasswordActivity.this).inflate(R.layout.dialog_update, null);
                    Button btn_back = (Button) view.findViewById(R.id.btn_back);
                    btn_back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The listener reads the dialog field at click time, after the
                            // assignment below has stored the popup.
                            dialog.dismiss();
                            startActivity(new Intent(NewPasswordActivity.this, LoginActivity.class));
                            finish();
                        }
                    });
                    // showDialog receives the previous popup, the content view, btn_update and
                    // this activity; its result replaces the field.
                    dialog = Utils.showDialog(dialog, view, btn_update, NewPasswordActivity.this);
                } catch (Exception e) {
                }
            }

            @Override
            public void onMyError(VolleyError volleyError) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // LoginActivity finished itself on the way into the reset flow, so a new instance is
        // started before this one finishes.
        startActivity(new Intent(NewPasswordActivity.this, LoginActivity.class));
        finish();
    }
}
