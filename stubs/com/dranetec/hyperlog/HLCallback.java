package com.dranetec.hyperlog;

import com.dranetec.hyperlog.error.HLErrorResponse;

/**
 * Stand-in for HyperLog's push callback (not served by a registry): told once when a push ends.
 */
public abstract class HLCallback {

    public abstract void onSuccess(Object data);

    public abstract void onError(HLErrorResponse errorResponse);
}
