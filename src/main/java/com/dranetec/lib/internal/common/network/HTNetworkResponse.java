package com.dranetec.lib.internal.common.network;

import com.dranetec.lib.models.ErrorResponse;

/**
 * The two outcomes of a DraneTec network request, told on the main thread.
 */
public class HTNetworkResponse {

    public interface Listener<T> {
        void onResponse(T response);
    }

    /**
     * A server answer outside 2xx comes with its status and message, no answer at all as
     * DraneTecError.Type.NETWORK_ERROR.
     */
    public interface ErrorListener {
        void onErrorResponse(ErrorResponse error);
    }
}
