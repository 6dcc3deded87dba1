/*
 * Runs the login screen: each time it is created it asks the user to accept the user agreement and
 * privacy policy, and it closes itself if they decline. initData fills the username from SaveData,
 * and fills the password only when the remember box was saved as checked. Non-empty "user" or
 * "pwd" intent extras then replace those values. login validates both fields locally and sends
 * them through UserServiceProvider; on success it saves the credentials and user info, opens
 * HomeActivity and finishes. Registration is started for a result so the new account's name and
 * password come back into the fields, and callPhone falls back to the system settings page when
 * the phone permission is permanently denied.
 */
package com.pelvarex.card.app.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelvarex.card.app.R;
import com.pelvarex.card.app.api.UserServiceProvider;
import com.pelvarex.card.app.data.SaveData;
import com.pelvarex.card.app.ui.home.HomeActivity;
import com.pelvarex.card.app.webview.WebViewActivity;
import com.pelvarex.card.app.webview.util.PermissionUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tubang.tbcommon.base.activity.BaseActionBarActivity;
import com.tubang.tbcommon.base.entity.CommonEntity;
import com.tubang.tbcommon.net.BaseResultObserver;
import com.tubang.tbcommon.net.UrlConstants;
import com.tubang.tbcommon.utils.LanguageUtils;
import com.tubang.tbcommon.utils.ToastUtils;

import java.util.List;

import me.jessyan.autosize.utils.LogUtils;
import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

public class LoginActivity extends BaseActionBarActivity {
    /**
     * Request code used by goToAppSetting when it opens the system app-details page.
     */
    public static final int GOTO_SEETING_CODE = 152;

    @BindView(R.id.mUserName)
    EditText mUserName;
    @BindView(R.id.mPassword)
    EditText mPassword;
    @BindView(R.id.mBtnLogin)
    View mBtnLogin;
    /**
     * Remember-password checkbox; initData restores its state, and its state is passed to SaveData
     * after each successful login.
     */
    @BindView(R.id.mRemberPwd)
    CheckBox mRemberPwd;
    @BindView(R.id.mClear)
    ImageView mClear;

    /**
     * Eye icons for the password field; each click hides the tapped icon and shows the other one.
     */
    @BindView(R.id.pass_close)
    ImageView pass_close;
    @BindView(R.id.pass_open)
    ImageView pass_open;
    /**
     * Request code for RegisterActivity; onActivityResult reads the returned credentials only when
     * this code comes back with RESULT_OK.
     */
    private static final int REGISTER_CODE = 12302;
    /**
     * Both document addresses are built from UrlConstants.getBaseUrl() once, when the class is
     * initialised.
     */
    private static final String PRIVACY_STATEMENT_URL = UrlConstants.getBaseUrl() + "file/documents/privacy/com.jdf.uss.maxub/index.html#/privacy-policy";
    private static final String USER_AGREEMENT_URL = UrlConstants.getBaseUrl() + "file/documents/privacy/com.jdf.uss.maxub/index.html#/user-agreement";
    /**
     * Error handler handed to PermissionUtil; its listener body is empty, so errors routed through
     * it cause no visible reaction.
     */
    RxErrorHandler rxErrorHandler = RxErrorHandler.builder().with(this)
            .responseErrorListener(new ResponseErrorListener() {
                @Override
                public void handleResponseError(Context context, Throwable t) {
                }
            }).build();
    RxPermissions rxPermissions;

    {
        // Built in an instance initializer, so it exists as soon as the activity object is
        // constructed, before onCreate.
        rxPermissions = new RxPermissions(this);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Passes "user" and "pwd" extras; initData applies each one after the saved values, and
     * replaces them only when the extra is non-empty.
     */
    public static void start(Context context, String name, String pwd) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("user", name);
        intent.putExtra("pwd", pwd);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so the agreement dialog appears every time the activity is
        // created, including after recreation.
        initRule();
    }

    private void initRule() {
        Policy.getInstance().showRuleDialog(this, getString(R.string.privacy_statement_user_agreement_tips), R.color.link, new Policy.RuleListener() {
            @Override
            public void rule(boolean agreed) {
                // Declining closes the login screen, so no login can happen without agreement.
                if (!agreed) {
                    finish();
                }
            }

            @Override
            public void oneClick() {
                // The dialog's first link opens the user agreement and its second link opens the
                // privacy policy, each in WebViewActivity with a page title.
                WebViewActivity.goToWeb(LoginActivity.this, USER_AGREEMENT_URL, "用户协议");
            }

            @Override
            public void twoClick() {
                WebViewActivity.goToWeb(LoginActivity.this, PRIVACY_STATEMENT_URL, "隐私协议");
            }
        });
    }

