/*
 * Shows the user's bail amount and lets the user pay it after entering a password. Half a second
 * after setup, handler message 1 loads the user with the stored token and keeps bail and
 * bail_status. The submit button opens the password popup only while bail_status is 0. The popup's
 * confirm button calls payBail, which posts the password to updateBail. On code "200" it shows the
 * new amount, and message 2 goes back 1500 ms later. Messages still waiting in handler are dropped
 * in onDestroy.
 */
package com.example.yidongfa.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * 保证金
 */

public class EnsureActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView tv_ensure_detailed,tv_ensure;//查看详细 保证金数额
    private ImageButton btn_bar_back;//返回按钮
    private RelativeLayout rl_bar;
    private Button btn_ensure_submit;//提交
    private PopupWindow dialog;//弹框
    private EditText et_password;//弹框中输入框密码

    /**
     * Both values come from the getUser reply. Until that reply arrives, bail is 0.0 and
     * bail_status is 0, so submit can already open the popup, which then shows 0.0.
     */
    private double bail;
    private int bail_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ensure);
        AppApplication.addActivity(this);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView(){
        tv_ensure_detailed = (TextView) findViewById(R.id.tv_ensure_detailed);
        btn_bar_back = (ImageButton) findViewById(R.id.btn_bar_back);
        rl_bar = (RelativeLayout) findViewById(R.id.rl_bar);
        tv_ensure = (TextView) findViewById(R.id.tv_ensure);
        btn_ensure_submit = (Button) findViewById(R.id.btn_ensure_submit);
        // setStatusBarColor only exists from API 21, hence the version check. The flag lets the
        // window draw the status bar background so the color takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏的颜色
            window.setStatusBarColor(getResources().getColor(R.color.blue));
        }
        btn_bar_back.setOnClickListener(this);
        btn_ensure_submit.setOnClickListener(this);
        // The user load is not run here; it is posted to handler as message 1 with a 500 ms delay.
        handler.sendEmptyMessageDelayed(1,500);
    }


    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                LoadingDialog.show(EnsureActivity.this);
                Map<String,String> map = new HashMap<>();
                map.put("token", AppApplication.getToken());
                VolleyRequest.RequestPost(URLConfig.http + URLConfig.getUser,
                        "getUser", map, new VolleyInterface(AppApplication.getInstance(),VolleyInterface.mListener,
                                VolleyInterface.mErrorListener) {
                            @Override
                            public void onMyError(VolleyError error) {

                            }

                            @Override
                            public void onMySuccess(JSONObject result) {
                                try{
                                    JSONObject jsonObject = result.getJSONObject("data");
                                    bail = jsonObject.getDouble("bail");
                                    bail_status = jsonObject.getInt("bail_status");
                                    // bail + "" prints the double the way Java formats it, for
                                    // example 500.0 for a bail of 500.
                                    tv_ensure.setText(bail + "");
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
            }
            if(msg.what == 2){
                onBackPressed();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_bar_back://返回按钮
                onBackPressed();
                break;

            // btn_close and btn_yes only exist in the popup built by addBail and share this
            // listener, so dialog is already set when either is clicked.
            case R.id.btn_close://关闭弹框
                dialog.dismiss();
                break;

            case R.id.btn_yes://缴纳保证金
                payBail();
                break;

            case R.id.btn_ensure_submit://提交
                // While bail_status is anything other than 0, the submit button does nothing.
                if(bail_status == 0){
                    addBail();
                }
                break;
        }
    }


    /**
     * 弹出输入密码框
     */
    private void addBail(){
        // The popup layout is inflated again on each open, so et_password always points at the
        // field in the newest popup, and that is the field payBail reads.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_input_pwd,null);
        TextView tv_bond = (TextView) view.findViewById(R.id.tv_bond);
        tv_bond.setText(bail+"");
        et_password = (EditText) view.findViewById(R.id.et_password);
        Button btn_yes = (Button) view.findViewById(R.id.btn_yes);
        ImageButton btn_close = (ImageButton) view.findViewById(R.id.btn_close);
        btn_yes.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        // Utils.showDialog gets the previous dialog, and its return value replaces it. rl_bar is
        // passed as the anchor view.
        dialog = Utils.showDialog(dialog,view,rl_bar,this);
    }

    /**
     * 缴纳保证金
     */
    private void payBail(){
        String password = et_password.getText().toString();
        // An empty password keeps the popup open and shows a hint. The password is not trimmed, so
        // one made only of spaces is sent as it is.
        if(TextUtils.isEmpty(password)){
            Utils.showSnackbarMSG(btn_ensure_submit,R.string.hint_login2,R.color.white,R.color.colorAccent);
            return;
        }
        dialog.dismiss();
        LoadingDialog.show(EnsureActivity.this);
        Map<String,String> map = new HashMap<>();
        map.put("token",AppApplication.getToken());
        map.put("password",password);
        VolleyRequest.RequestPost(URLConfig.http + URLConfig.updateBail,
                "updateBail", map, new VolleyInterface(this,VolleyInterface.mListener,VolleyInterface.mErrorListener) {
                    @Override
                    public void onMyError(VolleyError error) {

                    }

                    @Override
                    public void onMySuccess(JSONObject result) {
                        try{
                            // data is read before code, so a reply without a data object throws
                            // and nothing is shown, even if the code is 200.
                            JSONObject obj = result.getJSONObject("data");
                            String code = result.getString("code");
                            if("200".equals(code)){
                                Utils.showSnackbarMSG(btn_ensure_submit,result.getString("msg"),R.color.white,R.color.colorAccent);
                                tv_ensure.setText(obj.getDouble("bail")+"");
                                // Message 2 arrives 1500 ms later and calls onBackPressed, so the
                                // snackbar is visible for that long before the screen closes.
                                handler.sendEmptyMessageDelayed(2,1500);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // A load or close still waiting in handler does not outlive the screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
