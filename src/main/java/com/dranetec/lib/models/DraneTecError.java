package com.dranetec.lib.models;

/**
 * Errors the SDK finds itself, before or instead of asking the server. Server errors carry the HTTP
 * status as their code.
 */
public class DraneTecError {

    public enum Type {
        INVALID_ACTION_ID(101, "Action id is null or empty"),
        INVALID_UNIQUE_ID(102, "Unique id is null or empty");

        private final int errorCode;
        private final String errorMessage;

        Type(int errorCode, String errorMessage) {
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
}
