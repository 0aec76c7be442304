/*
 * Lets the user pick one of three withdrawal channels and save the receiving account for it. On
 * each resume it fetches the stored setting from the server, redraws the matching channel through
 * setSelectState, fills the inputs, then greys out the submit button. Tapping a channel or editing
 * any field enables submit again. Submit validates the fields and opens a yes/no popup whose
 * buttons route back into onClick, and a yes posts the values through update. The payType field
 * carries the chosen channel from setSelectState into the saved request.
 */
package com.example.yidongfa.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.example.yidongfa.utils.LoadingDialog;
import com.example.yidongfa.utils.Utils;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 提现账号设置
 */

public class WithdrawalsActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton btn_bar_back;
    private RelativeLayout rl_bar;
    /**
     * Popup built by submit, kept here so the popup's yes and no buttons, handled in onClick, can
     * dismiss it; Utils.showDialog receives the previous instance and its return value replaces
     * it.
     */
    private PopupWindow dialog;
    private NumberFormat nf = NumberFormat.getInstance();

    private ImageView iv_alipay;
    private LinearLayout ll_alipay;
    private ImageView iv_weixin;
    private LinearLayout ll_weixin;
    private ImageView iv_bank;
    private LinearLayout ll_bank;
    private LinearLayout ll_input;
    private LinearLayout ll_bank_name;
    private TextView tv_account;
    private EditText et_account;
    private TextView tv_name;
    private EditText et_name;
    private EditText et_bank;
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals);
        AppApplication.addActivity(this);
        initView();
    }

    private void initView() {

        btn_bar_back = (ImageButton) findViewById(R.id.btn_bar_back);
        rl_bar = (RelativeLayout) findViewById(R.id.rl_bar);

        iv_alipay = (ImageView) findViewById(R.id.iv_alipay);
        ll_alipay = (LinearLayout) findViewById(R.id.ll_alipay);
        iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
        ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
        iv_bank = (ImageView) findViewById(R.id.iv_bank);
        ll_bank = (LinearLayout) findViewById(R.id.ll_bank);
        ll_input = (LinearLayout) findViewById(R.id.ll_input);
        ll_bank_name = (LinearLayout) findViewById(R.id.ll_bank_name);
        tv_account = (TextView) findViewById(R.id.tv_account);
        et_account = (EditText) findViewById(R.id.et_account);
        tv_name = (TextView) findViewById(R.id.tv_name);
        et_name = (EditText) findViewById(R.id.et_name);
        et_bank = (EditText) findViewById(R.id.et_bank);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        // The activity is the single click listener for the back button, submit and the three
        // channel rows, and onClick tells them apart by view id.
        btn_bar_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        ll_bank.setOnClickListener(this);
        ll_alipay.setOnClickListener(this);
        ll_weixin.setOnClickListener(this);
        // One shared watcher on all three inputs, so any edit in any of them enables submit.
        et_account.addTextChangedListener(watcher);
        et_name.addTextChangedListener(watcher);
        et_bank.addTextChangedListener(watcher);
    }

    /**
     * Channel code sent as "type": 1 for the bank card row, 2 for ll_alipay, 3 for ll_weixin, and
     * 0 until a channel is picked or loaded. Only setSelectState writes it.
     */
    private int payType = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just on creation, so each time the screen comes back a
        // successful reply overwrites whatever the inputs held.
        LoadingDialog.show(this);
        Map<String, String> params = new HashMap<>();
        params.put("token", AppApplication.getToken());
        // Posts the token to the balance endpoint; the reply's "data" object carries type,
        // pay_number, name and bank_name.
        VolleyRequest.RequestPost(URLConfig.http + URLConfig.getBalance, "getBalance", params, new VolleyInterface(AppApplication.getInstance(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                // A missing key or malformed JSON ends in the empty catch, leaving the fields in
                // whatever state they reached by then.
                try {
                    JSONObject object = result.getJSONObject("data");
                    // Must run before the setText calls: setSelectState goes through initSelect,
                    // which clears all three inputs, so filling them first would wipe the loaded
                    // values. For example, type 1 shows the bank-name row.
                    setSelectState(object.getInt("type"));
                    et_account.setText(object.getString("pay_number"));
                    et_name.setText(object.getString("name"));
                    et_bank.setText(object.getString("bank_name"));

                    // The setText calls above fire the watcher, which enables submit. Disabling it
                    // afterwards keeps the freshly loaded, unchanged values from being resubmitted
                    // until the user edits a field or picks a channel.
                    btn_submit.setBackgroundResource(R.drawable.btn_gray_light);
                    btn_submit.setEnabled(false);
                } catch (Exception e) {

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
            case R.id.btn_bar_back:
                onBackPressed();
                break;
            case R.id.btn_submit:
                submit();
                break;
            case R.id.ll_bank:
                // Switching channel clears the inputs through initSelect. Submit is enabled here
                // explicitly because the user may not type anything afterwards.
                setSelectState(1);
                btn_submit.setBackgroundResource(R.drawable.btn_bg_selector);
                btn_submit.setEnabled(true);
                break;
            case R.id.ll_alipay:
                setSelectState(2);
                btn_submit.setBackgroundResource(R.drawable.btn_bg_selector);
                btn_submit.setEnabled(true);
                break;
            case R.id.ll_weixin:
                setSelectState(3);
                btn_submit.setBackgroundResource(R.drawable.btn_bg_selector);
                btn_submit.setEnabled(true);
                break;
            // btn_no and btn_yes live in the popup built by submit, which registers this activity
            // as their listener.
            case R.id.btn_no:
                dialog.dismiss();
                break;
            case R.id.btn_yes:
                dialog.dismiss();//关闭dialog
                // The yes button is the only path into update, so nothing is sent without
                // confirmation.
                update();
                break;
            default:
                break;
        }
    }

    /**
     * Resets every row through initSelect, then marks one. A position outside 1–3, such as 0,
     * matches no case: all rows stay unselected and their icons hidden, while payType still takes
     * that value.
     */
    private void setSelectState(int position) {
        initSelect();
        switch (position) {
            case 1:
                //银行卡

                ll_bank.setSelected(true);
                iv_bank.setVisibility(View.VISIBLE);
                // Only the bank card channel shows the bank-name row, matching submit, which
                // demands a bank only when payType is 1.
                ll_bank_name.setVisibility(View.VISIBLE);
                tv_account.setText(R.string.withdrawals_bank_id);
                et_account.setHint(R.string.withdrawals_bank_hint);
                et_name.setHint(R.string.withdrawals_bank_hint2);
                break;
            case 2:
                //支付宝
                ll_alipay.setSelected(true);
                iv_alipay.setVisibility(View.VISIBLE);
                ll_bank_name.setVisibility(View.GONE);
                tv_account.setText(R.string.withdrawals_alipay_id);
                et_account.setHint(R.string.withdrawals_alipay_hint);
                et_name.setHint(R.string.withdrawals_alipay_hint2);
                break;
            case 3:
                //微信
                ll_weixin.setSelected(true);
                iv_weixin.setVisibility(View.VISIBLE);
                ll_bank_name.setVisibility(View.GONE);
                tv_account.setText(R.string.withdrawals_weixin_id);
                et_account.setHint(R.string.withdrawals_weixin_hint);
                et_name.setHint(R.string.withdrawals_weixin_hint2);
                break;
        }
        payType = position;
    }

    private void initSelect() {
        ll_alipay.setSelected(false);
        ll_weixin.setSelected(false);
        ll_bank.setSelected(false);

        iv_alipay.setVisibility(View.GONE);
        iv_weixin.setVisibility(View.GONE);
        iv_bank.setVisibility(View.GONE);

        // Reveals the input block the first time any channel is chosen; nothing here hides it
        // again.
        if (ll_input.getVisibility() == View.GONE)
            ll_input.setVisibility(View.VISIBLE);

        // Clearing fires the watcher, so every caller gets submit enabled as a side effect unless
        // it disables it later, as onResume does.
        et_bank.setText("");
        et_name.setText("");
        et_account.setText("");
    }

    private void submit() {
        // Checks the account, then the name, then the bank (for channel 1 only). Each value is
        // trimmed, so whitespace-only counts as empty, and the first blank field shows a snackbar
        // on rl_bar and stops.
        if (TextUtils.isEmpty(et_account.getText().toString().trim())) {
            Utils.showSnackbarMSG(rl_bar, "请输入账号", R.color.white, R.color.colorAccent);
            return;
        }
        if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
            Utils.showSnackbarMSG(rl_bar, "请输入姓名", R.color.white, R.color.colorAccent);
            return;
        }

        String bank = et_bank.getText().toString().trim();
        if (payType == 1 && TextUtils.isEmpty(bank)) {
            Utils.showSnackbarMSG(rl_bar, "请输入开户行", R.color.white, R.color.colorAccent);
            return;
        }
        // Passing every check only builds the confirmation popup; nothing is sent until its yes
        // button is pressed.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_yes_no, null);
        Button btn_no = (Button) view.findViewById(R.id.btn_no);
        Button btn_yes = (Button) view.findViewById(R.id.btn_yes);
        btn_no.setOnClickListener(this);
        btn_yes.setOnClickListener(this);

        // The popup is anchored to btn_submit.
        dialog = Utils.showDialog(dialog, view, btn_submit, this);
    }


    private void update() {
        LoadingDialog.show(this);
        // Fields are read again at confirmation time, so an edit made while the popup was open
        // would be included.
        String account = et_account.getText().toString().trim();
        String name = et_name.getText().toString().trim();
        String bank = et_bank.getText().toString().trim();

        Map<String, String> params = new HashMap<>();
        params.put("token", AppApplication.getToken());
        // Amount is always "0", and bank_name is sent for every channel. Outside channel 1 it
        // carries whatever et_bank holds, which initSelect leaves empty after a channel switch.
        params.put("amount", "0");
        params.put("pay_number", account);
        params.put("type", payType + "");
        params.put("name", name);
        params.put("bank_name", bank);

        // The account, its holder and bank stay out of the system log.
        Log.e("amount", "0");
        Log.e("type", payType + "");

        VolleyRequest.RequestPost(URLConfig.http + URLConfig.saveWithdraw, "saveWithdraw", params, new VolleyInterface(AppApplication.getInstance(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                // After a successful save, the cached user-info JSON is removed from ACache.
                ACache.get(AppApplication.getInstance()).remove(Constant.KEY_USERINFO_JSON);
                Utils.showSnackbarMSG(rl_bar, R.string.dialog_updatepwd_hint2, R.color.white, R.color.colorAccent);
                // Greys out submit again until the next edit or channel tap.
                btn_submit.setBackgroundResource(R.drawable.btn_gray_light);
                btn_submit.setEnabled(false);
            }

            @Override
            public void onMyError(VolleyError error) {
            }
        });
    }

    /**
     * Fires on programmatic setText as well as on typing, which is why onResume and update disable
     * submit only after their own field changes.
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            btn_submit.setBackgroundResource(R.drawable.btn_bg_selector);
            btn_submit.setEnabled(true);
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

    };

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
