/*
 * Holds what a multi-part POST needs, a byte array body and a file name plus a retained flag, for
 * a network client to read back through getters. Both constructors pass the same method code 8 to
 * the superclass. The shorter one sets the flag to false.
 */
package com.dranetec.lib.internal.common.network;

import android.content.Context;

/*This Class describes a multi part post request carrying a byte body and a file name*/
public class DraneTecMultiPartPostRequest<T> extends DraneTecNetworkRequest<T> {

    /**
     * Declared as Object although every constructor stores a byte array, so readers of
     * getRequestBody must cast it back to byte[].
     */
    private final Object requestBody;
    private final boolean isRetained;
    private final String filename;

    public DraneTecMultiPartPostRequest(String requestUrl, Context context, String TAG, DraneTecNetworkRequest.HTNetworkClient networkClient,
                       byte[] requestBody, String filename, Class<T> responseType, HTNetworkResponse.Listener<T> listener,
                       HTNetworkResponse.ErrorListener errorListener, boolean isRetained) {
        // 8 = multi part post
        super(requestUrl, context, 8, TAG, networkClient, responseType, listener, errorListener);
        this.requestBody = requestBody;
        this.isRetained = isRetained;
        this.filename = filename;
    }

    /**
     * This constructor repeats the longer constructor's assignments instead of delegating to it,
     * so a new field must be set in both.
     */
    public DraneTecMultiPartPostRequest(String requestUrl, Context context, String TAG, DraneTecNetworkRequest.HTNetworkClient networkClient,
                       byte[] requestBody, String filename, Class<T> responseType, HTNetworkResponse.Listener<T> listener,
                       HTNetworkResponse.ErrorListener errorListener) {
        super(requestUrl, context,  8, TAG, networkClient, responseType, listener, errorListener);
        this.requestBody = requestBody;
        this.isRetained = false;
        this.filename=filename;
    }

    public Object getRequestBody() {
        return requestBody;
    }

    public boolean isRetained() {
        return isRetained;
    }

    public String getFilename() {
        return filename;
    }
}
