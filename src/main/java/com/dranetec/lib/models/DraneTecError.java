package com.dranetec.lib.models;

/**
 * Errors the SDK finds itself, before or instead of asking the server. Server errors carry the HTTP
 * status as their code.
 */
public class DraneTecError {

    public enum Type {
        INVALID_ACTION_ID(101, "Action id is null or empty"),
        INVALID_UNIQUE_ID(102, "Unique id is null or empty"),
        USER_ID_NOT_FOUND(103, "No user yet: call getOrCreateUser first"),
        LOCATION_PERMISSION_NOT_GRANTED(104, "Location permission is not granted"),
        LOCATION_NOT_AVAILABLE(105, "No location is known"),
        NETWORK_ERROR(106, "The server could not be reached"),
        ACTION_NOT_FOUND(107, "No action matches"),
        NOT_INITIALIZED(108, "Call DraneTec.initialize first");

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
