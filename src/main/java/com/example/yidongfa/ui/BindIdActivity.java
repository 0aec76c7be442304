/*
 * Collects a real name, an ID card number and cropped photos of both card sides, then uploads them
 * together as one multipart form. A click on either photo area sets type before PhotoPicker opens.
 * onActivityResult then reads type to decide which preview and which slot of files get the picked
 * path. submit checks the text and both slots, posts the form on a worker thread through the
 * OkHttpClient built in onCreate, and passes the reply to handler on the main thread. A reply
 * whose code is "200" changes the user state, drops the cached user info and leaves the screen.
 */
package com.example.yidongfa.ui;

import android.content.Intent;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.yidongfa.R;
import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.config.Constant;
import com.example.yidongfa.config.URLConfig;
import com.example.yidongfa.utils.ACache;
import com.example.yidongfa.utils.LoadingDialog;
import com.example.yidongfa.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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

/**
 * 绑定身份证
 */

public class BindIdActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageButton btn_bar_back;//返回按钮
    private RelativeLayout rl_bar;//状态栏
    private LinearLayout ll_input;
    private EditText et_name,et_code;//身份证真实姓名和身份证号
    private LinearLayout ll_add_img_positive,ll_add_img_back;//添加身份证照片
    private ImageView iv_img_positive,iv_img_back;//身份证照片
    private Button btn_submit;//提交信息
    /**
     * Stays 0 until a photo area is clicked; 1 means the front and 2 the back. While it is still
     * 0, onActivityResult stores nothing in files.
     */
    private int type = 0;//点击图片时区分当前点击的是正面还是反面
    /**
     * Index 0 holds the front image and index 1 the back image, null until picked; a new pick for
     * a side replaces its image. submit sends exactly these two, in that order.
     */
    private List<File> files;
    /**
     * buildHttpClient replaces this instance in onCreate, so every request from submit goes
     * through that configured client.
     */
    private OkHttpClient client = new OkHttpClient();




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_id);
        AppApplication.addActivity(this);
        initView();
        buildHttpClient();
    }


    /**
     * 配置OKHttp
     */
    private void buildHttpClient(){
        // The connect, read and write phases each get 4000 ms. A timeout makes call.execute in
        // submit throw an IOException, which ends in the network error toast. The interceptor
        // passes the request on unchanged.
        client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();
                        return chain.proceed(original);
                    }
                })
                .connectTimeout(4000, TimeUnit.MILLISECONDS)
                .readTimeout(4000, TimeUnit.MILLISECONDS)
                .writeTimeout(4000, TimeUnit.MILLISECONDS)
                .build();
    }


    /**
     * 初始化控件
     */
    private void initView(){
        btn_bar_back = (ImageButton) findViewById(R.id.btn_bar_back);
        rl_bar = (RelativeLayout) findViewById(R.id.rl_bar);
        et_name = (EditText) findViewById(R.id.et_name);
        et_code = (EditText) findViewById(R.id.et_code);
        ll_add_img_positive = (LinearLayout) findViewById(R.id.ll_add_img_positive);
        ll_add_img_back = (LinearLayout) findViewById(R.id.ll_add_img_back);
        ll_input = (LinearLayout) findViewById(R.id.ll_input);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        iv_img_positive = (ImageView) findViewById(R.id.iv_img_positive);
        iv_img_back = (ImageView) findViewById(R.id.iv_img_back);

        btn_bar_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        ll_add_img_positive.setOnClickListener(this);
        ll_add_img_back.setOnClickListener(this);

        // Starts with two null slots, so the size stays 2 and set(0) and set(1) in
        // onActivityResult never go out of range. In submit, contains(null) then tells whether a
        // side is still missing.
        files = new ArrayList<>(Arrays.asList(new File[2]));
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_bar_back://返回
                onBackPressed();
                break;

            case R.id.ll_add_img_positive://添加身份证正面照片
                // type has to be set before selectPhoto, because the result only comes back later
                // in onActivityResult and type alone tells which side it belongs to.
                type = 1;
                selectPhoto();
                break;

            case R.id.ll_add_img_back://添加身份证反面照片
                type = 2;
                selectPhoto();
                break;

            case R.id.btn_submit://提交信息
                submit();
                break;
        }
    }

    /**
     * 从相册选取图片
     */
    private void selectPhoto(){
        // Asks for one photo with no preview, cropped with the 158 by 100 setting. The path comes
        // back in onActivityResult under PhotoPicker.REQUEST_CODE.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setPreviewEnabled(false)
                .setCrop(true)
                .setCropXY(158,100)
                .setCropColors(R.color.colorPrimary,R.color.colorPrimaryDark)
                .start(BindIdActivity.this);
    }

    /**
     * 监听图片返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored, so a slot keeps any photo it
        // already holds.
        if(resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE){
            if(type == 1){//正面图片
                Glide.with(getApplicationContext())
                        .load(Uri.fromFile(new File(data.getStringExtra(PhotoPicker.KEY_CAMEAR_PATH))))
                        .into(iv_img_positive);
                // Picking the front again overwrites slot 0, so only the latest front photo is
                // uploaded; slot 1 works the same way for the back.
                files.set(0,new File(data.getStringExtra(PhotoPicker.KEY_CAMEAR_PATH)));
            }else if(type == 2){//反面图片
                Glide.with(getApplicationContext())
                        .load(Uri.fromFile(new File(data.getStringExtra(PhotoPicker.KEY_CAMEAR_PATH))))
                        .into(iv_img_back);
                files.set(1,new File(data.getStringExtra(PhotoPicker.KEY_CAMEAR_PATH)));
            }
            Log.e("img_path",data.getStringExtra(PhotoPicker.KEY_CAMEAR_PATH));
        }
    }

    /**
     * 提交信息
     */
    private void submit(){
        String nameStr = et_name.getText().toString().trim();
        if(TextUtils.isEmpty(nameStr)){
            Utils.showSnackbarMSG(btn_submit,R.string.bind_id_hint1,R.color.white,R.color.colorAccent);
            return;
        }
        String idCardNoStr = et_code.getText().toString().trim();
        if(TextUtils.isEmpty(idCardNoStr)){
            Utils.showSnackbarMSG(btn_submit,R.string.bind_id_hint2,R.color.white,R.color.colorAccent);
            return;
        }
        // An 18-character number must match the long pattern: a digit from 1 to 9, five digits, a
        // year starting 18, 19, 2 or 3, two more digits, a month from 01 to 12, a day, three
        // digits, and a final digit or X. For example, 123456199003071234 passes as 1, 23456, 19,
        // 90, 03, 07, 123, 4.
        if(idCardNoStr.length()==18){
            if(!idCardNoStr.matches("^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$")){
                Utils.showSnackbarMSG(btn_submit,R.string.bind_id_hint3,R.color.white,R.color.colorAccent);
                return;
            }
        }else{
            // Every other length is checked against the short pattern, which only a 15-character
            // number can match: 1 + 5 + 2-digit year + month + day + 2 digits + final digit or X.
            if(!idCardNoStr.matches("^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{2}[0-9Xx]$")){
                Utils.showSnackbarMSG(btn_submit,R.string.bind_id_hint3,R.color.white,R.color.colorAccent);
                return;
            }
        }
        // A null slot means that side was never picked, so nothing is sent.
        if(files.contains(null)){
            Utils.showSnackbarMSG(btn_submit,R.string.bind_id_hint4,R.color.white,R.color.colorAccent);
            return;
        }
        LoadingDialog.show(BindIdActivity.this);
        // Both images are sent as raw bytes with a generic binary type, and each part keeps the
        // picked file's name.
        MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");

        RequestBody zm_body = RequestBody.create(MEDIA_TYPE,files.get(0));
        RequestBody fm_body = RequestBody.create(MEDIA_TYPE,files.get(1));
        // The front image from slot 0 goes under idCardNoZmImg and the back image from slot 1
        // under idCardNoFmImg, next to the name, number and token fields.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)//以表单的形式
                .addFormDataPart("name",nameStr)//上传文字
                .addFormDataPart("idCardNo",idCardNoStr)//上传文字
                .addFormDataPart("token", AppApplication.getToken())//上传token
                .addFormDataPart("idCardNoZmImg",files.get(0).getName(),zm_body)
                .addFormDataPart("idCardNoFmImg",files.get(1).getName(),fm_body)
                .build();

        Request request = new Request.Builder()
                .url(URLConfig.http + URLConfig.upIdCardNo)
                .post(body)
                .build();

        // Call.execute blocks, so it runs on a new thread. The reply goes back through handler,
        // which was created on the main thread, so the UI is only touched there. An IOException
        // sends message 3.
        final Call call = client.newCall(request);
        new Thread(){
            @Override
            public void run() {
                try{
                    Response response = call.execute();
                    Message message = new Message();
                    message.what = 1;
                    // The body is read into a string here, off the main thread, because reading it
                    // is blocking network work. Only that text is passed to handler.
                    message.obj = response.body().string();
                    handler.sendMessage(message);
                }catch (IOException e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            }
        }.start();
    }

    /**
     * what 1 carries the raw reply from submit; what 2 follows only a reply whose code is "200";
     * what 3 tells that the upload did not get through.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                // The loading dialog from submit is hidden before parsing, so it goes away even
                // when the reply is not valid JSON.
                LoadingDialog.hide();
                try{
                    Log.e("json", (String) msg.obj);
                    String json = (String) msg.obj;
                    JSONObject jsonObject = new JSONObject(json);
                    // The server's msg text is shown whatever the code is. A missing msg or code
                    // key throws, and the exception is only printed.
                    Toast.makeText(getApplicationContext(),jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                    String code = jsonObject.getString("code");
                    if("200".equals(code)){
                        // The state change and the exit run as a separate message 2, after this
                        // message has been handled.
                        handler.sendEmptyMessage(2);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(msg.what == 2){
                AppApplication.setUserState(3);//重新设置用户状态
                // The cached user info JSON is removed after the state is set to 3, so the old
                // cached copy is not read again.
                ACache.get(AppApplication.getInstance()).remove(Constant.KEY_USERINFO_JSON);
                onBackPressed();
            }
            if(msg.what == 3){
                LoadingDialog.hide();
                Toast.makeText(getApplicationContext(),R.string.error_network,Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
