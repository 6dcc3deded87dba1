package com.pelvarex.card.app.network.observer;

import com.pelvarex.card.app.network.AppBaseEntity;

/**
 * A call's outcome: its answer, or the message of its failure.
 */
public interface OnRequestListener {
    void onSuccess(AppBaseEntity appBaseEntity);

    void onFailure(String message);
}
