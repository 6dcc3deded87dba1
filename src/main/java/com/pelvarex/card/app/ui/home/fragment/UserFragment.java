/*
 * Builds the user profile screen: it shows the nickname, the language in use, the app version and
 * the cache size, and sends each row tap to a web page, another screen or a confirm dialog.
 * initView fills the language and version labels once, initData reads the cache size, and onResume
 * reloads the nickname on every return to the screen. A single onClick method serves all row taps
 * and branches on the tapped view's id. Logout and cache clearing first show a WarningDialog and
 * act only from its confirm callback.
 */
package com.pelvarex.card.app.ui.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelvarex.card.app.R;
import com.pelvarex.card.app.api.UserServiceProvider;
import com.pelvarex.card.app.base.MyBaseFragment;
import com.pelvarex.card.app.data.SaveData;
import com.pelvarex.card.app.dialog.WarningDialog;
import com.pelvarex.card.app.ui.home.HomeActivity;
import com.pelvarex.card.app.ui.login.LoginActivity;
import com.pelvarex.card.app.ui.mine.AboutActivity;
import com.pelvarex.card.app.ui.mine.CancellationActivity;
import com.pelvarex.card.app.ui.mine.LanguageActivity;
import com.pelvarex.card.app.ui.mine.ModifyPwdActivity;
import com.pelvarex.card.app.ui.mine.RecordActivity;
import com.pelvarex.card.app.utils.DataCleanManager;
import com.pelvarex.card.app.webview.WebViewActivity;
import com.tubang.tbcommon.base.entity.CommonEntity;
import com.tubang.tbcommon.net.BaseResultObserver;
import com.tubang.tbcommon.net.UrlConstants;
import com.tubang.tbcommon.utils.LanguageUtils;
import com.tubang.tbcommon.utils.SPUtils;

public class UserFragment extends MyBaseFragment {

    /**
     * Both document addresses are built once, when the class loads, from the shared base URL. They
     * differ only in the page anchor after the "#".
     */
    private static final String PRIVACY_STATEMENT_URL = UrlConstants.getBaseUrl() + "file/documents/privacy/com.jdf.uss.maxub/index.html#/privacy-policy";
    private static final String USER_AGREEMENT_URL = UrlConstants.getBaseUrl() + "file/documents/privacy/com.jdf.uss.maxub/index.html#/user-agreement";

    @BindView(R.id.user_name)
    TextView name;
    @BindView(R.id.user_clear_cache_text)
    TextView cacheText;
    @BindView(R.id.mTvLanguage)
    TextView mTvLanguage;
    @BindView(R.id.mTvVersion)
    TextView mTvVersion;
    @BindView(R.id.user_out)
    LinearLayout user_out;
    @BindView(R.id.user_agreement_lay)
    LinearLayout user_agreement_lay;
    @BindView(R.id.privacy_statement_lay)
    LinearLayout privacy_statement_lay;
    @BindView(R.id.an_text)
    TextView an_text;

    @Override
    public int setContentLayoutId() {
        return R.layout.fragment_user;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // A null default means "no choice saved". TextUtils.isEmpty then treats null and "" alike
        // and falls back to the device locale.
        String language = SPUtils.getString("key_language", null);
        // With no saved value, only a locale language of exactly "zh" shows Chinese. For example,
        // a device set to "fr" shows English.
        if (TextUtils.isEmpty(language)) {
            if (LanguageUtils.getLocale().getLanguage().equals("zh")) {
                mTvLanguage.setText(R.string.str_language_chinese);
            } else {
                mTvLanguage.setText(R.string.str_language_english);
            }
        } else {
            // A saved value shows English only when it is exactly "en". Any other saved value,
            // such as "fr", shows Chinese, so the two branches can disagree for the same language.
            if (TextUtils.equals(language, "en")) {
                mTvLanguage.setText(R.string.str_language_english);
            } else {
                mTvLanguage.setText(R.string.str_language_chinese);
            }
        }

        mTvVersion.setText(getString(R.string.current_version, "2.1.0"));
    }

    /**
     * Only reads the cache size and shows it. It deletes nothing.
     */
    private void showCacheSize() {
        // This default is shown if reading the size throws, so the label never stays empty after a
        // failure.
        String cache = "0.00M";
        try {
            cache = DataCleanManager.getTotalCacheSize(getActivity());
            cacheText.setText(getString(R.string.user_cache) + cache);

        } catch (Exception e) {
            e.printStackTrace();
            cacheText.setText(getString(R.string.user_cache) + cache);
        }
    }

    @Override
    public void initData() {
        // The size is read once here. After that it is read again only after a cache-clear
        // confirm.
        showCacheSize();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume lets a nickname saved on another screen appear when the user
        // comes back here.
        refreshUI();
    }