    @SuppressLint("CheckResult")
    @OnClick({R.id.mBtnLogin, R.id.test, R.id.toRegister, R.id.mClear, R.id.pass_close, R.id.pass_open})
    void handle(View view) {
        switch (view.getId()) {
            case R.id.toRegister:
                RegisterActivity.start(this, REGISTER_CODE);
                break;
            case R.id.mBtnLogin:
                login();
                break;
            case R.id.mClear:
                mUserName.setText("");
                break;
            case R.id.mClear2:
                mPassword.setText("");
                break;
            case R.id.pass_close:
                pass_close.setVisibility(View.GONE);
                pass_open.setVisibility(View.VISIBLE);
                // The password variation masks the characters; the visible-password variation
                // below shows them as typed while keeping the text class.
                mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case R.id.pass_open:
                pass_close.setVisibility(View.VISIBLE);
                pass_open.setVisibility(View.GONE);
                mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The success path of RegisterActivity always puts both "user" and "pwd" extras, and these
        // overwrite whatever is in the fields.
        if (resultCode == RESULT_OK) {
            if (requestCode == REGISTER_CODE) {
                String name = data.getStringExtra("user");
                String pwd = data.getStringExtra("pwd");
                mUserName.setText(name);
                mPassword.setText(pwd);
            }
        }
    }

    @Override
    public int setContentLayoutId() {
        return R.layout.login_layout;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // These watchers re-run checkLogin after every edit; initData adds further watchers to the
        // same fields, and every registered watcher fires.
        mUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkLogin();
            }
        });
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkLogin();
            }
        });
    }

    @SuppressLint("CheckResult")
    @Override
    public void initData() {
        // The username is restored from SaveData.getUserNick either way; the saved password is
        // restored only if remember was on, and otherwise the field is cleared.
        mRemberPwd.setChecked(SaveData.getPwdIsRember());
        if (mRemberPwd.isChecked()) {
            mUserName.setText(SaveData.getUserNick());
            mPassword.setText(SaveData.getPwd());
        } else {
            mUserName.setText(SaveData.getUserNick());
            mPassword.setText("");
        }

        // Extras override the saved values: for example, user "user01" with no pwd extra replaces
        // the name but keeps the password restored above.
        Intent intent = getIntent();
        String user = intent.getStringExtra("user");
        if (!TextUtils.isEmpty(user)) {
            mUserName.setText(user);
        }
        String pwd = intent.getStringExtra("pwd");
        if (!TextUtils.isEmpty(pwd)) {
            mPassword.setText(pwd);
        }
        mUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon while the username has text; deleting the last character
                // gives length 0 and hides it.
                int length = mUserName.getText().toString().length();
                if (length > 0) {
                    mClear.setVisibility(View.VISIBLE);
                } else {
                    mClear.setVisibility(View.GONE);
                }
            }
        });
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                s.toString().length();
            }
        });
    }

    private void checkLogin() {
    }

    /**
     * Checks run in order and stop at the first failure with a toast: empty account, empty
     * password, account length 4 to 20, password length 6 to 16. For example, "abc" with "123456"
     * passes both empty checks but fails the account range at length 3.
     */
    private void login() {
        String account = mUserName.getText().toString();
        String pwd = mPassword.getText().toString();

        if (TextUtils.isEmpty(account)) {
            showToast(getString(R.string.input_account));
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            showToast(getString(R.string.input_pwd));
            return;
        }
        if (account.length() < 4 || account.length()>20){
            ToastUtils.makeText(getResources().getString(R.string.input_user_name_tip));
            return;
        }
        if (pwd.length() < 6 || pwd.length()>16){
            ToastUtils.makeText(getResources().getString(R.string.input_pwd_tip));
          return;
        }

        // The loading dialog shown here is dismissed first thing in onRequestComplete, before
        // success or failure is decided.
        mUIController.showLoadDialog();
        requestHttpData("login", getProvider(UserServiceProvider.class).login(account, pwd), new BaseResultObserver<CommonEntity<UserEntity>>() {
            @Override
            protected void onRequestComplete(CommonEntity<UserEntity> resultEntity) {
                mUIController.dismissLoadDialog();
                if (resultEntity != null && resultEntity.isReqSuccess()) {
                    showToast(getResources().getString(R.string.login_success));
                    // The typed password and the checkbox state go to SaveData before the user
                    // info is saved; then HomeActivity opens and this screen finishes, so pressing
                    // back does not return to login.
                    SaveData.savePwd(pwd, mRemberPwd.isChecked());
                    SaveData.saveUserInfo(resultEntity.data);
                    HomeActivity.start(LoginActivity.this);
                    finish();
                } else {
                    // A null result shows nothing; otherwise the server message is shown in
                    // Chinese when LanguageUtils.isZh is true, and enMsg is shown otherwise.
                    if (resultEntity != null) {
                        showToast(LanguageUtils.isZh()?
                                resultEntity.message:resultEntity.enMsg);
                    }
                }
            }
        }, true);
    }

    public void callPhone() {
        // Posted to the UI thread before the permission request; granted and denied outcomes are
        // only logged, while a permanent denial sends the user to this app's settings page.
        runOnUiThread(() -> {
            PermissionUtil.callPhone(new PermissionUtil.RequestPermission() {
                @Override
                public void onRequestPermissionSuccess() {
                    LogUtils.d("用户已有电话权限");
                }

                @Override
                public void onRequestPermissionFailure(List<String> permissions) {
                    LogUtils.d("用户拒绝了电话权限");
                }

                @Override
                public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
                    LogUtils.d("用户拒绝了电话权限并且选择了不再询问，需要提示用户进入设置页面打开该权限");
                    goToAppSetting(LoginActivity.this);
                }
            }, rxPermissions, rxErrorHandler);
        });
    }

    /**
     * Opens the system app-details screen for this package, addressed as a package: URI;
     * onActivityResult here takes no action on GOTO_SEETING_CODE.
     */
    public static void goToAppSetting(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, GOTO_SEETING_CODE);
    }
}
