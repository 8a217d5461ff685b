/*
 * Callback with one method for hiding the data-permission view.
 */
package com.rensaza.csdb.sjtg.sjnanan.utils;

public interface MySjqxglViewListener {

    void hideMySjqxglView();
}
