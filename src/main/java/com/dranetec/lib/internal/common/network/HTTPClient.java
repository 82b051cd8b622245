package com.dranetec.lib.internal.common.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.models.DraneTecError;
import com.dranetec.lib.models.ErrorResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * Runs DraneTec network requests through one Volley queue: PATCH as HTTPPatchRequest, GET and POST
 * as HTTPRequest. Outcomes arrive on the main thread.
 */
public class HTTPClient {
    private final RequestQueue queue;

    public HTTPClient() {
        // Volley.newRequestQueue would do the same, but also names Apache's HTTP client, which
        // current Android (and a JVM host) no longer has
        this.queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        this.queue.start();
    }

    public <T> void execute(final DraneTecNetworkRequest<T> request) {
        Object body = request instanceof DraneTecPostRequest ? ((DraneTecPostRequest<T>) request).getRequestBody()
                : request instanceof DraneTecPatchRequest ? ((DraneTecPatchRequest<T>) request).getRequestBody() : null;
        String json = body == null ? null : HTGson.gson().toJson(body);
        Response.Listener<T> listener = new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                request.getListener().onResponse(response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorResponse errorResponse = getErrorResponse(error);
                HyperLog.e(request.getTag(), request.getUrl() + " failed: " + errorResponse);
                request.getErrorListener().onErrorResponse(errorResponse);
            }
        };
        Request<T> volleyRequest = request.getMethod() == Request.Method.PATCH
                ? new HTTPPatchRequest<>(request.getUrl(), json, request.getContext(), request.getResponseType(), listener, errorListener)
                : new HTTPRequest<>(request.getMethod(), request.getUrl(), json, request.getContext(), request.getResponseType(), listener, errorListener);
        volleyRequest.setShouldCache(false);
        queue.add(volleyRequest);
    }

    /**
     * A server answer gives its status and its "detail" (or its whole text); no answer gives
     * NETWORK_ERROR.
     */
    static ErrorResponse getErrorResponse(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response == null) {
            return new ErrorResponse(DraneTecError.Type.NETWORK_ERROR);
        }
        String text = response.data == null ? "" : new String(response.data, StandardCharsets.UTF_8);
        try {
            JsonElement detail = JsonParser.parseString(text).getAsJsonObject().get("detail");
            if (detail != null) {
                text = detail.getAsString();
            }
        } catch (RuntimeException notJson) {
            // the whole text is the message
        }
        return new ErrorResponse(response.statusCode, text);
    }

    public void stop() {
        queue.stop();
    }
}
