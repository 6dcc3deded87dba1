/*
 * Runs the sign-up screen: three fields, each with a clear icon shown only while the field has
 * text, and a checkbox that must be ticked before registration is attempted. register validates
 * the fields locally and posts them as a JSON body through UserServiceProvider. On success it
 * returns the username and password to the caller as "user" and "pwd" result extras and then
 * finishes. LoginActivity starts it with a request code and copies those extras into its own
 * fields.
 */
package com.pelvarex.card.app.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelvarex.card.app.R;
import com.pelvarex.card.app.api.UserServiceProvider;
import com.pelvarex.card.app.base.MyBaseActivity;
import com.pelvarex.card.app.webview.WebViewActivity;
import com.tubang.tbcommon.base.entity.CommonEntity;
import com.tubang.tbcommon.net.BaseResultObserver;
import com.tubang.tbcommon.net.UrlConstants;
import com.tubang.tbcommon.utils.LanguageUtils;
import com.tubang.tbcommon.utils.ToastUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends MyBaseActivity {
    @BindView(R.id.mUserName)
    EditText mUserName;
    @BindView(R.id.mPassword)
    EditText mPassword;
    @BindView(R.id.mRePassword)
    EditText mRePassword;

    /**
     * Gates registration: while this box is unchecked, handle shows R.string.argee and does not
     * call register.
     */
    @BindView(R.id.mRemberPwd)
    CheckBox mRemberPwd;
    @BindView(R.id.mClear)
    ImageView mClear;
    @BindView(R.id.mClear2)
    ImageView mClear2;
    @BindView(R.id.mClear3)
    ImageView mClear3;
    /**
     * Tapping either text opens the matching document page in WebViewActivity.
     */
    @BindView(R.id.privacy_statements)
    TextView privacy_statements;
    @BindView(R.id.user_agreements)
    TextView user_agreements;
    private static final String PRIVACY_STATEMENT_URL = UrlConstants.getBaseUrl() + "file/documents/privacy/com.jdf.uss.maxub/index.html#/privacy-policy";
    private static final String USER_AGREEMENT_URL = UrlConstants.getBaseUrl() + "file/documents/privacy/com.jdf.uss.maxub/index.html#/user-agreement";

    /**
     * Plain start; a caller that uses it gets no credentials back.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    /**
     * Start for a result; after a successful registration, the caller's onActivityResult receives
     * RESULT_OK with "user" and "pwd" extras.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Adds a back arrow icon to the action bar.
        createActionBar().setLeftBack(R.mipmap.ic_back);

        // Each of the three watchers toggles only its own clear icon: visible for a length above
        // 0, GONE at 0.
        mUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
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
                int length = s.toString().length();
                if (length > 0) {
                    mClear2.setVisibility(View.VISIBLE);
                } else {
                    mClear2.setVisibility(View.GONE);
                }
            }
        });

        mRePassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.toString().length();
                if (length > 0) {
                    mClear3.setVisibility(View.VISIBLE);
                } else {
                    mClear3.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    @SuppressLint("CheckResult")
    @OnClick({R.id.mBtnRegister, R.id.mClear, R.id.mClear2, R.id.mClear3, R.id.privacy_statements, R.id.user_agreements})
    void handle(View view) {
        switch (view.getId()) {
            case R.id.mBtnRegister:
                // The checkbox is tested before any field validation, so an unticked box shows its
                // toast even when the fields are empty.
                if (!mRemberPwd.isChecked()) {
                    showToast(getResources().getString(R.string.argee));
                    return;
                }
                register();


                break;
            case R.id.mClear:
                mUserName.setText("");
                break;
            case R.id.mClear2:
                mPassword.setText("");
                break;

            case R.id.mClear3:
                mRePassword.setText("");
                break;
            case R.id.privacy_statements:
                WebViewActivity.goToWeb(this, PRIVACY_STATEMENT_URL, "隐私协议");
                break;
            case R.id.user_agreements:
                WebViewActivity.goToWeb(this, USER_AGREEMENT_URL, "用户协议");
                break;
        }
    }

    /**
     * Checks stop at the first failure with a toast: username length 4 to 20, password length 6 to
     * 16, confirmation not empty, confirmation equal to password. For example, password "abc123"
     * with confirmation "abc124" passes the length and empty checks and fails only the equality
     * test.
     */
    private void register() {
        String userName = mUserName.getText().toString();
        String pwd = mPassword.getText().toString();
        String rePwd = mRePassword.getText().toString();

        if (TextUtils.isEmpty(userName) || userName.length()<4 || userName.length()>20){
            ToastUtils.makeText(getResources().getString(R.string.input_user_name_tip));
            return;
        }
        if (TextUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length()>16){
            ToastUtils.makeText(getResources().getString(R.string.input_pwd_tip));
            return;
        }
        if (TextUtils.isEmpty(rePwd)){
            ToastUtils.makeText(getResources().getString(R.string.input_reinput_pwd));
            return;
        }

        if (!TextUtils.equals(pwd, rePwd)) {
            ToastUtils.makeText(getResources().getString(R.string.pwd_equals_tip));
            return;
        }
        // The body holds the typed username and password plus a fixed role and a fixed app name;
        // the catch only prints the stack trace, and the body built up to that point is still
        // sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", userName);
            jsonObject.put("password", pwd);
            jsonObject.put("role", "BLE_CARD_USER");
            jsonObject.put("appName", "maxhub");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jsonObject.toString();
        // Sent as a raw application/json body rather than as form fields.
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json"), json);

        // The load dialog is dismissed first thing in onRequestComplete.
        mUIController.showLoadDialog();
        requestHttpData("1", getProvider(UserServiceProvider.class)
                .registerUser(requestBody), new BaseResultObserver<CommonEntity<String>>() {
            @Override
            protected void onRequestComplete(CommonEntity<String> resultEntity) {
                mUIController.dismissLoadDialog();
                // On success the typed credentials are handed to setResult before finish, so the
                // caller's onActivityResult sees RESULT_OK with them.
                if (resultEntity != null && resultEntity.isReqSuccess()) {
                    ToastUtils.makeText(getResources().getString(R.string.register_success));
                    Intent intent = new Intent();
                    intent.putExtra("user", userName);
                    intent.putExtra("pwd", pwd);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // A null result shows nothing; otherwise the Chinese or English server message
                    // is shown, depending on LanguageUtils.isZh.
                    if (resultEntity != null) {
                        showToast(LanguageUtils.isZh()?
                                resultEntity.message:resultEntity.enMsg);
                    }
                }
            }
        }, true);
    }

    @Override
    public int setContentLayoutId() {
        return R.layout.register_layout;
    }
}
