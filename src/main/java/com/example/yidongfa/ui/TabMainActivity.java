/*
 * Hosts the three-tab main screen: each tab click hides every existing fragment and resets all tab
 * highlights, then shows or lazily adds the chosen fragment into fl_main under a fixed tag. It
 * starts OnLineService and listens on a local broadcast for new-order messages, which it forwards
 * to the grab tab, as it does with a message in the launch intent. onResume switches to the order
 * tab when AppApplication's selected tab is 2 and clears the launcher badge. A photo-picker result
 * goes to the personal tab, and a second back press within 3 seconds exits the app.
 */
package com.example.yidongfa.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.yidongfa.R;
import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.fragment.GrabFragment;
import com.example.yidongfa.fragment.OrderFragment;
import com.example.yidongfa.fragment.PersonalFragment;
import com.example.yidongfa.service.OnLineService;
import com.example.yidongfa.utils.Utils;

import me.iwf.photopicker.PhotoPicker;
import me.leolin.shortcutbadger.ShortcutBadger;

public class TabMainActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView iv_tab1,iv_tab2,iv_tab3;   //图片
    private TextView tv_tab1,tv_tab2,tv_tab3;   //文字
    private LinearLayout rl_tab1,rl_tab2,rl_tab3; //布局
    private LinearLayout ll_tab;
    private FrameLayout fl_main,order_main;
    private FragmentManager manager;
    private GrabFragment grabFragment;
    private OrderFragment orderFragment;
    private PersonalFragment personalFragment;
    /**
     * Kept in a field so onDestroy unregisters the same instance that was registered.
     */
    private MessageReceiver mMessageReceiver;   //接受新单信息

    /**
     * A sender must use this action and the KEY_MESSAGE extra for a message to reach the grab tab.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.yidongfa.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_TITLE = "title";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_main);
        AppApplication.addActivity(this);
        // initView runs before registerMessageReceiver, so grabFragment is already set when a
        // launch message is forwarded.
        initView();
        startService(new Intent(this, OnLineService.class));  //开启在线服务
        registerMessageReceiver();
    }



    private void initView() {
        iv_tab1=(ImageView)findViewById(R.id.iv_tab1);
        tv_tab1=(TextView)findViewById(R.id.tv_tab1);
        rl_tab1=(LinearLayout) findViewById(R.id.rl_tab1);
        iv_tab2=(ImageView)findViewById(R.id.iv_tab2);
        tv_tab2=(TextView)findViewById(R.id.tv_tab2);
        rl_tab2=(LinearLayout)findViewById(R.id.rl_tab2);
        iv_tab3=(ImageView)findViewById(R.id.iv_tab3);
        tv_tab3=(TextView)findViewById(R.id.tv_tab3);
        rl_tab3=(LinearLayout)findViewById(R.id.rl_tab3);
        ll_tab=(LinearLayout)findViewById(R.id.ll_tab);
        fl_main=(FrameLayout)findViewById(R.id.fl_main);
        rl_tab1.setOnClickListener(this);
        rl_tab2.setOnClickListener(this);
        rl_tab3.setOnClickListener(this);
        manager =getFragmentManager();
        // Tabs restored with a recreated activity are found by their tags, so they are shown or
        // hidden and not added again, and a photo result still reaches the personal tab.
        grabFragment = (GrabFragment) manager.findFragmentByTag("grab");
        orderFragment = (OrderFragment) manager.findFragmentByTag("order");
        personalFragment = (PersonalFragment) manager.findFragmentByTag("personal");
        // Selecting tab 1 at startup creates and adds grabFragment (or shows the restored one).
        rl_tab1.performClick();

    }

    @Override
    public void onClick(View v) {
        // One transaction per click: highlights are cleared and every existing fragment is hidden,
        // then the chosen one is shown or added, so only it is visible after commit.
        FragmentTransaction ft=manager.beginTransaction();
        initSelector();
        initFragment(ft);
        switch (v.getId())
        {
            case R.id.rl_tab1:
                tv_tab1.setSelected(true);
                iv_tab1.setSelected(true);
                if (grabFragment!=null)
                {
                    ft.show(grabFragment);
                }
                else {
                    grabFragment=new GrabFragment();
                    // The tag matches the findFragmentByTag lookup in initView.
                    ft.add(R.id.fl_main,grabFragment,"grab");
                }
                // order_main is non-null only after tab 2 has been chosen once.
                if (order_main!=null)
                {
                    order_main.setVisibility(View.GONE);
                }

                ft.commit();
                break;

            case R.id.rl_tab2:
                tv_tab2.setSelected(true);
                iv_tab2.setSelected(true);
                if (orderFragment!=null)
                {
                    ft.show(orderFragment);
                }
                else {
                    orderFragment=new OrderFragment();
                    ft.add(R.id.fl_main,orderFragment,"order");
                }

                ft.commit();
                // Inflated once, the first time tab 2 is chosen; tabs 1 and 3 then set it to GONE.
                if (order_main==null) {
                    order_main= (FrameLayout) LayoutInflater.from(this).inflate(R.layout.fragment_order,null)
                            .findViewById(R.id.fl_order);
                }
                break;
            case R.id.rl_tab3:
                tv_tab3.setSelected(true);
                iv_tab3.setSelected(true);
                if (personalFragment!=null)
                {
                    ft.show(personalFragment);
                }
                else {
                    personalFragment=new PersonalFragment();
                    ft.add(R.id.fl_main,personalFragment,"personal");
                }
                if (order_main!=null)
                {
                    order_main.setVisibility(View.GONE);
                }
                ft.commit();
                break;
        }
    }
    /**
     * Clears every icon and label so only the tab chosen next ends up highlighted.
     */
    private void initSelector() {
        iv_tab1.setSelected(false);
        iv_tab2.setSelected(false);
        iv_tab3.setSelected(false);
        tv_tab1.setSelected(false);
        tv_tab2.setSelected(false);
        tv_tab3.setSelected(false);
    }

    /**
     * Only fragments already created are hidden; a tab never opened has a null field and is
     * skipped.
     */
    private void initFragment(FragmentTransaction transaction) {
        if (grabFragment!=null)
        {
            transaction.hide(grabFragment);
        }
        if (orderFragment!=null)
        {
            transaction.hide(orderFragment);
        }
        if (personalFragment!=null)
        {
            transaction.hide(personalFragment);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The stored tab is reset to 0 after switching, so the next resume does not switch again.
        if (AppApplication.getSelectTab()==2)
        {
            rl_tab2.performClick();    //跳转到新单
            AppApplication.setSelectTab(0);
        }
        // The launcher badge and the stored badge count are cleared on every resume.
        ShortcutBadger.removeCount(AppApplication.getInstance());
        AppApplication.setBadgeCount(0);
    }

    /**
     * Starts at 0, so the first press always shows the hint; presses at t and t+2000 ms exit (2000
     * < 3000), while a second press at t+3500 ms only restarts the window.
     */
    long lastBackTime=0;
    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis()-lastBackTime<3000) {
            finish();
            AppApplication.exit();
        }
        else {
            lastBackTime = System.currentTimeMillis();
            Utils.showSnackbarMSG(fl_main, R.string.exit_hint,R.color.white,R.color.colorAccent);
        }
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);//最大优先级
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
        // A message carried in the launch intent is handed to the grab tab that initView has just
        // created.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(KEY_MESSAGE)) {
                String msg = bundle.getString(KEY_MESSAGE);
                //更新界面
                if (grabFragment != null) {
                    grabFragment.grabMessage(msg);
                }
            }
        }

    }
    @Override
    protected void onDestroy() {
        // The receiver goes with this screen; a recreated one registers its own.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    public class MessageReceiver extends BroadcastReceiver {  //广播接受
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                // Other actions are ignored, and any exception while forwarding is swallowed.
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String message = intent
                            .getStringExtra(KEY_MESSAGE);
                    intent.getStringExtra(KEY_EXTRAS);
                    if (grabFragment != null) {
                        grabFragment.grabMessage(message);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    //返回图片地址
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's RESULT_OK carries a photo path, which goes to the personal tab.
        if (resultCode==RESULT_OK && requestCode==PhotoPicker.REQUEST_CODE)
        {
            // The camera path extra is passed to the personal tab's setImg.
            personalFragment.setImg(data.getStringExtra(PhotoPicker.KEY_CAMEAR_PATH));  //返回拍照图片路径
            Log.e("img_path",data.getStringExtra(PhotoPicker.KEY_CAMEAR_PATH));
        }

    }
}
