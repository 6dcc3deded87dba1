package com.pelvarex.card.app;

import com.pelvarex.card.app.api.UserServiceProvider;
import com.pelvarex.card.app.data.SaveData;
import com.pelvarex.card.app.ui.login.UserEntity;
import com.pelvarex.stub.server.StubServer;
import com.pelvarex.stub.server.UserApi;
import com.tubang.tbcommon.CommonApplication;
import com.tubang.tbcommon.base.entity.CommonEntity;

/**
 * Seeds an account on the stand-in and logs it in through the app's login call, keeping what the
 * login screen keeps on success.
 */
public final class SignIn {
    private SignIn() {
    }

    public static UserApi.Account as(StubServer server, String name, String pwd) {
        UserApi.Account account = server.users().create(name, pwd);
        CommonEntity<UserEntity> answer = new UserServiceProvider(CommonApplication.getOkHttpClient()).login(name, pwd).blockingFirst();
        if (!answer.isReqSuccess()) throw new AssertionError(answer.enMsg);
        SaveData.savePwd(pwd, true);
        SaveData.saveUserInfo(answer.data);
        return account;
    }

    /** A new account of its own (the name starts with this prefix), signed in. */
    public static UserApi.Account fresh(StubServer server, String prefix) {
        return as(server, prefix + System.nanoTime(), "secret1");
    }
}
