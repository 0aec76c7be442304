/*
 * Income-detail screen. On create it posts the token to getBalanceInfo, parses the data array into
 * Balance rows, and puts either a BalanceListAdapter or the one-row no-data adapter on the list.
 * The request runs once per creation, so returning to an existing screen does not refresh it.
 */
package com.example.yidongfa.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.example.yidongfa.R;
import com.example.yidongfa.adapter.BalanceListAdapter;
import com.example.yidongfa.adapter.ViewNoDataHintAdapter;
import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.config.URLConfig;
import com.example.yidongfa.http.VolleyInterface;
import com.example.yidongfa.http.VolleyRequest;
import com.example.yidongfa.pojo.Balance;
import com.example.yidongfa.utils.DataFactory;
import com.example.yidongfa.utils.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收入明细
 */
public class BalanceListActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton btn_bar_back;
    private ListView lv_balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_list);
        // Registers this screen in the activity list that AppApplication keeps.
        AppApplication.addActivity(this);
        initView();
        // Must run after initView, since the callback writes to lv_balance.
        getServerData();
    }

    private void initView() {
        btn_bar_back = (ImageButton) findViewById(R.id.btn_bar_back);
        lv_balance = (ListView) findViewById(R.id.lv_balance);
        btn_bar_back.setOnClickListener(this);
    }

    private void getServerData() {
        LoadingDialog.show(this);
        Map<String, String> params = new HashMap<>();
        // Only the token is sent; the server decides whose records come back.
        params.put("token", AppApplication.getToken());
        VolleyRequest.RequestPost(URLConfig.http + URLConfig.getBalanceInfo, "getBalanceInfo", params, new VolleyInterface(AppApplication.getInstance(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                JSONArray array = result.optJSONArray("data");
                // optJSONArray gives null when data is missing or is not an array, and then
                // parsing is skipped. A present but empty array parses to an empty list. Both
                // cases reach the no-data branch below.
                List<Balance> data = array == null ? null : DataFactory.jsonToArrayList(array.toString(), Balance.class);
                // 没有记录时显示“暂无数据”
                if (data == null || data.size() == 0) {
                    lv_balance.setAdapter(new ViewNoDataHintAdapter(BalanceListActivity.this));
                } else {
                    lv_balance.setAdapter(new BalanceListAdapter(BalanceListActivity.this, data));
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
        }
    }
}
