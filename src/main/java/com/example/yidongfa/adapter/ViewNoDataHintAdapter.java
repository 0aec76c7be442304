/*
 * Serves as a ListView adapter that always has exactly one disabled row, inflated from
 * adapter_no_data_hint. An empty result therefore shows a hint instead of a blank list.
 */
package com.example.yidongfa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.yidongfa.R;

/**
 * 列表第一页为空时换上的适配器：只有一行“暂无数据”
 */
public class ViewNoDataHintAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;

    public ViewNoDataHintAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // There is always one row, whatever data the screen has.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 提示行不可点击
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated with the parent for its layout params but is not attached. A
            // recycled view is returned as it is, since the row holds no data.
            convertView = layoutInflater.inflate(R.layout.adapter_no_data_hint, parent, false);
        }
        return convertView;
    }
}
