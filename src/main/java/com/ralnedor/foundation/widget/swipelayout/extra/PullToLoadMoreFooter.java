package com.ralnedor.foundation.widget.swipelayout.extra;

/**
 * The footer of a SwipeToRefreshLayout: same states as the header, for loading the next page.
 */
public class PullToLoadMoreFooter extends PullToRefreshHeader {

    public PullToLoadMoreFooter() {
        super("上拉加载更多", "释放立即加载", "正在加载…");
    }
}
