package com.dranetec.lib.tracking.MapProvider;

import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.internal.consumer.models.KeyPair;
import com.dranetec.lib.tracking.model.MarkerModel;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * What the map fragment asks of its bottom view.
 */
public interface BaseMapTrackingView {

    void refreshViews();

    void setMapAdapter(DraneTecMapAdapter draneTecMapAdapter);

    void setMapCallback(MapFragmentCallback mapCallback);

    void onMarkerClick(KeyPair keyPair, Marker marker);

    void onMarkerInfoWindowClick(KeyPair keyPair);

    /**
     * The info window to show for a marker, or null for none.
     */
    MarkerModel getInfoWindowModel(KeyPair markerKey);

    void onCameraIdle(LatLng target);

    boolean isViewAttached();

    void detachView();
}
