/*
 * Shared helpers for the template screens' tests. One returns the stub server's template module.
 * The other searches a view tree depth-first, parent before children, for the first text view
 * whose text matches.
 */
package com.pelvarex.card.app.ui.template;

import android.view.View;
import android.view.ViewGroup;

import com.pelvarex.stub.server.StubServer;
import com.pelvarex.stub.server.TemplateApi;

/** Lookups shared by the template screens' tests. */
public final class TemplateTests {
    private TemplateTests() {
    }

    public static TemplateApi templates(StubServer server) {
        return server.module(TemplateApi.class);
    }

    /** The first view under root whose text is this. */
    public static View findText(View root, String text) {
        // contentEquals compares characters with any CharSequence, so styled text still matches a
        // plain string.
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
