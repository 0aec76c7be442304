// Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh.layout.api.RefreshFooter).
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshFooter {
    /** The view shown at the bottom while loading more. */
    View getView();

    /** How the view comes in: Scale grows it, Translate shows it as it is. */
    SpinnerStyle getSpinnerStyle();
}
