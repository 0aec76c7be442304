/*
 * Shows the signed-in worker's profile page, with name, deposit status, monthly income, balance,
 * order count and avatar, and sends its taps to other screens or web pages. Each resume posts the
 * token to the user endpoint. The reply's data object is cached under the user-JSON key and
 * written into the views by setViewContent, which also saves state, name, phone and avatar URL in
 * the "user" preferences, then sends message 1 so the handler shows the avatar from the bitmap
 * cache or by download. Tapping the avatar opens a one-photo square-crop picker, and the public
 * setImg takes the chosen path, shows it, uploads it on a worker thread and hears back through
 * messages 2 and 3.
 */
package com.example.yidongfa.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.example.yidongfa.ui.AboutActivity;
import com.example.yidongfa.ui.BalanceListActivity;
import com.example.yidongfa.ui.BalanceOutActivity;
import com.example.yidongfa.ui.EnsureActivity;
import com.example.yidongfa.ui.RankingActivity;
import com.example.yidongfa.ui.SettingActivity;
import com.example.yidongfa.ui.UserInfoActivity;
import com.example.yidongfa.utils.ACache;
import com.example.yidongfa.utils.LoadingDialog;
import com.example.yidongfa.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import it.sephiroth.android.library.picasso.Picasso;
import it.sephiroth.android.library.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.iwf.photopicker.PhotoPicker;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class PersonalFragment extends Fragment implements View.OnClickListener {
    public CircleImageView iv_user_img;
    private TextView tv_user_name, tv_bond, tv_month_income, tv_balance, tv_order_number;
    private LinearLayout ll_trophy, ll_guide, ll_details, ll_standard, ll_contact, ll_setting, ll_user_info;
    private RelativeLayout rl_income, rl_balance;
    /**
     * Gates the refresh in onResume. It is false from the start of the upload in setImg (the
     * picker's result comes before the resume) until its reply (message 2, or 3 when it fails), so
     * coming back from the picker does not refetch and overwrite the avatar being uploaded.
     */
    private boolean isLoad = true;
    /**
     * Full avatar URL, the server base plus the reply's relative path. It is set in setViewContent
     * before message 1 is sent, because case 1 downloads from it.
     */
    private String headImg;
    /**
     * Both sp and editor point at the "user" preferences; the one editor is reused for every
     * reply's commit.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Last bail_status from the server, where 0 means not yet paid. It starts at 1, so tapping the
     * deposit line before the first reply opens nothing.
     */
    private int bail_state = 1;
    /**
     * Holds the latest user JSON and the avatar bitmap, which message 1 reads before any download.
     */
    private ACache mCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the root view's layout parameters from the XML are not applied.
        return inflater.inflate(R.layout.fragment_personal, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here, before onResume, so the fetch's callback finds every field set
        // when it fills them.
        initView(view);
    }

    private void initView(View view) {
        iv_user_img = (CircleImageView) view.findViewById(R.id.iv_user_img);
        tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
        tv_bond = (TextView) view.findViewById(R.id.tv_bond);
        tv_month_income = (TextView) view.findViewById(R.id.tv_month_income);
        tv_balance = (TextView) view.findViewById(R.id.tv_balance);
        tv_order_number = (TextView) view.findViewById(R.id.tv_order_number);
        ll_trophy = (LinearLayout) view.findViewById(R.id.ll_trophy);
        ll_guide = (LinearLayout) view.findViewById(R.id.ll_guide);
        ll_details = (LinearLayout) view.findViewById(R.id.ll_details);
        ll_standard = (LinearLayout) view.findViewById(R.id.ll_standard);
        ll_contact = (LinearLayout) view.findViewById(R.id.ll_contact);
        ll_setting = (LinearLayout) view.findViewById(R.id.ll_setting);
        ll_user_info = (LinearLayout) view.findViewById(R.id.ll_user_info);
        rl_income = (RelativeLayout) view.findViewById(R.id.rl_income);
        rl_balance = (RelativeLayout) view.findViewById(R.id.rl_balance);

        ll_user_info.setOnClickListener(this);
        rl_income.setOnClickListener(this);
        rl_balance.setOnClickListener(this);
        ll_trophy.setOnClickListener(this);
        ll_guide.setOnClickListener(this);
        ll_details.setOnClickListener(this);
        ll_standard.setOnClickListener(this);
        ll_contact.setOnClickListener(this);
        ll_setting.setOnClickListener(this);

        tv_bond.setOnClickListener(this);
        iv_user_img.setOnClickListener(this);

        // The preferences come from the application context, and the editor is created once here
        // and reused by setViewContent.
        sp = AppApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = sp.edit();
        mCache = ACache.get(AppApplication.getInstance());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while an avatar upload is pending (see isLoad).
        if (isLoad) {
            getUserInfo();
        }
    }

    //获取用户信息
    private void getUserInfo() {
        Map<String, String> request = new HashMap<String, String>();
        request.put("token", AppApplication.getToken());
        // The error callback is empty, so a failed request leaves the page showing what it showed
        // before.
        VolleyRequest.RequestPost(URLConfig.http + URLConfig.getUser, "getUser",
                request, new VolleyInterface(AppApplication.getInstance(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        try {
                            // A reply without "data" throws into the catch below, and nothing is
                            // cached or shown.
                            JSONObject data = response.getJSONObject("data");
                            // Cached before the views are filled, so a field that later throws in
                            // setViewContent still leaves the whole object cached.
                            mCache.put(Constant.KEY_USER_JSON, data);
                            setViewContent(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {

                    }
                });
    }


    /**
     * Message 1 loads the avatar after the user info is shown. Message 2 carries the upload
     * response body from the worker thread in setImg, message 3 its failure. Built without a
     * Looper, so it runs on the thread that constructed the fragment, and the view updates here
     * need that to be the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        // Once a bitmap is cached it is used on every later refresh; the download
                        // below runs only while the cache is empty.
                        Bitmap bitmap = mCache.getAsBitmap(Constant.KEY_HEAD_IMG_BITMAP);
                        if (bitmap == null) {
                            // On success the downloaded bitmap is shown and cached. A failed load
                            // leaves the current image in place.
                            Picasso.with(AppApplication.getInstance()).load(headImg).into(new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    iv_user_img.setImageBitmap(bitmap);
                                    mCache.put(Constant.KEY_HEAD_IMG_BITMAP, bitmap);
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {

                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }
                            });
                        } else {
                            iv_user_img.setImageBitmap(bitmap);
                        }
                        break;
                    case 2:
                        //回调
                        isLoad = true;
                        LoadingDialog.hide();
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        Toast.makeText(AppApplication.getInstance(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // On code 200 the bitmap now shown, the half-size decode from setImg,
                        // becomes the cached avatar, so later refreshes show it without
                        // downloading. setImageBitmap installs a BitmapDrawable, which is what
                        // makes the cast hold.
                        if (jsonObject.getInt("code") == 200) {
                            mCache.put(Constant.KEY_HEAD_IMG_BITMAP, ((BitmapDrawable) iv_user_img.getDrawable()).getBitmap());
                        }
                        break;
                    case 3:
                        // The upload did not get through.
                        isLoad = true;
                        LoadingDialog.hide();
                        Toast.makeText(AppApplication.getInstance(), R.string.error_network, Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    //设置view内容
    private void setViewContent(JSONObject data) throws Exception {
        // Every field below is read with a throwing getter, so one missing key stops the fill
        // partway and the exception goes up to onMySuccess's catch; views already set keep their
        // new values.
        Log.e("data", data.toString());
        // A JSON null (no real name yet) is read as null, not as the text "null".
        String nickName = data.isNull("nickName") ? null : data.getString("nickName");
        String name = data.isNull("name") ? null : data.getString("name");
        double monthlyIncome = data.getDouble("monthlyIncome");
        String balance = data.getString("balance");
        double bail = data.getDouble("bail");
        int orderCount = data.getInt("order_count");
        headImg = URLConfig.http + data.getString("headImg");
        // The state comes as a string and is parsed to a number; text that is not a number throws
        // here.
        int state = Integer.valueOf(data.getString("state"));

        // State wins over names: 1 shows the verify prompt and 3 shows "under review" whatever
        // name is set. For other states the real name is used, then the nickname. For example,
        // state 2 with name null and nickName "A" shows "A", and with both null it shows the
        // prompt.
        if (state == 1)
            name = "请实名认证";
        if (state == 3)
            name = "认证审核中";
        if (name == null && nickName == null) {
            name = "请实名认证";
        } else if (name == null) {
            name = nickName;
        }
        tv_user_name.setText(name);
        tv_balance.setText(balance);
        // The same bail_status is kept in three places: the application's static, the
        // "bail_status" preferences, and bail_state below for the click handler.
        AppApplication.setBail_status(data.getInt("bail_status"));//是否缴纳保证金
        AppApplication.getInstance().getSharedPreferences("bail_status", Context.MODE_PRIVATE).edit().putInt("bail_status", data.getInt("bail_status")).commit();
        if (data.getInt("bail_status") == 0) {
            // bail is a double, so a deposit of 500 is shown as "500.0"; the same applies to the
            // monthly income below, while balance is shown as the server's string.
            tv_bond.setText("请缴纳保证金" + bail + "元");
        } else {
            tv_bond.setText("已缴纳保证金" + bail + "元");
        }
        bail_state = data.getInt("bail_status");
        tv_order_number.setText(orderCount + "");
        tv_month_income.setText(monthlyIncome + "");

        // The saved name is the displayed one, prompts included. The phone is copied from the
        // "login" preferences' "user" key, and commit writes synchronously.
        editor.putInt("state", state).putString("name", name).putString("phone", AppApplication.getInstance().getSharedPreferences("login", Context.MODE_PRIVATE).getString("user", "")).putString("headImg", headImg).commit();
        AppApplication.setUserState(state);
        // Sent last, after headImg has been assigned, so case 1 downloads from the new URL.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_user_info:
                startActivity(new Intent(getActivity().getApplicationContext(), UserInfoActivity.class));
                break;
            case R.id.rl_income:
                startActivity(new Intent(getActivity().getApplicationContext(), BalanceListActivity.class));
                break;
            case R.id.rl_balance:
                startActivity(new Intent(getActivity().getApplicationContext(), BalanceOutActivity.class));
                break;
            case R.id.ll_trophy:
                startActivity(new Intent(getActivity().getApplicationContext(), RankingActivity.class));
                break;
            // The three info pages differ only in the id appended to the info path, and each opens
            // through Utils.openURL.
            case R.id.ll_guide:
                //useGuide
                Utils.openURL(URLConfig.http + URLConfig.info + "/id/" + 1, getActivity());
                break;
            case R.id.ll_details:
                //expenseList
                Utils.openURL(URLConfig.http + URLConfig.info + "/id/" + 3, getActivity());
                break;
            case R.id.ll_standard:
                //flatRate
                Utils.openURL(URLConfig.http + URLConfig.info + "/id/" + 2, getActivity());
                break;
            case R.id.ll_contact:
                startActivity(new Intent(getActivity().getApplicationContext(), AboutActivity.class));
                break;
            case R.id.ll_setting:
                startActivity(new Intent(getActivity().getApplicationContext(), SettingActivity.class));
                break;
            case R.id.iv_user_img:
                selectPhoto();
                break;
            case R.id.tv_bond:
                // Only an unpaid deposit (0) opens the deposit screen; any other status ignores
                // the tap.
                if (bail_state == 0)
                    startActivity(new Intent(getActivity().getApplicationContext(), EnsureActivity.class));
                break;
        }
    }

    /**
     * 打开图片选择器选择并裁剪一张头像
     */
    private void selectPhoto() {
        // Exactly one photo, no preview, cropped square at a 1:1 ratio. It is started on the host
        // activity, so the result arrives there rather than at this fragment.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setPreviewEnabled(false)
                .setCrop(true)
                .setCropXY(1, 1)
                .setCropColors(R.color.colorPrimary, R.color.colorPrimaryDark)
                .start(getActivity());
    }

    /**
     * 设置头像
     *
     * @param path 图片路径
     */
    public void setImg(String path) {
        isLoad = false;
        LoadingDialog.show(getActivity());
        // inSampleSize 2 decodes at half width and height, a quarter of the pixels; a 1000x1000
        // crop shows as 500x500. If the file cannot be decoded the bitmap is null and the view is
        // cleared.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
        iv_user_img.setImageBitmap(bitmap);

        // The upload sends the whole file from disk; the smaller bitmap is only for display.
        File file = new File(path);
        //采用OkHttp框架来实现上传文件
        //添加拦截器
        final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request());
            }
        }).connectTimeout(4000, TimeUnit.MILLISECONDS)
                .readTimeout(4000, TimeUnit.MILLISECONDS)
                .writeTimeout(4000, TimeUnit.MILLISECONDS)
                .build();

        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        //设置编码
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", AppApplication.getToken())
                .addFormDataPart("headImg", file.getName(), fileBody)
                .build();
        //创建 call，并通过 execute()执行请求
        final Call call = client.newCall(new Request.Builder()
                .url(URLConfig.http + URLConfig.upHead)
                .post(multipartBody)
                .build());
        // execute() blocks, so it runs off the main thread and the result is handed back as
        // message 2, or a failure as message 3.
        new Thread() {
            @Override
            public void run() {
                try {
                    //返回
                    Response response = call.execute();
                    Message msg = new Message();
                    msg.what = 2;
                    // execute throws only on I/O trouble such as a timeout, so a non-2xx reply
                    // still arrives as message 2. Its body is read fully here, off the main
                    // thread.
                    msg.obj = response.body().string();
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            }
        }.start();
    }
}
