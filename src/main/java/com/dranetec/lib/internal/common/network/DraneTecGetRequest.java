/*
 * Describes a GET request for the DraneTec network client that can carry an optional user ID,
 * which callers read back through getLastWillUserID. The shorter constructor delegates to the
 * longer one, so every instance reaches the superclass with Request.Method.GET.
 */
package com.dranetec.lib.internal.common.network;

import android.content.Context;

import com.android.volley.Request;

// GET request handled by the DraneTec network client
public class DraneTecGetRequest<T> extends DraneTecNetworkRequest<T> {

    /*
    Defines the extra property for this GET request
     */
    private final String lastWillUserID;

    public DraneTecGetRequest(String requestUrl, Context context, String TAG, DraneTecNetworkRequest.HTNetworkClient networkClient,
                                 Class<T> responseType, HTNetworkResponse.Listener<T> listener,
                                 HTNetworkResponse.ErrorListener errorListener) {
        // Passing null leaves lastWillUserID empty, so getLastWillUserID returns null for requests
        // built with this constructor.
        this(requestUrl, context, TAG, networkClient, responseType, listener, errorListener, null);
    }

    public DraneTecGetRequest(String requestUrl, Context context, String TAG, DraneTecNetworkRequest.HTNetworkClient networkClient,
                                 Class<T> responseType, HTNetworkResponse.Listener<T> listener,
                                 HTNetworkResponse.ErrorListener errorListener, String lastWillUserID) {
        super(requestUrl, context, Request.Method.GET, TAG, networkClient, responseType, listener, errorListener);
        this.lastWillUserID = lastWillUserID;
    }



    public String getLastWillUserID() {
        return lastWillUserID;
    }
}
