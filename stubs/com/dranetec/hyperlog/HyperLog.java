/*
 * Each logging call writes to logcat and, from the set level up, adds a timestamped line to a
 * static list; pushLogs takes everything in that list for one request, and restore puts it back
 * when the push fails. The list lives only in memory, so pending logs are lost when the process
 * ends. The real HyperLog keeps them in a database until they are pushed. This stub has no
 * initialize call, so nothing has to run before logging or pushing.
 */
package com.dranetec.hyperlog;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.dranetec.hyperlog.error.HLErrorResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for HyperLog, a device-logging library not served by a registry. It writes each log to
 * logcat, keeps those at or above the set level in memory, counts them in batches, and pushes them
 * as text lines to the set URL with the given headers (through Volley), dropping what arrived.
 */
public class HyperLog {
    private static final int LOGS_PER_BATCH = 5000;
    private static final List<String> logs = new ArrayList<>();
    private static int logLevel = Log.WARN;
    private static String url;
    private static RequestQueue queue;
    private static Context queueContext;

    /**
     * A level of android.util.Log: logs below it go to logcat only.
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setURL(String pushUrl) {
        url = pushUrl;
    }

    public static void i(String tag, String message) {
        log(Log.INFO, tag, message);
    }

    public static void w(String tag, String message) {
        log(Log.WARN, tag, message);
    }

    public static void e(String tag, String message) {
        log(Log.ERROR, tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        log(Log.ERROR, tag, message + " " + throwable);
    }

    public static void exception(String tag, Throwable throwable) {
        log(Log.ERROR, tag, String.valueOf(throwable));
    }

    public static void exception(String tag, String message, Throwable throwable) {
        e(tag, message, throwable);
    }

    private static synchronized void log(int level, String tag, String message) {
        Log.println(level, tag, String.valueOf(message));
        if (level >= logLevel) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            logs.add(format.format(new Date()) + " | " + "VDIWEA".charAt(Math.max(0, level - 2)) + " | " + tag + " : " + message);
        }
    }

    public static synchronized boolean hasPendingDeviceLogs() {
        return !logs.isEmpty();
    }

    public static synchronized int getDeviceLogBatchCount() {
        return (logs.size() + LOGS_PER_BATCH - 1) / LOGS_PER_BATCH;
    }

    /**
     * Sends the pending logs in one POST, gzipped when asked; they wait again when it fails. The
     * callback hears the answer, or the status and message of the failure.
     */
    public static void pushLogs(Context context, final HashMap<String, String> headers, boolean compress,
                                final HLCallback callback) {
        final List<String> batch;
        synchronized (HyperLog.class) {
            batch = new ArrayList<>(logs);
            logs.clear();
        }
        if (url == null || batch.isEmpty()) {
            restore(batch);
            callback.onError(new HLErrorResponse(-1, url == null ? "No URL set" : "No pending logs"));
            return;
        }
        String text = String.join("\n", batch);
        final Map<String, String> requestHeaders = new HashMap<>(headers);
        final byte[] body = compress ? gzip(text) : text.getBytes(StandardCharsets.UTF_8);
        if (compress) {
            requestHeaders.put("Content-Encoding", "gzip");
        }
        StringRequest request = new StringRequest(StringRequest.Method.POST, url,
                response -> callback.onSuccess(response),
                error -> {
                    restore(batch);
                    NetworkResponse response = error.networkResponse;
                    callback.onError(new HLErrorResponse(response == null ? -1 : response.statusCode,
                            response == null ? String.valueOf(error) : new String(response.data, StandardCharsets.UTF_8)));
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return requestHeaders;
            }

            @Override
            public byte[] getBody() {
                return body;
            }

            @Override
            public String getBodyContentType() {
                return "text/plain; charset=utf-8";
            }
        };
        request.setShouldCache(false);
        queue(context).add(request);
    }

    /**
     * Puts logs that were not delivered back before the newer ones.
     */
    private static synchronized void restore(List<String> batch) {
        logs.addAll(0, batch);
    }

    private static byte[] gzip(String text) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(text.getBytes(StandardCharsets.UTF_8));
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized RequestQueue queue(Context context) {
        Context application = context.getApplicationContext();
        if (queue == null || queueContext != application) {
            if (queue != null) {
                queue.stop();
            }
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
            queueContext = application;
        }
        return queue;
    }
}
