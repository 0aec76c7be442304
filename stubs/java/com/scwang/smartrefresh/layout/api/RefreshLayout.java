// Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh.layout.api.RefreshLayout), which no registry serves.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    /** Ends the running pull-down refresh after the given milliseconds. */
    RefreshLayout finishRefresh(int delayed);

    /** Ends the running load-more after the given milliseconds. */
    RefreshLayout finishLoadmore(int delayed);
}
