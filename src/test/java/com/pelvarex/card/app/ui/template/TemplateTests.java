package com.pelvarex.card.app.ui.template;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.pelvarex.card.app.api.UserServiceProvider;
import com.pelvarex.card.app.data.SaveData;
import com.pelvarex.card.app.ui.login.UserEntity;
import com.pelvarex.stub.server.StubServer;
import com.pelvarex.stub.server.TemplateApi;
import com.tubang.tbcommon.CommonApplication;
import com.tubang.tbcommon.base.entity.CommonEntity;

import java.util.concurrent.atomic.AtomicInteger;

/** Sign-in and lookups shared by the template screens' tests. */
public final class TemplateTests {
    private static final AtomicInteger N = new AtomicInteger();

    private TemplateTests() {
    }

    /** A new account, signed in through the app's login call; returns its user id. */
    public static String signIn(StubServer server) {
        String name = "tpl" + N.incrementAndGet() + "_" + System.nanoTime() % 100000;
        server.users().create(name, "secret-pwd");
        CommonEntity<UserEntity> answer = new UserServiceProvider(CommonApplication.getOkHttpClient())
                .login(name, "secret-pwd").blockingFirst();
        assertTrue(answer.isReqSuccess());
        SaveData.saveUserInfo(answer.data);
        return answer.data.user_id;
    }

    public static TemplateApi templates(StubServer server) {
        return server.module(TemplateApi.class);
    }

    /** The first view under root whose text is this. */
    public static View findText(View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
