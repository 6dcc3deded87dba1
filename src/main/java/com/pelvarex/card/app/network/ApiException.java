package com.pelvarex.card.app.network;

/**
 * The server answered, but not with success: its code and message.
 */
public class ApiException extends RuntimeException {
    public final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }
}
