/*
 * Lets the signed-in user change their password. On submit, three text fields are checked in
 * order, and only if every check passes is a POST sent with the phone number from the "login"
 * preferences, the old password and the new one. The success callback shows a popup through
 * Utils.showDialog and writes the new password back into the same "login" preferences. Closing
 * that popup leaves the screen, and each small clear button empties only its own field.
 */
package com.example.yidongfa.ui;

import android.content.SharedPreferences;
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

public class UpdatePasswordActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageButton btn_bar_back;//返回按钮
    private RelativeLayout rl_bar;//标题栏

    private ImageButton btn_close1;
    private EditText et_old_pwd;//旧密码
    private ImageButton btn_close2;
    private EditText et_new_pwd1;//新密码1
    private ImageButton btn_close3;
    private EditText et_new_pwd2;//新密码2
    private Button btn_submit;//提交

    /**
     * Assigned only in the success callback, from the value Utils.showDialog returns, and read
     * later by the popup's close listener to dismiss it.
     */
    private PopupWindow dialog;//提示弹出框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        // Registers this screen with the application object, as UserInfoActivity also does.
        AppApplication.addActivity(this);

        initView();

    }

    private void initView(){
        btn_bar_back = (ImageButton) findViewById(R.id.btn_bar_back);
        rl_bar = (RelativeLayout) findViewById(R.id.rl_bar);

        btn_close1 = (ImageButton) findViewById(R.id.btn_close1);
        et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
        btn_close2 = (ImageButton) findViewById(R.id.btn_close2);
        et_new_pwd1 = (EditText) findViewById(R.id.et_new_pwd1);
        btn_close3 = (ImageButton) findViewById(R.id.btn_close3);
        et_new_pwd2 = (EditText) findViewById(R.id.et_new_pwd2);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        // All five buttons share this activity as listener, so onClick tells them apart by view
        // id.
        btn_bar_back.setOnClickListener(this);
        btn_close1.setOnClickListener(this);
        btn_close2.setOnClickListener(this);
        btn_close3.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                onBackPressed();
                break;
            case R.id.btn_close1:
                et_old_pwd.setText("");
                break;
            case R.id.btn_close2:
                et_new_pwd1.setText("");
                break;
            case R.id.btn_close3:
                et_new_pwd2.setText("");
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    /**
     * Checks stop at the first failure, showing one snackbar anchored at the submit button and
     * returning without a request. The old and new password share message hint_register3, a blank
     * confirmation gets hint_register4, and a mismatch gets hint_register5.
     */
    private void submit(){
        Utils.closeKeyboard(UpdatePasswordActivity.this);

        // Trimming happens before the length test, so "  12345 " counts as 5 characters and is
        // rejected.
        String old_pwd = et_old_pwd.getText().toString().trim();
        if(TextUtils.isEmpty(old_pwd)){
            Utils.showSnackbarMSG(btn_submit, R.string.hint_register3,R.color.white,R.color.colorAccent);
            return;
        }
        if(old_pwd.length() < 6){
            Utils.showSnackbarMSG(btn_submit, R.string.hint_register3,R.color.white,R.color.colorAccent);
            return;
        }
        // Declared final because the anonymous success callback reads it to store the new
        // password.
        final String new_pwd1 = et_new_pwd1.getText().toString().trim();
        if(TextUtils.isEmpty(new_pwd1)){
            Utils.showSnackbarMSG(btn_submit, R.string.hint_register3,R.color.white,R.color.colorAccent);
            return;
        }
        if(new_pwd1.length() < 6){
            Utils.showSnackbarMSG(btn_submit, R.string.hint_register3,R.color.white,R.color.colorAccent);
            return;
        }
        String new_pwd2 = et_new_pwd2.getText().toString().trim();
        if(TextUtils.isEmpty(new_pwd2)){
            Utils.showSnackbarMSG(btn_submit, R.string.hint_register4,R.color.white,R.color.colorAccent);
            return;
        }
        // Because new_pwd1 already has at least 6 characters, passing this equality test also
        // gives the confirmation that length.
        if(!new_pwd1.equals(new_pwd2)){
            Utils.showSnackbarMSG(btn_submit, R.string.hint_register5,R.color.white,R.color.colorAccent);
            return;
        }

        LoadingDialog.show(UpdatePasswordActivity.this);
        Map<String,String> param = new HashMap<String, String>();
        SharedPreferences login = getSharedPreferences("login", MODE_PRIVATE);
        // The phone comes from key "user" in the "login" file and is an empty string if nothing
        // was saved there.
        String phone = login.getString("user", "");
        param.put("phone", phone);
        param.put("password", old_pwd);
        param.put("newPassword", new_pwd1);


        // The response body is not inspected, so any call to onMySuccess shows the popup and saves
        // the password.
        VolleyRequest.RequestPost(URLConfig.http
                        + URLConfig.modifyPassword,
                "modifyPassword", param,new VolleyInterface(UpdatePasswordActivity.this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        try{
                            View popupView = LayoutInflater.from(UpdatePasswordActivity.this).inflate(R.layout.dialog_update_pwd_ok, null);
                            ImageButton btn_close = (ImageButton) popupView.findViewById(R.id.btn_close);
                            btn_close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Dismiss first, then leave the screen through onBackPressed.
                                    dialog.dismiss();
                                    onBackPressed();
                                }
                            });

                            dialog = Utils.showDialog(dialog, popupView, btn_submit, UpdatePasswordActivity.this);

                            //保存登陆信息
                            SharedPreferences user = AppApplication.getInstance().getSharedPreferences("login", MODE_PRIVATE);
                            // Writes to the same "login" file the phone was read from. commit()
                            // writes synchronously before the callback returns.
                            SharedPreferences.Editor edit = user.edit();
                            edit.putString("password", new_pwd1);
                            edit.commit();
                        }catch (Exception e){

                        }

                    }

                    @Override
                    public void onMyError(VolleyError error) {

                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
