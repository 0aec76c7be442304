/*
 * Shows a withdrawal form for the balance and payout account passed in the launching intent, and
 * posts the requested amount. initView reads the extras balance, bank_name, pay_number and type,
 * picks the heading from type and shows the balance through nf, which also fills the field when
 * the withdraw-all button is pressed. submit checks the typed amount against zero and the balance
 * and sends it with the token. On success it shows the server's msg, disables the button and has
 * handler close the screen 1.5 seconds later; onDestroy drops that pending close.
 */
package com.example.yidongfa.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请提现界面
 */
public class ApplyForCashActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton btn_bar_back;
    private RelativeLayout rl_bar;
    private TextView tv_apply_type;
    private TextView tv_yuan;
    private TextView tv_account;
    private ImageButton btn_close;
    private EditText et_money;
    private TextView tv_balance_all;
    private Button btn_apply_all;
    private Button btn_apply;
    /**
     * The upper bound that submit checks against, set once from the intent extra.
     */
    private double balance = 0.0;
    private String bank_name;
    private String pay_number;
    private int type; // 1-银行卡 2-支付宝 3-微信
    /**
     * Shared by the balance label and the "withdraw all" button so both show the same text. Its
     * locale always writes a decimal point, which submit parses back.
     */
    private NumberFormat nf = NumberFormat.getInstance(Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_for_cash);
        initView();
        AppApplication.addActivity(this);
    }

    private void initView() {
        btn_bar_back = (ImageButton) findViewById(R.id.btn_bar_back);
        rl_bar = (RelativeLayout) findViewById(R.id.rl_bar);
        tv_apply_type = (TextView) findViewById(R.id.tv_apply_type);
        tv_yuan = (TextView) findViewById(R.id.tv_yuan);
        tv_account = (TextView) findViewById(R.id.tv_account);
        btn_close = (ImageButton) findViewById(R.id.btn_close);
        et_money = (EditText) findViewById(R.id.et_money);
        tv_balance_all = (TextView) findViewById(R.id.tv_balance_all);
        btn_apply_all = (Button) findViewById(R.id.btn_apply_all);
        btn_apply = (Button) findViewById(R.id.btn_apply);
        Utils.setStatusBarColor(this, R.color.blue);

        btn_bar_back.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        btn_apply_all.setOnClickListener(this);
        btn_apply.setOnClickListener(this);

        // Without grouping, 12345.5 formats as 12345.5 instead of 12,345.5. Double.parseDouble in
        // submit would reject the grouped text once the withdraw-all button writes it into the
        // field.
        nf.setGroupingUsed(false);

        // getExtras must be non-null, so the activity has to be started with these extras. A
        // missing balance reads as 0.0.
        balance =   getIntent().getExtras().getDouble("balance"); // 可用提现金额
        bank_name =  getIntent().getExtras().getString("bank_name"); // 银行名称
        pay_number = getIntent().getExtras().getString("pay_number"); // 提现账号
        type = getIntent().getExtras().getInt("type"); // 提现方式

        // Any type other than 1 to 3 leaves the layout's heading unchanged.
        switch (type) {
            case 1:
                tv_apply_type.setText("提现至"+bank_name);
                break;
            case 2:
                tv_apply_type.setText("提现至支付宝");
                break;

            case 3:
                tv_apply_type.setText("提现至微信");
                break;

        }
        tv_account.setText(pay_number);
        tv_balance_all.setText("可提现金额￥"+nf.format(balance));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                onBackPressed();
                break;
            case R.id.btn_close:
                et_money.setText("");
                break;
            case R.id.btn_apply_all:
                // Writes the same text the balance label shows, so a later submit parses it back
                // to that amount.
                et_money.setText(nf.format(balance));
                break;
            case R.id.btn_apply:
                submit();
                break;
        }
    }

    private void submit() {
        Utils.closeKeyboard(this);
        String money = et_money.getText().toString().trim();
        Log.e("money", money);
        if(TextUtils.isEmpty(money)){
            Utils.showSnackbarMSG(rl_bar,  "请输入提现金额", R.color.white,
                    R.color.colorAccent);
            return ;
        }
        double f_money;
        try {
            f_money = Double.parseDouble(money);
        } catch (NumberFormatException e) {
            // Not a number, e.g. a lone decimal point.
            Utils.showSnackbarMSG(rl_bar,  "请输入正确的金额", R.color.white,
                    R.color.colorAccent);
            return ;
        }
        // Only an exact zero is caught here. The next check caps the amount at balance, and both
        // cases show the same message.
        if(f_money == 0.0 ){
            Utils.showSnackbarMSG(rl_bar,  "请输入正确的金额", R.color.white,
                    R.color.colorAccent);
            return ;
        }
        if(f_money > balance ){
            Utils.showSnackbarMSG(rl_bar,  "请输入正确的金额", R.color.white,
                    R.color.colorAccent);
            return ;
        }
        LoadingDialog.show(this);
        Map<String,String> params = new HashMap<>();
        params.put("token", AppApplication.getToken());
        // Sent in Double's string form, so typing 100 posts 100.0.
        params.put("amount", f_money+"");
        VolleyRequest.RequestPost(URLConfig.http + URLConfig.applyWithdraw, "applyWithdraw", params, new VolleyInterface(AppApplication.getInstance(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMyError(VolleyError error) {

            }

            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    Utils.showSnackbarMSG(rl_bar, result.getString("msg"), R.color.white,
                            R.color.colorAccent);
                    // Disabled so the same request cannot be sent again during the delay before
                    // the screen closes.
                    btn_apply.setEnabled(false);
                    // Message 1 reaches handler after 1500 ms, and handler then calls
                    // onBackPressed to leave the screen.
                    handler.sendEmptyMessageDelayed(1, 1500);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created while the activity is being constructed, so it is bound to the main thread's looper
     * and handleMessage can touch the activity directly.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what ==1){
                onBackPressed();
            }
        }
    };


    @Override
    protected void onDestroy() {
        // The close still waiting in handler does not outlive the screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
     }
}
