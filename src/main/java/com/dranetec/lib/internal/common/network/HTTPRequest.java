package com.dranetec.lib.internal.common.network;

import android.content.Context;

import com.android.volley.Response;

/**
 * A GET or POST to the DraneTec API: HTTPPatchRequest's headers, body and parsing under another
 * method.
 */
class HTTPRequest<T> extends HTTPPatchRequest<T> {
    private final int method;

    HTTPRequest(int method, String url, String requestData, Context context, Class<T> responseType,
                Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, requestData, context, responseType, listener, errorListener);
        this.method = method;
    }

    @Override
    public int getMethod() {
        return method;
    }
}
