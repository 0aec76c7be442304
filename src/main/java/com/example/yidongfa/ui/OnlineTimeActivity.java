/*
 * Lists online-time records. On the first onResume it posts the stored token to the getOnlineTime
 * endpoint and parses the "data" array into OnLine objects. It then rewrites each end time from
 * yyyy-MM-dd into a month-and-day label and hands the list to OnLineAdapter. Later resumes keep
 * the list already shown.
 */
package com.example.yidongfa.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.example.yidongfa.R;
import com.example.yidongfa.adapter.OnLineAdapter;
import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.config.URLConfig;
import com.example.yidongfa.http.VolleyInterface;
import com.example.yidongfa.http.VolleyRequest;
import com.example.yidongfa.pojo.OnLine;
import com.example.yidongfa.utils.DataFactory;
import com.example.yidongfa.utils.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上线时间
 *
 */
public class OnlineTimeActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton btn_bar_back;
    private RelativeLayout rl_bar;
    private ListView lv_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_time);
        AppApplication.addActivity(this);
        initView();
    }
    /**
     * first starts at 1. The first onResume raises it to 2 and loads; every later onResume returns
     * early, so the request is sent once per activity instance.
     */
    private int first=1;
    /**
     * End times that don't parse with this pattern throw and keep their original text.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private OnLineAdapter adapter;
    @Override
    protected void onResume() {
        super.onResume();
        if(first==1){
            first+=1;
        }else{
            return;
        }
        LoadingDialog.show(this);
        Map<String, String> map = new HashMap<>();
        map.put("token", AppApplication.getToken());
        String url = URLConfig.http+ URLConfig.getOnlineTime;
        VolleyRequest.RequestPost(url,"getOnlineTime",map,new VolleyInterface(AppApplication.getInstance(),
                VolleyInterface.mListener,VolleyInterface.mErrorListener){
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    // A missing "data" array throws JSONException, no adapter is set, and the list
                    // stays empty.
                    String json = result.getJSONArray("data").toString();
                    List<OnLine> data = DataFactory.jsonToArrayList(json, OnLine.class);
                    for(int i=0;i<data.size();i++){
                        try {
                            Date date = format.parse(data.get(i).getEndtime());
                            // getMonth() is zero-based and the expression is evaluated left to
                            // right, so month index 2 plus 1 gives 3 before the text is joined;
                            // day 5 of that month becomes "3月5日".
                            data.get(i).setEndtime(date.getMonth()+1+"月"+date.getDate()+"日");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    adapter = new OnLineAdapter(OnlineTimeActivity.this, data);
                    lv_time.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
            }
        });
    }
    /**
     * 初始化布局
     */
    private void initView() {
        btn_bar_back = (ImageButton) findViewById(R.id.btn_bar_back);
        rl_bar = (RelativeLayout) findViewById(R.id.rl_bar);
        lv_time = (ListView) findViewById(R.id.lv_time);
        btn_bar_back.setOnClickListener(this);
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
