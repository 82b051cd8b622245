package com.dranetec.lib.callbacks;

import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.SuccessResponse;

/**
 * Receives the outcome of one asynchronous SDK call: exactly one of the two methods is called.
 */
public abstract class DraneTecCallback {

    public abstract void onSuccess(SuccessResponse response);

    public abstract void onError(ErrorResponse errorResponse);
}
