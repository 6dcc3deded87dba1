package com.pelvarex.card.app.ui.device.callback;

/**
 * A one-shot callback; callers pass what they have (often null).
 */
public interface SimpleCallback {
    void callback(Object o);
}
