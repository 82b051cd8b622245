/*
 * Sends a JSON body with Volley's PATCH method, gzip-compressing it when compression succeeds and
 * sending plain UTF-8 bytes when it fails. The body is built once in the constructor, and
 * getCompressed sets mGzipEnabled on the way, which getHeaders later reads to decide whether to
 * add the Content-Encoding header. Headers combine an authorization token, device and app
 * identifiers, device time, timezone and battery data, with caller-supplied headers written last.
 * Responses are decoded with the charset named in the response headers and parsed by Gson into the
 * requested class, and delivery goes through a weakly held listener.
 */
package com.dranetec.lib.internal.common.network;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.BuildConfig;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

class HTTPPatchRequest<T> extends JsonRequest<T> {
    private final static String TAG = "HTTPPatchRequest";

    private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String HEADER_ENCODING = "Content-Encoding";
    private static final String ENCODING_GZIP = "gzip";
    private static final String HEADER_METHOD_OVERRIDE = "X-HTTP-Method-Override";
    private static final String HEADER_METHOD_OVERRIDE_VALUE = "PATCH";

    private final Gson mGson;
    /**
     * Set only by getCompressed during construction; it stays false when the request data is null,
     * because that path returns before touching it.
     */
    private boolean mGzipEnabled = false;
    @NonNull
    private final Class<T> mResponseType;
    @NonNull
    private final WeakReference<Response.Listener<T>> mListener;
    @Nullable
    private final HashMap<String, String> additionalHeaders;

    private String mToken;
    private byte[] requestBody;

    private Context context;
    private String packageName;

    /**
     * Constructor
     *
     * @param url           Web service url
     * @param requestData   raw string data to be send in a PATCH request as request body
     * @param context       Application context. Used for getting device headers
     * @param responseType  Type of response class expected after parsing JSOn
     * @param listener      Response listener
     * @param errorListener Error listener
     */
    HTTPPatchRequest(@NonNull String url, String requestData, @NonNull Context context,
                     @NonNull Class<T> responseType,
                     @NonNull Response.Listener<T> listener, @Nullable Response.ErrorListener errorListener) {
        super(Method.PATCH, url, requestData, listener, errorListener);
        this.context = context;
        // Runs before mGzipEnabled is read anywhere else, so getHeaders sees the flag that matches
        // the bytes stored here; getBody returns these bytes instead of the raw string handed to
        // super.
        this.requestBody = getRequestBody(requestData);

        mResponseType = responseType;
        mListener = new WeakReference<Response.Listener<T>>(listener);
        mGson = HTGson.gson();
        this.additionalHeaders = null;
        // Read once per request; a null key still produces an Authorization value of "Token " with
        // nothing after it.
        mToken = DraneTec.getPublishableKey(context);
        this.packageName = context.getPackageName();
    }

    /**
     * Constructor
     *
     * @param url           Web service url
     * @param requestHeader additional headers to be appended to default headers
     * @param requestData   raw string data to be send in a PATCH request as request body
     * @param context       Application context. Used for getting device headers
     * @param responseType  Type of response class expected after parsing JSOn
     * @param listener      Response listener
     * @param errorListener Error listener
     */
    HTTPPatchRequest(@NonNull String url, @Nullable HashMap<String, String> requestHeader,
                     String requestData, @NonNull Context context, @NonNull Class<T> responseType,
                     @NonNull Response.Listener<T> listener, @Nullable Response.ErrorListener errorListener) {
        super(Method.PATCH, url, requestData, listener, errorListener);
        this.context = context;
        this.requestBody = getRequestBody(requestData);
        mResponseType = responseType;
        mListener = new WeakReference<Response.Listener<T>>(listener);
        mGson = HTGson.gson();
        this.additionalHeaders = requestHeader;
        mToken = DraneTec.getPublishableKey(context);
        this.packageName = context.getPackageName();
    }

    /**
     * Encodes the string as UTF-8 and gzips it, returning the compressed bytes and setting the
     * flag to true. Any exception or OutOfMemoryError clears the flag and yields null, so the
     * caller falls back to uncompressed bytes. The stream's initial capacity of data.length() is
     * only a starting size and grows as needed.
     */
    private byte[] getCompressed(String data) {
        byte[] output = null;
        if (data != null) {
            ByteArrayOutputStream bos = null;
            GZIPOutputStream gzip = null;
            try {
                bos = new ByteArrayOutputStream(data.length());
                // 32 is the size of the deflater's output buffer in bytes.
                gzip = new GZIPOutputStream(bos, 32);
                gzip.write(data.getBytes("UTF-8"));
                gzip.close();
                output = bos.toByteArray();
                bos.close();
                mGzipEnabled = true;
                return output;
            } catch (Exception e) {
                HyperLog.e(TAG, "Exception occurred while getCompressed: " + e);
                mGzipEnabled = false;
                return null;
            } catch (OutOfMemoryError t) {
                HyperLog.e(TAG, "OutOfMemory Error occurred while getCompressed: " + t);
                mGzipEnabled = false;
                return null;
            }
        } else {
            return output;
        }
    }

