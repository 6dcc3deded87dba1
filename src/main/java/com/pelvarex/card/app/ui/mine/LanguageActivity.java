/*
 * Lets the user switch between Chinese and English. initData ticks the language in effect now. A
 * tap calls choose, which only closes the screen when that language is already active. Otherwise
 * choose stores the code, updates the application's locale and restarts the home screen in a fresh
 * task.
 */
package com.pelvarex.card.app.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvarex.card.app.R;
import com.pelvarex.card.app.base.MyBaseActivity;
import com.pelvarex.card.app.ui.home.HomeActivity;
import com.tubang.tbcommon.utils.LanguageUtils;
import com.tubang.tbcommon.utils.SPUtils;

/**
 * Chooses the app's language, Chinese or English. The choice is stored under "key_language" and
 * the home screen is opened anew so that every screen shows the new language.
 */
public class LanguageActivity extends MyBaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, LanguageActivity.class));
    }

    @Override
    public int setContentLayoutId() {
        return R.layout.activity_language;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        createActionBar().setLeftBack().setTitleContent(R.string.language_title);
        findViewById(R.id.mLayoutChinese).setOnClickListener(v -> choose("zh"));
        findViewById(R.id.mLayoutEnglish).setOnClickListener(v -> choose("en"));
    }

    @Override
    public void initData() {
        // Any locale other than Chinese shows English as ticked.
        boolean zh = LanguageUtils.isZh();
        findViewById(R.id.mIvChinese).setVisibility(zh ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.mIvEnglish).setVisibility(zh ? View.INVISIBLE : View.VISIBLE);
    }

    private void choose(String language) {
        // Picking the language already in use would only restart the app to no effect, so the
        // screen simply closes.
        if (language.equals(LanguageUtils.getLocale().getLanguage())) {
            finish();
            return;
        }
        // Stored before the locale is updated and the task rebuilt, so the choice is still there
        // after the restart.
        SPUtils.putString(LanguageUtils.KEY_LANGUAGE, language);
        LanguageUtils.updateLocale(getApplicationContext());
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TASK removes every activity of the task, including this one and any screen still
        // drawn in the old language; it takes effect only together with NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
