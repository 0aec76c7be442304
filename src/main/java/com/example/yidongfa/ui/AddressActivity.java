/*
 * Lets the user view and change a postal address made of province, city, district and street text.
 * On resume it posts the token to the address endpoint and fills any non-empty fields from the
 * reply. Tapping the province, city or district row sets type, and readJson loads the matching
 * bundled JSON asset, filters it by the chosen parent id, fills the shared address array and shows
 * it in one popup list whose row tap writes the choice back. The city list opens only when type is
 * 1, and submit checks the district and street fields before posting everything with the tel value
 * kept in the login preferences.
 */
package com.example.yidongfa.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.yidongfa.R;
import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.config.Constant;
import com.example.yidongfa.config.URLConfig;
import com.example.yidongfa.http.VolleyInterface;
import com.example.yidongfa.http.VolleyRequest;
import com.example.yidongfa.pojo.Area;
import com.example.yidongfa.pojo.Municipal;
import com.example.yidongfa.pojo.Province;
import com.example.yidongfa.utils.ACache;
import com.example.yidongfa.utils.LoadingDialog;
import com.example.yidongfa.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 初始化 填写 修改初始地址
 */
public class AddressActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout rl_bar;
    private ImageButton btn_bar_back;
    private ImageView iv_to1;
    private RelativeLayout rl_province;
    private ImageView iv_to2;
    private RelativeLayout rl_municipal;
    private ImageView iv_to3;
    private RelativeLayout rl_area;
    private ImageView iv_to4;
    private EditText et_detailed;
    private Button btn_submit;
    private TextView tv_province;
    private TextView tv_municipal;
    private TextView tv_area;
    private ListView lv_address;
    /**
     * One popup is reused for all three levels. It wraps dialogView, whose ListView is lv_address;
     * each opening dims the window to 0.8, and its dismiss listener sets alpha back to 1.
     */
    private PopupWindow addressDialog ;
    private View dialogView;
      // 0 初始化 1 选择省 2选择市 3 区
    int type = 0 ;
    /**
     * Asset names indexed by type minus one: type 1 reads index 0, type 2 index 1 and type 3 index
     * 2.
     */
    private String [] jsons = new String[] {
      "province.json","municipal.json","area.json"
    };
    /**
     * Every readJson call clears all three lists, so only the list behind the open popup holds
     * rows. A row position indexes into that list because address is built in the same order.
     */
    private ArrayList<Province> provinces = new ArrayList<Province>();
    private ArrayList<Municipal> municipals = new ArrayList<Municipal>();
    private ArrayList<Area> areas = new ArrayList<Area>();
    /**
     * Labels the adapter shows. This is null until a readJson branch assigns it, and getCount
     * reads its length, so the list must not be attached before then.
     */
    private String[] address ;
    private MyAdapter adapters = new MyAdapter();
    /**
     * Set from the tapped province row; readJson keeps only municipal.json entries whose ProID
     * equals it.
     */
    private int proId ;
    /**
     * Set when a city row is tapped, and back to 0 when a province is. It filters area.json to that
     * city's districts.
     */
    private int munId ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        AppApplication.addActivity(this);
        initView();
    }
    @Override
    protected void onResume() {
        super.onResume();
        LoadingDialog.show(this);
        // All four keys are read before any text is set. A missing key makes getString throw, and
        // the catch then leaves all four fields unchanged.
        Map<String,String> params = new HashMap<>();
        params.put("token", AppApplication.getToken());
        VolleyRequest.RequestPost(URLConfig.http + URLConfig.getAddress, "getAddress", params, new VolleyInterface(AppApplication.getInstance(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMyError(VolleyError error) {

            }

            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    JSONObject data = result.getJSONObject("data");
                    String prov  = data.getString("prov");
                    String city  = data.getString("city");
                    String area = data.getString("area");
                    String adress = data.getString("address");
                    // An empty string means no saved value, so the text the layout already shows
                    // stays.
                    if(!"".equals(prov))
                       tv_province.setText(prov);
                    if(!"".equals(city))
                        tv_municipal.setText(city);
                    if(!"".equals(area))
                        tv_area.setText(area);
                    if(!"".equals(adress))
                        et_detailed.setText(adress);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 读取文件
     */
    private String openJSON(String path) {
        // Reads the bundled asset as UTF-8 and joins its lines with nothing between them. This
        // keeps the JSON valid, because a line break can only occur there as whitespace. Any
        // failure is logged and null is returned, and readJson passes that null on to the parser.
        try {
            InputStreamReader inputReader = new InputStreamReader(getAssets().open(path), "UTF-8");


            BufferedReader bufReader = new BufferedReader(inputReader);

            String line = "";

            StringBuilder result = new StringBuilder(); // 读取数据
            while ((line = bufReader.readLine()) != null)
                result.append(line);
            bufReader.close();
            inputReader.close();
            return result.toString(); // 返回数据
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads one of the three assets by name, rebuilds address for it and shows the popup. For each
     * name in jsons exactly one of the three blocks runs. A parse exception escapes to onClick,
     * which logs it.
     */
    private void readJson(String path) throws Exception{
        provinces.clear();
        municipals.clear();
        areas.clear();
        String json = openJSON(path);
        if("province.json".equals(path)) {
            JSONArray jsonArray = new JSONArray(json);
               // Sized from the raw array. Every province is kept, so the sorted list fills it
               // exactly.
               address = new String[jsonArray.length()] ;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = new JSONObject(jsonArray.get(i).toString());
                Province province = new Province(item.getInt("ProID"), item.getString("name"), item.getInt("ProSort"));
                provinces.add(province);
            }
            // Sorting before copying the names gives address and provinces the same order, so
            // onItemClick can map a row position straight to provinces.get(position).
            Collections.sort(provinces, new ProvinceSort());
                for (int i = 0 ; i < provinces.size();i++){
                    address[i] = provinces.get(i).getName();
                }
            adapters.notifyDataSetChanged();
            // Setting the adapter here, and not only notifying, attaches it on the first opening.
            lv_address.setAdapter(adapters);
            Utils.setBackgroundAlpha(0.8f,this);
            // rl_province only supplies the window; Gravity.CENTER centres the popup on screen for
            // every level.
            addressDialog.showAtLocation(rl_province, Gravity.CENTER, 0, 0);
        }
        if("municipal.json".equals(path)){
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = new JSONObject(jsonArray.get(i).toString());
                // Keeps only the cities of the chosen province: with proId 3, only items whose
                // ProID is 3 are added.
                if(item.getInt("ProID") == proId){
                    Municipal municipal = new Municipal(item.getInt("CityID"), item.getString("name"), proId, item.getInt("CitySort") );
                    municipals.add(municipal);
                }
            }
            Collections.sort(municipals, new MunicipalSort());
            address = new String[municipals.size()];
            for (int i = 0 ; i <municipals.size();i++){
                address[i] = municipals.get(i).getName();
            }

            adapters.notifyDataSetChanged();
            lv_address.setAdapter(adapters);
            Utils.setBackgroundAlpha(0.8f,this);
            addressDialog.showAtLocation(rl_province, Gravity.CENTER, 0, 0);
        }
        // There is no setAdapter call here. The district list relies on the adapter attached by an
        // earlier province or city opening.
        if("area.json".equals(path)){
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = new JSONObject(jsonArray.get(i).toString());
                // Filters by munId. Districts stay in file order because no sort is applied.
                if(item.getInt("CityID") == munId){
                    Area area = new Area(item.getInt("Id"), item.getString("DisName"),  munId);
                    areas.add(area);
                }
            }
            // With no matching district, address keeps the previous labels and no popup opens.
            if(areas.size() == 0)return ;
            address = new String[areas.size()];
            for (int i = 0 ; i <areas.size();i++){
                address[i] = areas.get(i).getDisName();
            }
            adapters.notifyDataSetChanged();
            Utils.setBackgroundAlpha(0.8f,this);
            addressDialog.showAtLocation(rl_province, Gravity.CENTER, 0, 0);
        }
    }
    private void initView() {
        btn_bar_back = (ImageButton) findViewById(R.id.btn_bar_back);
        rl_bar = (RelativeLayout) findViewById(R.id.rl_bar);
        iv_to1 = (ImageView) findViewById(R.id.iv_to1);
        rl_province = (RelativeLayout) findViewById(R.id.rl_province);
        iv_to2 = (ImageView) findViewById(R.id.iv_to2);
        rl_municipal = (RelativeLayout) findViewById(R.id.rl_municipal);
        iv_to3 = (ImageView) findViewById(R.id.iv_to3);
        rl_area = (RelativeLayout)  findViewById(R.id.rl_area);
        iv_to4 = (ImageView)  findViewById(R.id.iv_to4);
        et_detailed = (EditText)  findViewById(R.id.et_detailed);
        btn_submit = (Button)  findViewById(R.id.btn_submit);
        tv_province = (TextView) findViewById(R.id.tv_province);
        tv_municipal = (TextView) findViewById(R.id.tv_municipal);
        tv_area = (TextView) findViewById(R.id.tv_area);
        // Inflated once with no parent, so the same view and ListView serve every opening of the
        // popup.
        dialogView  = LayoutInflater.from(this).inflate(R.layout.dialog_address, null);
        lv_address = (ListView) dialogView.findViewById(R.id.lv_address);
        btn_bar_back.setOnClickListener(AddressActivity.this);
        btn_submit.setOnClickListener(AddressActivity.this);
        rl_province.setOnClickListener(AddressActivity.this);
        rl_municipal.setOnClickListener(AddressActivity.this);
        rl_area.setOnClickListener(AddressActivity.this);
        lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label comes from address through the adapter. The id lookups below use the
                // same position in the list that readJson built.
                String name = (String) parent.getAdapter().getItem(position);
                if(type == 1){
                    tv_province.setText(name);
                    proId = provinces.get(position).getProID();
                    // A new province drops the city and district chosen under the old one.
                    tv_municipal.setText("请选择所在市");
                    tv_area.setText("请选择所在区");
                    munId = 0;
                }else if(type == 2){
                    tv_municipal.setText(name);
                    // Only the city id is stored; the district text is left as it was.
                    munId = municipals.get(position).getCityID();
                }else{
                    // No id is kept for a district; only its name reaches submit.
                    tv_area.setText(name);
                }
                // Dismissing fires the listener set below, which restores full window alpha.
                addressDialog.dismiss();
            }
        });
        addressDialog = new PopupWindow(dialogView);
        addressDialog.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        addressDialog.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable lets the list take touch and key input. If the popup closes without a pick,
        // type still holds the level that was just opened.
        addressDialog.setFocusable(true);
        addressDialog.setTouchable(true);
        addressDialog.setAnimationStyle(R.style.popwin_anim_style);
        addressDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.setBackgroundAlpha(1f, AddressActivity.this);
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Every opening goes through readJson inside this try, so a missing or malformed asset is
        // only logged and no popup appears.
        try {
            switch (v.getId()) {
                case R.id.btn_bar_back:
                    onBackPressed();
                    break;
                case R.id.rl_province:
                    type = 1 ;
                    readJson(jsons[0]);
                    break;
                case R.id.rl_municipal:
                    // Opens cities only when type is 1, which means the province list was the last
                    // one opened. type starts at 0, so after the address is filled on resume the
                    // province row must be tapped first.
                    if(type == 1 ) {
                          type = 2;
                          readJson(jsons[1]);
                    }
                    break;
                case R.id.rl_area:
                   // No guard here. The district list uses whatever munId currently holds: with no
                   // city chosen under the province, none matches and no list opens.
                   type = 3 ;
                   readJson(jsons[2]);
                    break;
                case R.id.btn_submit:
                    submit();
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Only the district text is compared with its placeholder. The province and city labels are
     * posted exactly as they are displayed.
     */
    private void submit(){
        String prov = tv_province.getText().toString();
        String city = tv_municipal.getText().toString();
        String area = tv_area.getText().toString();
        // This must match the placeholder written in onItemClick when a new province is picked.
        if("请选择所在区".equals(area)){
            Utils.showSnackbarMSG(rl_bar, "请选择具体地址", R.color.white,
                    R.color.colorAccent);
            return ;
        }
        // Trimmed, so input that is only whitespace counts as empty.
        String detailed = et_detailed.getText().toString().trim();
        if(TextUtils.isEmpty(detailed)){
            Utils.showSnackbarMSG(rl_bar, R.string.address_detailed_hint, R.color.white,
                    R.color.colorAccent);
            return ;
        }
        LoadingDialog.show(this);
        Map<String,String> params = new HashMap<>();
        params.put("token", AppApplication.getToken());
        params.put("prov", prov);
        params.put("city", city);
        params.put("area",area);
        params.put("address",detailed);
        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
        // The value comes from the login preferences key user, or is empty if nothing was stored.
        params.put("tel", sp.getString("user", ""));
        VolleyRequest.RequestPost(URLConfig.http + URLConfig.saveAddress, "saveAddress", params, new VolleyInterface(AppApplication.getInstance(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMyError(VolleyError error) {
            }
            @Override
            public void onMySuccess(JSONObject result) {
                Toast.makeText(AddressActivity.this, "修改地址成功", Toast.LENGTH_SHORT).show();
                // Drops the cached user-info JSON so the cache no longer holds the user info from
                // before the change.
                ACache.get(AppApplication.getInstance()).remove(Constant.KEY_USERINFO_JSON);
            }
        });
    }
    /**
     * Adapter over address alone. Each readJson branch replaces the array and then notifies, so
     * the list follows whichever level is open.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return address.length ;
        }

        @Override
        public Object getItem(int position) {
            return address[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemView view ;
            // Rows are recycled. A new row is inflated and its TextView is cached in the tag; a
            // reused row just reads the tag.
            if(convertView == null){
                convertView   = LayoutInflater.from(AddressActivity.this).inflate(R.layout.adapter_address_item, null);
                view = new ItemView();
                view.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                convertView.setTag(view);
            }else{
                view = (ItemView) convertView.getTag();
            }
            view.tv_address.setText(address[position]);
            return convertView;
        }

        class ItemView{
            TextView tv_address ;
        }
    }
    // 按省区分类排序
    class ProvinceSort implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            // Orders by ProSort ascending. ProSort 3 against 1 returns 1, so the province with 1
            // comes first.
            Province c1 = (Province) o1;
            Province c2 = (Province) o2;
            if (c1.getProSort() > c2.getProSort()){
                return 1;
            }
            return -1;
        }
    }

    // 按市区分类排序
    class MunicipalSort implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            // Applies the same rule to CitySort, on the cities already filtered to proId.
            Municipal c1 = (Municipal) o1;
            Municipal c2 = (Municipal) o2;
            if (c1.getCitySort() > c2.getCitySort()){
                return 1;
            }
            return -1;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
         }
}
