/*
 * Change-password screen. On submit it hides the keyboard, reads and trims the old, new and
 * confirmation fields, and stops at the first failed check with a toast. The checks run in order:
 * each field is non-empty, the confirmation equals the new password, and the new password has 6 to
 * 16 characters. Input that passes goes to modifyPwdRequest, which posts raw_password and
 * new_password as JSON. On success it stores the new password, signs out, reopens login prefilled
 * with the saved nickname and new password, and broadcasts the signed-out code.
 */
package com.pelvarex.card.app.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelvarex.card.app.R;
import com.pelvarex.card.app.api.UserServiceProvider;
import com.pelvarex.card.app.base.MyBaseActivity;
import com.pelvarex.card.app.data.SaveData;
import com.pelvarex.card.app.entity.EventBusBean;
import com.pelvarex.card.app.ui.home.HomeActivity;
import com.pelvarex.card.app.ui.login.LoginActivity;
import com.tubang.tbcommon.base.entity.CommonEntity;
import com.tubang.tbcommon.net.BaseResultObserver;
import com.tubang.tbcommon.utils.LanguageUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModifyPwdActivity extends MyBaseActivity {

    public static void start(Context context ) {
        Intent intent=new Intent(context,ModifyPwdActivity.class);
        context.startActivity(intent);
    }

    @BindView(R.id.modify_old_pwd)
    EditText oldPwd;
    @BindView(R.id.modify_new_pwd)
    EditText newPwd;
    @BindView(R.id.modify_confirm)
    EditText confirmPwd;


    @Override
    public void initView(Bundle savedInstanceState) {
        createActionBar().setLeftBack()
                .setTitleContent(getString(R.string.modify_title));
    }

    @Override
    public void initData() {
        // The new-password hint is set at runtime from toast_not_new_pwd, the same string the
        // empty-field toast uses.
        newPwd.setHint(getString(R.string.toast_not_new_pwd));
    }

    @Override
    public int setContentLayoutId() {
        return R.layout.activity_modify_pwd;
    }

    @OnClick({R.id.modify_submit})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.modify_submit:
                // Hides the soft keyboard from each field's window; HIDE_NOT_ALWAYS leaves it open
                // if it was shown with SHOW_FORCED. Validation still runs if the service is
                // unavailable.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(oldPwd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    imm.hideSoftInputFromWindow(newPwd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    imm.hideSoftInputFromWindow(confirmPwd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Trimming means surrounding spaces neither count toward the length rule nor get
                // sent, so "  abc123 " is sent as "abc123".
                String oldPwdStr = oldPwd.getText().toString().trim();
                if (TextUtils.isEmpty(oldPwdStr)) {
                    showToast(getResources().getString(R.string.toast_not_pwd));
                    return;
                }
                String newPwdStr = newPwd.getText().toString().trim();
                if (TextUtils.isEmpty(newPwdStr)) {
                    showToast(getResources().getString(R.string.toast_not_new_pwd));
                    return;
                }
                String confirmStr = confirmPwd.getText().toString().trim();
                if (TextUtils.isEmpty(confirmStr)) {
                    showToast(getResources().getString(R.string.toast_not_new_pwd_again));
                    return;
                }
                // The match is checked before the length, so "abc12" with confirmation "abc13"
                // reports the mismatch, while "abc12" typed twice reports the length rule.
                if (confirmStr.equals(newPwdStr)) {
                    // The range is inclusive: 6 and 16 characters pass, 5 and 17 fail.
                    if (newPwdStr.length() < 6 || newPwdStr.length() > 16) {
                        showToast(getString(R.string.modity_pwd_number));
                        return;
                    } else {
                        modifyPwdRequest(oldPwdStr, newPwdStr);
                    }
                } else {
                    showToast(getResources().getString(R.string.toast_not_confirm_pwd));
                    return;
                }
                break;
        }
    }

    private void modifyPwdRequest(String oldPwdStr, String newPwdStr) {
        JSONObject object = new JSONObject();
        try {
            object.put("raw_password", oldPwdStr);
            object.put("new_password", newPwdStr);
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException aborts here, before any request is made.
            return;
        }

        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, object.toString());
        // Sent under the tag "1"; the reply is handled on the activity in onRequestComplete.
        requestHttpData("1", getProvider(UserServiceProvider.class).modify(body),
                new BaseResultObserver<CommonEntity<String>>() {
                    @Override
                    protected void onRequestComplete(CommonEntity<String> result) {
                        if (result.isReqSuccess()) {
                            showToast(getString(R.string.submit_modify_success));
                            // The new password is saved before signing out, and the login screen
                            // receives it along with the stored nickname.
                            SaveData.savePwd(newPwdStr);
                            SaveData.outLoginApp();
                            LoginActivity.start(ModifyPwdActivity.this, SaveData.getUserNick(), newPwdStr);
                            EventBusBean eventBusBean = new EventBusBean();
                            eventBusBean.code = HomeActivity.CODE_SIGNED_OUT;
                            EventBus.getDefault().post(eventBusBean);
                            finish();
                        } else {
                            // Shows the server's Chinese message when LanguageUtils.isZh is true,
                            // otherwise its English one.
                            showToast(LanguageUtils.isZh() ? result.message : result.enMsg);
                        }
                    }
                }, true);
    }
}
