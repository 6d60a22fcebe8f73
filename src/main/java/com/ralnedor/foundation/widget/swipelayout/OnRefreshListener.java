package com.ralnedor.foundation.widget.swipelayout;

/**
 * Callbacks of {@link SwipeToRefreshLayout}: a pull down past the header, a pull up past the footer.
 */
public interface OnRefreshListener {

    void onRefresh(SwipeToRefreshLayout layout);

    void onLoadMore(SwipeToRefreshLayout layout);
}
