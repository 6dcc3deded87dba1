package com.pelvarex.card.app.network;

/**
 * A call's unwrapped answer as an OnRequestListener receives it: the data.
 */
public class AppBaseEntity {
    private final Object data;

    public AppBaseEntity(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
