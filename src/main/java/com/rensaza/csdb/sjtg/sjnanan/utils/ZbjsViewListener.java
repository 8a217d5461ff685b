/*
 * Callback used by ZbjsView to ask its host context to hide it.
 */
package com.rensaza.csdb.sjtg.sjnanan.utils;

public interface ZbjsViewListener {

    // 隐藏指标解释视图
    void hideZbjsView();
}
