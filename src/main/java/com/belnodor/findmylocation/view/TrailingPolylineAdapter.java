/*
 * Map adapter whose only change from its base is turning on the trailing polyline.
 */
package com.belnodor.findmylocation.view;

import android.content.Context;

import com.dranetec.lib.DraneTecMapAdapter;

class TrailingPolylineAdapter extends DraneTecMapAdapter {
    public TrailingPolylineAdapter(Context context) {
        super(context);
    }

    @Override
    public boolean showTrailingPolyline() {
        return true;
    }
}
