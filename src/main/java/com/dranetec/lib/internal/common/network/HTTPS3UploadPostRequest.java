/*
 * A Volley POST that sends the given bytes to S3 as text/plain with the caller's header map, then
 * turns the JSON reply into the requested type with Gson. The constructor stores the body, the
 * headers and the authorization and host values, and stamps formattedDate once in Locale.US.
 * Volley reads getHeaders and getBody when sending. parseNetworkResponse then builds the result
 * that deliverResponse hands to the listener. The gzip helpers compress and inflate byte arrays
 * separately from getBody.
 */
package com.dranetec.lib.internal.common.network;

import android.content.Context;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dranetec.hyperlog.HyperLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/*This Class sends a POST upload request to s3 and parses the JSON response*/
class HTTPS3UploadPostRequest<T> extends Request<T> {

    private static final String TAG = "HTTPS3UploadPostRequest";
    private static final String ENCODING_GZIP = "gzip";
    private static final String HEADER_ENCODING = "Content-Encoding";
    private static final String HEADER_AUTHORIZATION = "Authorization";
    private final Response.Listener<T> mListener;
    private final Gson mGson;
    private final Class<T> mResponseType;
    private byte[] multiPartRequestBody;
    private final String boundary = "SDK -" + System.currentTimeMillis();
    /**
     * Locale.US keeps the day and month names in English whatever the device locale is.
     */
    SimpleDateFormat df = new SimpleDateFormat("EEE', 'dd' 'MMM' 'yyyy' 'HH:mm:ss' 'Z", Locale.US);
    private Context context;

    /**
     * getCompressed sets this to true after a successful gzip and to false after a failure, and
     * getRequestBody reads it right after that call to choose which bytes to return.
     */
    private boolean mGzipEnabled = false;
    String oauth;
    String host;
    private final Map<String, String> additionalHeaders;
    private String filename;
    String formattedDate;
    HTTPS3UploadPostRequest(
            String url,
            Map<String, String> additionalHeaders,
            byte[] requestBody,
            String filename,
            String oauthhead,
            String s3Host,
            Context context,
            Class<T> responseType,
            Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.context = context;
        this.multiPartRequestBody = requestBody;
        this.filename = filename;
        this.mResponseType = responseType;
        this.mListener = listener;
        this.mGson = HTGson.gson();
        this.oauth = oauthhead;
        this.host = s3Host;
        this.additionalHeaders = additionalHeaders;
        // The date is formatted once here, so it reflects when the request was built, not when it
        // is sent.
        this.formattedDate = df.format(new Date());

    }



    private byte[] getCompressed(byte[] dataToBeCompressed) {
        if(null!=dataToBeCompressed) {
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(dataToBeCompressed.length);
                // 32 is the stream's buffer size in bytes; it changes how often data is flushed,
                // not the compressed format.
                GZIPOutputStream gzipOutputWriter = new GZIPOutputStream(byteArrayOutputStream, 32);
                gzipOutputWriter.write(dataToBeCompressed);
                // close finishes the deflater and writes the gzip trailer; reading the array
                // before this would give incomplete gzip data.
                gzipOutputWriter.close();
                byte[] compressedData = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                mGzipEnabled = true;
                return compressedData;
            } catch (Exception ex) {
                HyperLog.e(TAG, "Exception occurred while getCompressed: " + ex);

                mGzipEnabled = false;
                return null;
            } catch (OutOfMemoryError e) {
                HyperLog.e(TAG, "OutOfMemory Error occurred while getCompressed: " + e);

                mGzipEnabled = false;
                return null;
            }
        }else{
            // A null input returns null without touching mGzipEnabled, which keeps whatever value
            // an earlier call left.
            return null;
        }
    }

    private byte[] getRequestBody(byte[] dataToBeCompressed) {
        byte[] requestBody = getCompressed(dataToBeCompressed);

        // When compression fails, the method falls back to the uncompressed bytes, and the log
        // line reports their size under the same label.
        if (mGzipEnabled) {
            HyperLog.i(TAG, "Compressed FileSize: " + requestBody.length + " Bytes");
            return requestBody;
        } else {
            try {
                HyperLog.i(TAG, "Compressed FileSize: " + dataToBeCompressed.length + " Bytes");
                return dataToBeCompressed;
            } catch (Exception ex) {
                HyperLog.e(TAG, "Exception occurred while getRequestBody: " + ex);
                return null;
            }
        }
    }

    @Override
    public String getBodyContentType() {
        return "text/plain";
    }

    /**
     * Returns the constructor's bytes unchanged and without gzip; no Content-Encoding header is
     * added in this class.
     */
    @Override
    public byte[] getBody() {
        return multiPartRequestBody;
    }

    /**
     * Inflates gzip bytes in 32-byte chunks, then decodes them as UTF-8 at once so that a character
     * split across chunks stays whole. Returns null on any failure, including input that is not gzip.
     */
    public static String getDecompressed(byte[] compressedData) {
        try {
            // Decompress the bytes
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(compressedData);
            GZIPInputStream gzipInputReader = new GZIPInputStream(byteArrayInputStream, 32);

            ByteArrayOutputStream decompressed = new ByteArrayOutputStream();

            byte[] buffer = new byte[32];
            int len;
            while ((len = gzipInputReader.read(buffer)) != -1) {
                decompressed.write(buffer, 0, len);
            }

            gzipInputReader.close();
            byteArrayInputStream.close();

            return decompressed.toString("UTF-8");
        } catch (Exception ex) {
            HyperLog.e(TAG, "Exception occurred while getDecompressed: " + ex);
            return null;
        }
    }



    /**
     * The headers come only from the map given at construction; the oauth and host fields are not
     * merged into it here.
     */
    @Override
    public Map<String, String> getHeaders() {

        return  additionalHeaders;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError networkError) {
        // Both branches defer to the default handling, so errors with or without a response come
        // back unchanged.
        if (networkError != null && networkError.networkResponse != null) {
            return super.parseNetworkError(networkError);
        }
        return super.parseNetworkError(networkError);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        try {
            // The charset comes from the Content-Type header; Volley's parseCharset falls back to
            // ISO-8859-1 when none is given.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            return Response.success(mGson.fromJson(json, mResponseType), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Each parse failure becomes a ParseError carrying the original stack trace, and it
            // goes to the error listener instead of the success listener.
            ParseError volleyError = new ParseError(response);
            volleyError.setStackTrace(e.getStackTrace());
            return Response.error(volleyError);
        } catch (JsonSyntaxException e) {
            ParseError volleyError = new ParseError(response);
            volleyError.setStackTrace(e.getStackTrace());
            return Response.error(volleyError);
        }

    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this only after parseNetworkResponse succeeds; the listener receives the
        // object Gson built.
        HyperLog.i(TAG, "deliverResponse: ");
        mListener.onResponse(response);
    }
}
