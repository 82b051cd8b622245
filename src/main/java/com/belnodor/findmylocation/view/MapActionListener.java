/*
 * Callbacks a map view's host implements for refresh, clear and address-change events.
 */
package com.belnodor.findmylocation.view;

public interface MapActionListener {
    public void onRefresh();
    public void onClear();
    public void onAddressChanged(String address);
}
