package com.dranetec.lib.internal.common.network;

import android.content.Context;

/**
 * A request to the DraneTec API, described for the client that runs it: the URL, the method
 * (Volley's codes: 0 GET, 1 POST, 7 PATCH, 8 multi part post, 9 s3 upload post), the type to parse
 * the answer into and who hears the outcome.
 */
public abstract class DraneTecNetworkRequest<T> {

    /**
     * The client that runs a request.
     */
    public enum HTNetworkClient {
        HT_NETWORK_CLIENT_HTTP
    }

    private final String url;
    private final Context context;
    private final int method;
    private final String tag;
    private final Class<T> responseType;
    private final HTNetworkResponse.Listener<T> listener;
    private final HTNetworkResponse.ErrorListener errorListener;

    DraneTecNetworkRequest(String url, Context context, int method, String tag, HTNetworkClient networkClient,
                           Class<T> responseType, HTNetworkResponse.Listener<T> listener,
                           HTNetworkResponse.ErrorListener errorListener) {
        this.url = url;
        this.context = context;
        this.method = method;
        this.tag = tag;
        this.responseType = responseType;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public String getUrl() {
        return url;
    }

    public Context getContext() {
        return context;
    }

    public int getMethod() {
        return method;
    }

    public String getTag() {
        return tag;
    }

    public Class<T> getResponseType() {
        return responseType;
    }

    public HTNetworkResponse.Listener<T> getListener() {
        return listener;
    }

    public HTNetworkResponse.ErrorListener getErrorListener() {
        return errorListener;
    }
}
