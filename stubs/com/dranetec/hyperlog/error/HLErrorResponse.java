package com.dranetec.hyperlog.error;

/**
 * Stand-in for HyperLog's push error (not served by a registry): the HTTP status, or -1 when no
 * answer came, and a message.
 */
public class HLErrorResponse {
    private final int errorCode;
    private final String errorMessage;

    public HLErrorResponse(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
