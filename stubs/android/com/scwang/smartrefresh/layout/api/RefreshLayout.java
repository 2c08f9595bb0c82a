/*
 * Stand-in for the RefreshLayout interface of the SmartRefreshLayout library, which no registry
 * here serves: only the members this app calls.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout setNoMoreData(boolean noMoreData);
}
