/*
 * Holds what an S3 text upload needs for a network client to read back through getters: a string
 * body, a file name, an authorization string, a host value and a map of extra headers. The single
 * constructor passes method code 9 to the superclass and stores each argument unchanged.
 */
package com.dranetec.lib.internal.common.network;

import android.content.Context;

import java.util.Map;

/*This Class describes a text body upload request to s3 with its own headers*/
public class DraneTecS3UploadPostRequest<T> extends DraneTecNetworkRequest<T> {


    private final Object requestBody;
    private final String oauth;
    /**
     * Set from the hostSign constructor argument, not taken from the request URL.
     */
    private final String host;
    /**
     * Holds the caller's localHeader map by reference, so later changes to that map show through
     * getAdditionalHeaders.
     */
    private final Map<String, String> additionalHeaders;
    private final String filename;

    public DraneTecS3UploadPostRequest(String requestUrl, Context context, String TAG, Map<String, String> localHeader, HTNetworkClient networkClient,
                                         String requestBody, String filename, String oauth, String hostSign, Class<T> responseType, HTNetworkResponse.Listener<T> listener,
                                         HTNetworkResponse.ErrorListener errorListener) {
        // 9 = s3 upload post
        super(requestUrl, context, 9, TAG, networkClient, responseType, listener, errorListener);
        this.requestBody = requestBody;
        this.filename = filename;
        this.oauth = oauth;
        this.host = hostSign;
        this.additionalHeaders = localHeader;
    }


    public Object getRequestBody() {
        return requestBody;
    }

    public String getFilename() {
        return filename;
    }

    public String getOauth() {
        return oauth;
    }

    public String getHost() {
        return host;
    }

    public Map<String, String> getAdditionalHeaders() {

        return additionalHeaders;
    }

}
