/*
 * Shows the order ranking. When the list is empty, onResume posts the token to getTopOrder. The
 * first entry (avatar, name, order count) goes into the header, and the remaining entries go into
 * the RankingAdapter list. An empty result or a parse failure shows a "no ranking data" toast
 * instead.
 */
package com.example.yidongfa.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.yidongfa.R;
import com.example.yidongfa.adapter.RankingAdapter;
import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.config.URLConfig;
import com.example.yidongfa.http.VolleyInterface;
import com.example.yidongfa.http.VolleyRequest;
import com.example.yidongfa.pojo.Ranking;
import com.example.yidongfa.utils.DataFactory;
import com.example.yidongfa.utils.LoadingDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排行榜
 *
 */
public class RankingActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton btn_bar_back;
    private RelativeLayout rl_bar;
    private CircleImageView iv_king;
    private TextView tv_name, tv_number;
    private ListView ll_ranking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        AppApplication.addActivity(this);
        initView();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        btn_bar_back = (ImageButton) findViewById(R.id.btn_bar_back);
        rl_bar = (RelativeLayout) findViewById(R.id.rl_bar);
        iv_king = (CircleImageView) findViewById(R.id.iv_king);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_number = (TextView) findViewById(R.id.tv_number);
        ll_ranking = (ListView) findViewById(R.id.ll_ranking);
        btn_bar_back.setOnClickListener(this);
        // data starts empty, so the size check in onResume triggers the first load.
        data = new ArrayList<>();
    }

    private List<Ranking> data;

    @Override
    protected void onResume() {
        super.onResume();
        // Non-empty data means a list is already shown, so no request is sent. data is still empty
        // after an empty response, after a failure, or when the response held only one entry
        // (removed below), and in those cases the next resume requests again.
        if(data.size()!=0){
            return;
        }
        LoadingDialog.show(this);
        Map<String, String> map = new HashMap<>();
        map.put("token", AppApplication.getToken());
        String url = URLConfig.http + URLConfig.getTopOrder;
        VolleyRequest.RequestPost(url, "getTopOrder", map, new VolleyInterface(this, VolleyInterface.mListener,
                VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject jsonObject) {
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    String json = jsonArray.toString();
                    // The parsed list replaces data, so it decides the check in later onResume
                    // calls.
                    data = DataFactory.jsonToArrayList(json, Ranking.class);
                    if (data.size() == 0) {
                        Toast.makeText(getApplicationContext(), "暂无排行榜数据", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The avatar path is relative; prefixing URLConfig.http gives the full image
                    // URL that is loaded into iv_king.
                    Picasso.with(AppApplication.getInstance()).
                            load(URLConfig.http+data.get(0).getHeadImg()).into(iv_king);
                    Log.e("path", URLConfig.http + data.get(0).getHeadImg());
                    tv_name.setText(data.get(0).getName());
                    // The count gets a 单 suffix, e.g. 12 becomes "12单".
                    tv_number.setText(data.get(0).getCount() + "单");
                    // The first entry is removed after the header is filled, so the list starts at
                    // second place; 5 entries give the header plus 4 rows.
                    data.remove(0);
                    RankingAdapter adapter = new RankingAdapter(RankingActivity.this, data);
                    ll_ranking.setAdapter(adapter);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "暂无排行榜数据", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onMyError(VolleyError volleyError) {
            }
        });
    }

    /**
     * 控件的点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back://返回
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
