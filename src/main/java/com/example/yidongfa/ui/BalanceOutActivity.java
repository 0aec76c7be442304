/*
 * Balance screen. Each onResume posts the token to getBalance, stores the balance, account type,
 * bank name and account number in fields, and shows them. The apply button reads those same
 * fields. With no account set it opens WithdrawalsActivity; otherwise it opens
 * ApplyForCashActivity with all four values as extras.
 */
package com.example.yidongfa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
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
import java.util.Map;

import org.json.JSONObject;

/**
 * 余额：显示可提现余额和提现账号，提现进入 ApplyForCashActivity
 */
public class BalanceOutActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton btn_bar_back;
    private RelativeLayout rl_bar;
    private TextView tv_balance, tv_apply_type, tv_account;
    private Button btn_apply;
    /**
     * Uses the default-locale formatter. With grouping off, 1234.5 shows as "1234.5" rather than
     * "1,234.5", and up to three fraction digits are kept.
     */
    private NumberFormat nf = NumberFormat.getInstance();

    /**
     * Stays false until the first successful parse. A click on apply before then does nothing, so
     * default zero values never reach the next screen.
     */
    private boolean loaded = false;
    private double balance;
    private String bank_name, pay_number;
    private int type; // 1-银行卡 2-支付宝 3-微信，其他为未设置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_out);
        AppApplication.addActivity(this);
        btn_bar_back = (ImageButton) findViewById(R.id.btn_bar_back);
        rl_bar = (RelativeLayout) findViewById(R.id.rl_bar);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_apply_type = (TextView) findViewById(R.id.tv_apply_type);
        tv_account = (TextView) findViewById(R.id.tv_account);
        btn_apply = (Button) findViewById(R.id.btn_apply);
        btn_bar_back.setOnClickListener(this);
        btn_apply.setOnClickListener(this);
        // 与 ApplyForCashActivity 相同的格式：不分组
        nf.setGroupingUsed(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次回到本页都重新加载（提现或修改账号之后）
        LoadingDialog.show(this);
        Map<String, String> params = new HashMap<>();
        params.put("token", AppApplication.getToken());
        VolleyRequest.RequestPost(URLConfig.http + URLConfig.getBalance, "getBalance", params, new VolleyInterface(AppApplication.getInstance(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    JSONObject data = result.getJSONObject("data");
                    // getDouble throws when balance is missing or not numeric. The catch then
                    // leaves the fields, the loaded flag and the views exactly as before. After an
                    // earlier success, loaded stays true with the older values.
                    balance = data.getDouble("balance");
                    // optInt gives 0 when type is missing, which lands in the default branch as
                    // "no account set".
                    type = data.optInt("type");
                    bank_name = data.optString("bank_name");
                    pay_number = data.optString("pay_number");
                    loaded = true;
                    tv_balance.setText("￥" + nf.format(balance));
                    switch (type) {
                        case 1:
                            tv_apply_type.setText(bank_name);
                            break;
                        case 2:
                            tv_apply_type.setText("支付宝");
                            break;
                        case 3:
                            tv_apply_type.setText("微信");
                            break;
                        default:
                            tv_apply_type.setText("未设置提现账号");
                            // Clearing pay_number makes tv_account blank for an unset account. It
                            // also means stale text from an earlier load is not kept.
                            pay_number = "";
                            break;
                    }
                    tv_account.setText(pay_number);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back://返回
                onBackPressed();
                break;
            case R.id.btn_apply://提现
                if (!loaded) return;
                // This checks the same 1 to 3 range as the switch in onResume. Any other value,
                // including 0 from a missing field, sends the user to set an account first.
                if (type < 1 || type > 3) {
                    // 没有提现账号时先去设置
                    Utils.showSnackbarMSG(rl_bar, "请先设置提现账号", R.color.white, R.color.colorAccent);
                    startActivity(new Intent(this, WithdrawalsActivity.class));
                    return;
                }
                Intent intent = new Intent(this, ApplyForCashActivity.class);
                // Sent as a double extra, so the receiving screen must read it as a double. type
                // goes as an int extra.
                intent.putExtra("balance", balance);
                intent.putExtra("bank_name", bank_name);
                intent.putExtra("pay_number", pay_number);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
        }
    }
}