    private void refreshUI() {
        // The binding's unbind sets this field to null, so the check skips the update while the
        // views are unbound.
        if (name != null) {
            name.setText(SaveData.getUserNick());
        }
    }

    @OnClick({R.id.user_about, R.id.user_clear_cache, R.id.user_modify_pwd, R.id.user_update, R.id.user_out_login, R.id.user_out,
            R.id.user_agreement_lay, R.id.privacy_statement_lay, R.id.an_text, R.id.user_record, R.id.mLayoutLanguage})
    void onClick(View view) {
        // The case labels must match the ids listed in @OnClick. An id that is listed but has no
        // case falls to default and does nothing.
        switch (view.getId()) {
            case R.id.privacy_statement_lay:
                WebViewActivity.goToWeb(getActivity(), PRIVACY_STATEMENT_URL, "隐私协议");
                break;
            case R.id.user_agreement_lay:
                WebViewActivity.goToWeb(getActivity(), USER_AGREEMENT_URL, "用户协议");
                break;
            case R.id.an_text:
                WebViewActivity.goToWeb(getActivity(), "https://beian.miit.gov.cn", "备案查询");
                break;
            case R.id.user_record:
                RecordActivity.start(getActivity());
                break;
            case R.id.mLayoutLanguage:
                LanguageActivity.start(getActivity());
                break;
            case R.id.user_about:
                AboutActivity.start(getActivity());
                break;
            // 检查更新
            case R.id.user_update:
                // The cast assumes the host is a HomeActivity. The null check only covers a
                // fragment that has no activity.
                HomeActivity activity = (HomeActivity) getActivity();
                if (activity != null) {
                    activity.getAppUpdateRequest(true);
                }
                break;
            // 退出登录
            case R.id.user_out_login:
                final WarningDialog outLoginDialog = new WarningDialog(getActivity());
                outLoginDialog.setContentStr(getString(R.string.main_mine_logout_hint) + "?");
                outLoginDialog.setTitleStr(getString(R.string.tips));
                outLoginDialog.setClickListener(new WarningDialog.ClickListener() {
                    @Override
                    public boolean sure() {
                        // The request starts only from the confirm callback, so cancelling the
                        // dialog leaves the session alone. Both callbacks return the same false
                        // value.
                        outLoginRequest();
                        return false;
                    }

                    @Override
                    public boolean cancel() {
                        return false;
                    }
                });
                outLoginDialog.show();
                break;
            // 修改密码
            case R.id.user_modify_pwd:
                ModifyPwdActivity.start(getActivity());
                break;
            // 清除缓存
            case R.id.user_clear_cache:
                final WarningDialog clearCacheDialog = new WarningDialog(getActivity());
                clearCacheDialog.setContentStr(getString(R.string.confirm_clear_cache) + "?");
                clearCacheDialog.setTitleStr(getString(R.string.tips));
                clearCacheDialog.setClickListener(new WarningDialog.ClickListener() {
                    @Override
                    public boolean sure() {
                        // The success toast needs clearAllCache to return true, but the label
                        // below is refreshed either way.
                        if (DataCleanManager.clearAllCache(getActivity())) {
                            showToast(getString(R.string.user_cache_success));
                        }
                        // Rereading the size shows what actually remains, even after a failed or
                        // partial clear.
                        showCacheSize();
                        return false;
                    }

                    @Override
                    public boolean cancel() {
                        return false;
                    }
                });
                clearCacheDialog.show();
                break;

            // This row builds an explicit Intent directly, instead of calling a static start
            // helper like the other screens.
            case R.id.user_out:
                Intent intent = new Intent();
                intent.setClass(getActivity(), CancellationActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 退出登录
     */
    private void outLoginRequest() {
        // The loading dialog is closed only in onRequestComplete. If the observer never reaches
        // that method, it stays open.
        mUIController.showLoadDialog();
        requestHttpData("outLogin", getProvider(UserServiceProvider.class).logout(),
                new BaseResultObserver<CommonEntity<String>>() {
                    @Override
                    protected void onRequestComplete(CommonEntity<String> data) {
                        mUIController.dismissLoadDialog();
                        // A null or failed response leaves the user logged in on this screen, with
                        // no message shown here.
                        if (data != null && data.isReqSuccess()) {
                            // Saved login data is cleared before the login screen starts. The host
                            // activity is then finished so the back button cannot return to this
                            // screen.
                            SaveData.outLoginApp();
                            LoginActivity.start(getActivity());
                            getActivity().finish();
                        }
                    }
                }, true);
    }
}
