// Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh.layout.api.RefreshHeader).
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    /** The view shown at the top while refreshing. */
    View getView();
}
