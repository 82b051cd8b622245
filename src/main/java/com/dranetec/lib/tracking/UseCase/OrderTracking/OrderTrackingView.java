package com.dranetec.lib.tracking.UseCase.OrderTracking;

import com.dranetec.lib.tracking.basemvp.BaseView;

/**
 * The bottom panel of order tracking (use case 0).
 */
public class OrderTrackingView extends BaseView {

    public static OrderTrackingView getInstance() {
        OrderTrackingView view = new OrderTrackingView();
        view.setType(0);
        return view;
    }
}
