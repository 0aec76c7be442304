/*
 * Hosts four order-status tabs, each backed by a child fragment shown inside fl_order. A tap on a
 * tab clears every tab's selected state and hides all children created so far. It then shows the
 * tapped tab's child, or creates and adds it under a fixed tag, all in one transaction. Children
 * are created on first use and kept afterwards, so switching tabs hides them instead of removing
 * them, and each one receives onHiddenChanged. View setup ends by simulating a tap on the first
 * tab, so that tab starts selected.
 */
package com.example.yidongfa.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.yidongfa.R;

public class OrderFragment extends Fragment implements View.OnClickListener {

    private LinearLayout ll_tabs;
    private RelativeLayout rl_tab1;
    private TextView tv_tab1;
    private RelativeLayout rl_tab2;
    private TextView tv_tab2;
    private RelativeLayout rl_tab3;
    private TextView tv_tab3;
    private RelativeLayout rl_tab4;
    private TextView tv_tab4;
    private FrameLayout fl_order;
    /**
     * Notice icon, visible only while the fourth tab is selected.
     */
    private ImageView iv_notice;

    /**
     * Each child is null until its tab is first chosen or it is found by tag after a restore. Null
     * means it must be created and added.
     */
    private RealFragment realFragment;
    private BookingFragment bookingFragment;
    private CompleteFragment completeFragment;
    private CancelFragment cancelFragment;
    private FragmentManager manager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        ll_tabs = view.findViewById(R.id.ll_tabs);
        rl_tab1 = view.findViewById(R.id.rl_tab1);
        tv_tab1 = view.findViewById(R.id.tv_tab1);
        rl_tab2 = view.findViewById(R.id.rl_tab2);
        tv_tab2 = view.findViewById(R.id.tv_tab2);
        rl_tab3 = view.findViewById(R.id.rl_tab3);
        tv_tab3 = view.findViewById(R.id.tv_tab3);
        rl_tab4 = view.findViewById(R.id.rl_tab4);
        tv_tab4 = view.findViewById(R.id.tv_tab4);
        fl_order = view.findViewById(R.id.fl_order);
        iv_notice = view.findViewById(R.id.iv_notice);

        rl_tab1.setOnClickListener(this);
        rl_tab2.setOnClickListener(this);
        rl_tab3.setOnClickListener(this);
        rl_tab4.setOnClickListener(this);

        // The children live in this fragment's own manager, so they go with it. Those restored with
        // it (after the activity is recreated) are found by their tags, so they are shown or hidden
        // and not added a second time.
        manager = getChildFragmentManager();
        // These tags must match the ones used when adding. Otherwise a restored child would not be
        // found and a second copy would be added.
        realFragment = (RealFragment) manager.findFragmentByTag("order_tab1");
        bookingFragment = (BookingFragment) manager.findFragmentByTag("order_tab2");
        completeFragment = (CompleteFragment) manager.findFragmentByTag("order_tab3");
        cancelFragment = (CancelFragment) manager.findFragmentByTag("order_tab4");

        // Runs onClick for the first tab, so its child is shown or created and its tab is marked
        // selected.
        rl_tab1.performClick();
    }

    /**
     * 初始化状态选择器
     */
    private void initSelector() {
        // Clears the container and text state of all four tabs, so only the pair that onClick then
        // sets stays selected.
        rl_tab1.setSelected(false);
        rl_tab2.setSelected(false);
        rl_tab3.setSelected(false);
        rl_tab4.setSelected(false);
        tv_tab1.setSelected(false);
        tv_tab2.setSelected(false);
        tv_tab3.setSelected(false);
        tv_tab4.setSelected(false);
    }

    /**
     * 初始化Fragment
     *
     * @param transaction: 当前事务
     */
    private void initFragment(FragmentTransaction transaction) {
        // Hides each child that exists. The tapped one is shown again in the same transaction, so
        // only it ends up visible.
        if (realFragment != null) {
            transaction.hide(realFragment);
        }

        if (bookingFragment != null) {
            transaction.hide(bookingFragment);
        }

        if (completeFragment != null) {
            transaction.hide(completeFragment);
        }

        if (cancelFragment != null) {
            transaction.hide(cancelFragment);
        }
    }

    @Override
    public void onClick(View v) {
        // Reassigns the same child manager already stored in initView.
        manager = getChildFragmentManager();
        initSelector();

        FragmentTransaction transaction = manager.beginTransaction();
        initFragment(transaction);

        switch (v.getId()) {
            case R.id.rl_tab1:
                rl_tab1.setSelected(true);
                tv_tab1.setSelected(true);

                // An existing child is only shown. A new one is added to fl_order under its tag,
                // so each tab has at most one instance.
                if (realFragment != null) {
                    transaction.show(realFragment);
                } else {
                    realFragment = new RealFragment();
                    transaction.add(R.id.fl_order, realFragment, "order_tab1");
                }
                iv_notice.setVisibility(View.GONE);

                break;
            case R.id.rl_tab2:
                rl_tab2.setSelected(true);
                tv_tab2.setSelected(true);

                if (bookingFragment != null) {
                    transaction.show(bookingFragment);
                } else {
                    bookingFragment = new BookingFragment();
                    transaction.add(R.id.fl_order, bookingFragment, "order_tab2");
                }
                iv_notice.setVisibility(View.GONE);

                break;
            case R.id.rl_tab3:
                rl_tab3.setSelected(true);
                tv_tab3.setSelected(true);

                if (completeFragment != null) {
                    transaction.show(completeFragment);
                } else {
                    completeFragment = new CompleteFragment();
                    transaction.add(R.id.fl_order, completeFragment, "order_tab3");
                }
                iv_notice.setVisibility(View.GONE);

                break;
            case R.id.rl_tab4:
                rl_tab4.setSelected(true);
                tv_tab4.setSelected(true);
                if (cancelFragment != null) {
                    transaction.show(cancelFragment);
                } else {
                    cancelFragment = new CancelFragment();
                    transaction.add(R.id.fl_order, cancelFragment, "order_tab4");
                }
                // Only this tab makes the notice icon visible. The other three hide it.
                iv_notice.setVisibility(View.VISIBLE);
                break;
        }
        // The hide, show and add calls above take effect together only when committed here.
        transaction.commit();
    }
}
