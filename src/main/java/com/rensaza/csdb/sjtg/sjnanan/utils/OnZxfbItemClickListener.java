/*
 * Callback reporting the index of a clicked item.
 */
package com.rensaza.csdb.sjtg.sjnanan.utils;

public interface OnZxfbItemClickListener {

    void onZxfbItemClick(int index);
}
