/*
 * Describes a POST request for the DraneTec network client in the same shape as the PATCH variant:
 * a body of any type plus a retained flag, both read back through getters.
 */
package com.dranetec.lib.internal.common.network;

import android.content.Context;

import com.android.volley.Request;

// POST request handled by the DraneTec network client
public class DraneTecPostRequest<T> extends DraneTecNetworkRequest<T> {

    /**
     * Stored as given, with no serialization here; getRequestBody returns the same reference.
     */
    private final Object requestBody;
    private final boolean isRetained;

    public DraneTecPostRequest(String requestUrl, Context context, String TAG, DraneTecNetworkRequest.HTNetworkClient networkClient,
                                 Object requestBody, Class<T> responseType, HTNetworkResponse.Listener<T> listener,
                                 HTNetworkResponse.ErrorListener errorListener) {
        // Defaults isRetained to false; use the nine-argument constructor to set it.
        this(requestUrl, context, TAG, networkClient, requestBody, responseType, listener, errorListener, false);
    }

    public DraneTecPostRequest(String requestUrl, Context context, String TAG, DraneTecNetworkRequest.HTNetworkClient networkClient,
                                 Object requestBody, Class<T> responseType, HTNetworkResponse.Listener<T> listener,
                                 HTNetworkResponse.ErrorListener errorListener, boolean isRetained) {
        // Request.Method.POST fixes the verb for every instance, since the short constructor also
        // routes through here.
        super(requestUrl, context, Request.Method.POST, TAG, networkClient, responseType, listener, errorListener);
        this.requestBody = requestBody;
        this.isRetained = isRetained;
    }

    public Object getRequestBody() {
        return requestBody;
    }

    public boolean isRetained() {
        return isRetained;
    }

}
