/*
 * Shows the settings screen: the user name from the "user" preferences, a cached head image from
 * ACache and the current cache size, with rows for changing the password, clearing the cache and
 * logging out. Logout blanks the password and token in "login" while keeping the stored user,
 * clears the "user", "work" and "online" preferences, opens LoginActivity and deletes the push
 * alias. Clearing the cache goes through a yes/no popup built by Utils.showDialog, and the size
 * label is recomputed afterwards.
 */
package com.example.yidongfa.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.yidongfa.R;
import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.config.Constant;
import com.example.yidongfa.utils.ACache;
import com.example.yidongfa.utils.MyDataCleanManager;
import com.example.yidongfa.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton btn_bar_back;
    private RelativeLayout rl_bar;
    private CircleImageView iv_icon;
    private TextView tv_name;
    private RelativeLayout rl_update_password;
    private TextView tv_size;
    private RelativeLayout rl_close;
    private TextView tv_version;
    private RelativeLayout rl_update_app;
    private Button btn_exit;
    private ACache mCache;
    private SharedPreferences sp,pushSp;
    private SharedPreferences.Editor editor,pushEdit;
    /**
     * Held in a field so the popup's own button handlers can dismiss it; each showClearCache call
     * passes the previous value into Utils.showDialog and stores what it returns.
     */
    private PopupWindow dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        AppApplication.addActivity(this);
        initView();


    }

    private void initView() {
       btn_bar_back= (ImageButton) findViewById(R.id.btn_bar_back); //返回按钮
       rl_bar= (RelativeLayout)  findViewById(R.id.rl_bar);  //标题栏
       iv_icon= (CircleImageView) findViewById(R.id.iv_icon);   //个人头像
       tv_name= (TextView) findViewById(R.id.tv_name);             //姓名
       rl_update_password= (RelativeLayout) findViewById(R.id.rl_update_password); //修改密码
       tv_size= (TextView) findViewById(R.id.tv_size);           //缓存大小
       rl_close= (RelativeLayout) findViewById(R.id.rl_close);  //缓存
       tv_version= (TextView) findViewById(R.id.tv_version);  //当前版本
       rl_update_app= (RelativeLayout) findViewById(R.id.rl_update_app);  //版本更新
       btn_exit= (Button) findViewById(R.id.btn_exit);         //退出登录
       btn_bar_back.setOnClickListener(this);
       btn_exit.setOnClickListener(this);
       rl_close.setOnClickListener(this);
       rl_update_password.setOnClickListener(this);
       mCache=ACache.get(AppApplication.getInstance());
       // "请实名认证" is shown when the "user" store has no name.
       tv_name.setText(getSharedPreferences("user",MODE_PRIVATE).getString("name","请实名认证"));
        pushSp=getSharedPreferences("push",AppCompatActivity.MODE_PRIVATE);
        pushEdit=pushSp.edit();
        sp=getSharedPreferences("login",MODE_PRIVATE);
        editor=sp.edit();
        // A null bitmap (nothing cached) leaves the image from the layout in place.
        Bitmap bitmap= mCache.getAsBitmap(Constant.KEY_HEAD_IMG_BITMAP);
        if (bitmap!=null)
            iv_icon.setImageBitmap(bitmap);
        // If the size cannot be computed, the exception is printed and the label keeps its layout
        // text.
        try {
            tv_size.setText(MyDataCleanManager.getTotalCacheSize(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_bar_back: //返回按钮
                onBackPressed();
                break;
            case R.id.rl_update_password:
                startActivity(new Intent(SettingActivity.this,UpdatePasswordActivity.class));
                break;
            case R.id.btn_exit:
                // Password and token are set to empty strings rather than removed, and the stored
                // "user" phone is left in place.
                editor.putString("password","");  //退出当前用户
                editor.putString("token","");  //退出当前用户
                editor.commit();
                getSharedPreferences("user",MODE_PRIVATE).edit().clear().commit();  //清空当前用户的个人信息
                getSharedPreferences("work",MODE_PRIVATE).edit().clear().commit();  //清空当前用户的个人信息
                getSharedPreferences("online",MODE_PRIVATE).edit().clear().commit();  //清除在线系统是否开启
                // LoginActivity is started but this screen is not finished here.
                startActivity(new Intent(SettingActivity.this,LoginActivity.class));
                Utils.deleteJPushAlias(Constant.DEL_ALIAS_KEY);
                break;
            case R.id.rl_close: //缓存
                showClearCache();  //清除缓存
                break;
        }
    }
    private void showClearCache() {  //清除缓存
        // Inflated without a parent; Utils.showDialog places it relative to rl_close.
        View view= LayoutInflater.from(this).inflate(R.layout.dialog_yes_no,null);
        TextView tv_content= (TextView) view.findViewById(R.id.tv_title);
        tv_content.setText(R.string.dialog_clear);
        Button btn_yes= (Button) view.findViewById(R.id.btn_yes);
        Button btn_no= (Button) view.findViewById(R.id.btn_no);
        btn_no.setOnClickListener(new View.OnClickListener() {  //取消按钮
            @Override
            public void onClick(View v) {  //销毁弹出框
                dialog.dismiss();

            }
        });
        btn_yes.setOnClickListener(new View.OnClickListener() {  //确定按钮
            @Override
            public void onClick(View v) {  //清除缓存并刷新大小
                // The size is recomputed right after clearing; if clearing throws, the label is
                // left unchanged.
                try {
                    MyDataCleanManager.clearAllCache(getApplicationContext());
                    tv_size.setText(MyDataCleanManager.getTotalCacheSize(getApplicationContext()));
                } catch (Exception e) {
                } finally {
                    // In finally, so the popup closes whether clearing succeeds or fails.
                    dialog.dismiss();
                }
            }
        });
        // The returned popup is stored before either button can be tapped, so the handlers above
        // read a non-null dialog.
        dialog = Utils.showDialog(dialog, view, rl_close, this);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
