package com.rensaza.csdb.sjtg.sjnanan.utils;

/**
 * 报告期点击
 */
public interface OnBgqItemClickListener {

    /**
     * 报告期项点击
     * @param index
     */
    void onBgqItemClick(int index);

    /**
     * 报告期关闭按钮点击
     */
    void onCloseClick();
}
