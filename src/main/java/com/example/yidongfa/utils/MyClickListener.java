package com.example.yidongfa.utils;

import android.view.View;

/**
 * Click listener for adapter rows: the row index is the clicked view's tag.
 */
public abstract class MyClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        myOnClick((Integer) v.getTag(), v);
    }

    public abstract void myOnClick(int position, View v);
}
