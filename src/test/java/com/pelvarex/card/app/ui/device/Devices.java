/*
 * Pairs a freshly signed-in account with the server's DeviceApi module so tests can bind cards and
 * read them back. card always binds with screen type BLE_74 and fwType CR, the pair the tests
 * match with CR_074 badges.
 */
package com.pelvarex.card.app.ui.device;

import com.pelvarex.card.app.SignIn;
import com.pelvarex.stub.server.DeviceApi;
import com.pelvarex.stub.server.StubServer;
import com.pelvarex.stub.server.UserApi;

/** Signs a fresh account in and gives its card store on the server stand-in. */
public final class Devices {
    public final UserApi.Account account;
    public final DeviceApi api;

    private Devices(UserApi.Account account, DeviceApi api) {
        this.account = account;
        this.api = api;
    }

    public static Devices signIn(StubServer server, String name) {
        return new Devices(SignIn.fresh(server, name), server.module(DeviceApi.class));
    }

    public DeviceApi.Card card(String name, String mac) {
        return api.bind(account, name, mac, "BLE_74", "CR");
    }
}
