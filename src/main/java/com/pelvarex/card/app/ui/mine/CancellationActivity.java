/*
 * Screen for deleting the signed-in account. A checkbox image toggles isSelected and the button's
 * look, and the cancellation button opens AccountCancellationDialog only while the box is ticked.
 * The dialog's confirm handler compares the typed password with the locally saved one and sends it
 * as JSON to the cancellation endpoint only on a match. A successful reply clears the stored
 * login, opens the login screen, posts the signed-out code on EventBus and closes this screen; a
 * failed reply only shows a toast.
 */
package com.pelvarex.card.app.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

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

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CancellationActivity extends MyBaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, CancellationActivity.class);
        context.startActivity(intent);
    }

    @BindView(R.id.btn_cancellation)
    Button btn_cancellation;

    @BindView(R.id.mCheckCancellationImg)
    ImageView mCheckCancellationImg;

    private boolean isSelected;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The agreement box starts unticked each time the activity is created, because the flag is
        // not restored from saved state.
        isSelected = false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        createActionBar().setLeftBack(R.mipmap.ic_back).setTitleContent(getResources().getString(R.string.cancell_text6));
    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.btn_cancellation, R.id.mCheckCancellationImg})
    void onClick(View view) {
        switch (view.getId()) {
            // Each tap flips the flag and keeps the button background and checkbox icon in step
            // with it: the pressed look and selected icon when ticked, the normal ones when not.
            case R.id.mCheckCancellationImg:
                isSelected = !isSelected;
                if (isSelected) {
                    btn_cancellation.setBackgroundResource(R.drawable.btn_login_press);
                    mCheckCancellationImg.setImageResource(R.mipmap.check_box_selecyed_fx);
                } else {
                    btn_cancellation.setBackgroundResource(R.drawable.btn_login_normal);
                    mCheckCancellationImg.setImageResource(R.mipmap.check_box_fx);
                }
                break;
            case R.id.btn_cancellation:
                if (isSelected) {
                    AccountCancellationDialog dialog = new AccountCancellationDialog(this);
                    dialog.show();
                    // The listener is attached just after show(); any tap that reaches click()
                    // before then finds no listener and is ignored.
                    dialog.setClickListener(new AccountCancellationDialog.ClickListener() {
                        @Override
                        public boolean cancel() {
                            return false;
                        }    //注销账号对话框

                        @Override
                        public boolean sure() {
                            String input_pw = dialog.getInputStr();
                            // The JSON body is built before the password check but is sent only
                            // when the passwords match.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("password", input_pw);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String pwd = SaveData.getPwd();
                            // Exact, untrimmed comparison with the saved password. A mismatch
                            // returns true, which keeps the dialog open for another try.
                            if (!pwd.equals(input_pw)) {
                                showToast("登录密码错误，请重新输入");
                                return true;
                            } else {
                                MediaType mediaType = MediaType.parse("application/json");
                                RequestBody body = RequestBody.create(mediaType, jsonObject.toString());
                                requestHttpData("cancellation", getProvider(UserServiceProvider.class).cancelation(body), new BaseResultObserver<CommonEntity<String>>() {
                                    @Override
                                    protected void onRequestComplete(CommonEntity<String> result) {
                                        // On success the saved login, password and nickname are
                                        // cleared before the login screen opens. The signed-out
                                        // code is then posted on the default EventBus for any
                                        // subscriber, and this activity finishes.
                                        if (result.isReqSuccess()) {
                                            System.out.println("请求成功" + result);
                                            showToast("注销成功");
                                            SaveData.outLoginApp();
                                            SaveData.savePwd("");
                                            SaveData.saveUserNick("");
                                            LoginActivity.start(CancellationActivity.this);
                                            EventBusBean eventBusBean = new EventBusBean();
                                            eventBusBean.code = HomeActivity.CODE_SIGNED_OUT;
                                            EventBus.getDefault().post(eventBusBean);
                                            finish();
                                        } else {
                                            System.out.println("注销失败" + result);
                                            showToast("注销失败");
                                        }
                                    }
                                }, true);
                            }
                            // Returning false closes the dialog as soon as the request is queued;
                            // the outcome arrives later in onRequestComplete.
                            return false;
                        }
                    });
                } else {
                    // With the box unticked, pressing the button only shows the cancell_text5
                    // toast.
                    showToast(getResources().getString(R.string.cancell_text5));
                }
                break;
        }
    }


    @Override
    public int setContentLayoutId() {
        return R.layout.activity_cancellation;
    }
}