    /**
     * Example: for "{\"a\":1}", compression succeeds and the gzip bytes are returned with the flag
     * true. If compression fails, the same string goes out as plain UTF-8 bytes. A null string
     * gives a null body.
     */
    private byte[] getRequestBody(String requestData) {
        byte[] compressed = getCompressed(requestData);
        if (mGzipEnabled) {
            return compressed;
        } else {
            try {
                return requestData == null ? null : requestData.getBytes("utf-8");
            } catch (Exception e) {
                HyperLog.e(TAG, "Exception occurred while getRequestBody: " + e);
                return null;
            }
        }
    }

    @Override
    public byte[] getBody() {
        return requestBody;
    }

    /**
     * Reverses getCompressed by reading the gzip stream in 32-byte chunks and decoding all of the
     * collected bytes as UTF-8. Any exception, such as input without a gzip header or a null
     * array, is logged and turns into a null result.
     */
    public static String getDecompressed(final byte[] compressed) {
        try {
            final int BUFFER_SIZE = 32;
            ByteArrayInputStream bis = new ByteArrayInputStream(compressed);
            GZIPInputStream gis = new GZIPInputStream(bis, BUFFER_SIZE);
            // Collect all bytes first so multi-byte characters are not split across reads
            ByteArrayOutputStream decompressed = new ByteArrayOutputStream();
            byte[] data = new byte[BUFFER_SIZE];
            int bytesRead;
            while ((bytesRead = gis.read(data)) != -1) {
                decompressed.write(data, 0, bytesRead);
            }
            gis.close();
            bis.close();
            return new String(decompressed.toByteArray(), "UTF-8");
        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while getDecompressed: " + e);
            return null;
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        // A fresh map is built on every call, and later puts replace earlier ones that share a
        // key, so the order of the steps below decides precedence.
        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_AUTHORIZATION,
            "Token " + ((mToken != null) ? mToken : ""));

        headers.put("User-Agent", "DraneTec " + DraneTec.getSDKPlatform() + " " + BuildConfig.SDK_VERSION_NAME
            + " (Android " + Build.VERSION.RELEASE + ")");
        headers.put("Device-Time", DateTimeUtility.getCurrentTime());
        headers.put("Device-ID", Utils.getDeviceId(context));
        headers.put("App-ID", this.packageName);
        headers.put("timezone", TimeZone.getDefault().getID());
        // Battery entries are added after the fixed headers, so any key they share with those
        // headers replaces it.
        headers.putAll(Utils.getBatteryHeader(context));

        // Added only when the stored body really is gzip data, so the server is told to inflate
        // only compressed bytes.
        if (mGzipEnabled) {
            headers.put(HEADER_ENCODING, ENCODING_GZIP);
        }
        // Add additional headers to request header
        if (additionalHeaders != null) {
            // Caller headers go in last and therefore override any default above, including
            // Authorization and Content-Encoding.
            for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
                headers.put(header.getKey(), header.getValue());
            }
        }
        return headers;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        if (volleyError == null || volleyError.networkResponse == null) {
            // response body is empty. Pass error back to caller.
            return super.parseNetworkError(volleyError);
        }
        // A response that carries a network response is also handed to the default Volley handling
        // without change.
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset name comes from response.headers; an unknown name or malformed JSON is
            // turned into an error result built from the raw response rather than thrown.
            String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(
                // Parse JSON string into T class using GSON
                mGson.fromJson(responseString, mResponseType),
                HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Wraps the response so the error listener can still read its status code and body,
            // and copies the cause's stack trace for logging.
            ParseError volleyError = new ParseError(response);
            volleyError.setStackTrace(e.getStackTrace());
            return Response.error(volleyError);
        } catch (JsonSyntaxException e) {
            // Malformed JSON, or JSON that does not match mResponseType, ends up here as the same
            // kind of ParseError.
            ParseError volleyError = new ParseError(response);
            volleyError.setStackTrace(e.getStackTrace());
            return Response.error(volleyError);
        }

    }

    @Override
    protected void deliverResponse(T response) {
        // The reference is read twice, so delivery is skipped once the listener has been
        // collected.
        if (mListener.get() != null) {
            mListener.get().onResponse(response);
        }
    }

    @Override
    public String getBodyContentType() {
        // Declares UTF-8, which matches the encoding applied to the body before any gzip step.
        return "application/json; charset=utf-8";
    }
}
