/*
 * Callback pair for the data-permission back action and the header back action.
 */
package com.rensaza.csdb.sjtg.sjnanan.utils;

public interface SjqxglHeadListener {
    void onSjqxglBack();
    void onHeadBack();
}
