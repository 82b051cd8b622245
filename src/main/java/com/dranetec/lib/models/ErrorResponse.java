package com.dranetec.lib.models;

/**
 * A failed call: an SDK error type, or the code and message a server or library gave.
 */
public class ErrorResponse {
    private final int errorCode;
    private final String errorMessage;
    private final DraneTecError.Type errorType;

    public ErrorResponse(DraneTecError.Type errorType) {
        this.errorCode = errorType.getErrorCode();
        this.errorMessage = errorType.getErrorMessage();
        this.errorType = errorType;
    }

    public ErrorResponse(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorType = null;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Null for errors that came from a server or a library.
     */
    public DraneTecError.Type getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return "ErrorResponse{" +
                "errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                ", errorType=" + errorType +
                '}';
    }
}
