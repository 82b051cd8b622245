package com.dranetec.lib.tracking.UseCase.Transport;

import com.dranetec.lib.tracking.basemvp.BaseView;

/**
 * The bottom panel of transport tracking (use case 1).
 */
public class TransportTrackingView extends BaseView {

    public static TransportTrackingView getInstance() {
        TransportTrackingView view = new TransportTrackingView();
        view.setType(1);
        return view;
    }
}
