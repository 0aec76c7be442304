// Stand-in for SmartRefreshHeader 1.0 (com.scwang.smartrefresh.header.DeliveryHeader): a plain text
// line instead of the delivery animation.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * Only constructor: unlike the library's header, this one cannot be inflated from a layout file.
 */
public class DeliveryHeader extends TextView implements RefreshHeader {

    public DeliveryHeader(Context context) {
        super(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        setBackgroundColor(0xEEFFFFFF);
        setText("正在刷新…");
    }

    @Override
    public View getView() {
        return this;
    }
}
