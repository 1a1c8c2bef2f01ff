// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): only the members this app calls.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Called when the list child has been scrolled to its last item. */
public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
