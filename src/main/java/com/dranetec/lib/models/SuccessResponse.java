package com.dranetec.lib.models;

/**
 * The result of a successful call: the parsed model, or what the call names, as an Object for the
 * caller to cast.
 */
public class SuccessResponse {
    private final Object responseObject;

    public SuccessResponse(Object responseObject) {
        this.responseObject = responseObject;
    }

    public Object getResponseObject() {
        return responseObject;
    }
}
