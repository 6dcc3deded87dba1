package com.pelvarex.card.app.ui.home;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.pelvarex.card.app.BuildConfig;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.api.UserServiceProvider;
import com.pelvarex.card.app.base.MyBaseActivity;
import com.pelvarex.card.app.base.ResponseModel;
import com.pelvarex.card.app.dialog.WarningDialog;
import com.pelvarex.card.app.entity.EventBusBean;
import com.pelvarex.card.app.ui.home.fragment.DeviceFragment;
import com.pelvarex.card.app.ui.home.fragment.MeetingFragment;
import com.pelvarex.card.app.ui.home.fragment.UserFragment;
import com.pelvarex.card.app.ui.mine.entity.UpdateEntity;
import com.tubang.tbcommon.net.BaseResultObserver;
import com.tubang.tbcommon.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The home screen: the tabs devices, meetings and me under one bar. It reads badge MACs from NFC
 * tags while it is in front, checks for a newer app release, and closes when the session ends
 * elsewhere (password changed, account cancelled).
 */
public class HomeActivity extends MyBaseActivity {

    /** EventBusBean code posted when the session has ended on another screen; home closes. */
    public static final int CODE_SIGNED_OUT = 8466;

    /**
     * Set while an NFC tag is handled, so the device tab skips its reload on the resume that
     * follows the tag; the device tab clears it.
     */
    public static boolean sIsNfcProcessing;

    /** A badge MAC read from an NFC tag, e.g. "6F 5E 4D 3C 2B 1A"; posted on EventBus. */
    public static class NfcMac {
        public String mac;

        public NfcMac(String mac) {
            this.mac = mac;
        }
    }

    private static final String TAB_TAG = "home_tab_";
    /** Tab labels: devices, meetings, me. */
    private static final int[] TAB_TITLES = {R.string.home_tab_device, R.string.home_tab_meeting, R.string.home_tab_mine};

    private TabLayout tabLayout;
    private List<Fragment> tabFragments;

    public static void start(Context context) {
        context.startActivity(new Intent(context, HomeActivity.class));
    }

    /**
     * The page of each tab, one line each, in the order of {@link #TAB_TITLES}.
     */
    private static List<Fragment> createTabFragments() {
        return Arrays.asList(
                new DeviceFragment(),
                new MeetingFragment(),
                new UserFragment());
    }

    @Override
    public int setContentLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected boolean registerEventBus() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        tabFragments = createTabFragments();
        // After a re-creation the fragment manager already holds the pages it restored.
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < tabFragments.size(); i++) {
            Fragment restored = fm.findFragmentByTag(TAB_TAG + i);
            if (restored != null) {
                tabFragments.set(i, restored);
            }
        }
        tabLayout = findViewById(R.id.home_tabs);
        for (int title : TAB_TITLES) {
            tabLayout.addTab(tabLayout.newTab().setText(title), false);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        int current = savedInstanceState == null ? 0 : savedInstanceState.getInt("tab", 0);
        tabLayout.getTabAt(current).select();
    }

    @Override
    public void initData() {
        getAppUpdateRequest(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", tabLayout.getSelectedTabPosition());
    }

    /** Shows the page of one tab; pages are added once and then only shown or hidden. */
    private void showTab(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabFragments.size(); i++) {
            Fragment page = tabFragments.get(i);
            if (i == position) {
                if (!page.isAdded()) {
                    transaction.add(R.id.home_content, page, TAB_TAG + i);
                }
                transaction.show(page);
            } else if (page.isAdded()) {
                transaction.hide(page);
            }
        }
        transaction.commitNow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusBean bean) {
        if (bean.code == CODE_SIGNED_OUT) {
            finish();
        }
    }

    /**
     * Asks the server for the newest release. A newer one than this build is offered in a dialog;
     * a manual check also says when this build is the newest or when the check failed.
     */
    public void getAppUpdateRequest(boolean manual) {
        if (manual) {
            mUIController.showLoadDialog();
        }
        requestHttpData("update", getProvider(UserServiceProvider.class).updateMaxhubRequest(BuildConfig.APPLICATION_ID),
                new BaseResultObserver<ResponseModel<UpdateEntity>>() {
                    @Override
                    protected void onRequestComplete(ResponseModel<UpdateEntity> result) {
                        mUIController.dismissLoadDialog();
                        if (!result.isReqSuccess()) {
                            if (manual) {
                                ToastUtils.makeText(result.message, result.enMsg);
                            }
                        } else if (result.data != null && result.data.versionCode > BuildConfig.VERSION_CODE) {
                            showUpdateDialog(result.data);
                        } else if (manual) {
                            showToast(getString(R.string.update_latest));
                        }
                    }

                    @Override
                    protected void onRequestError(Throwable e) {
                        mUIController.dismissLoadDialog();
                        if (manual) {
                            showToast(getString(R.string.update_failed));
                        }
                    }
                }, true);
    }

    private void showUpdateDialog(UpdateEntity update) {
        WarningDialog dialog = new WarningDialog(this);
        dialog.setTitleStr(getString(R.string.update_new_version, update.versionName));
        dialog.setContentStr(update.content);
        dialog.setClickListener(new WarningDialog.ClickListener() {
            @Override
            public boolean sure() {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.url)));
                return false;
            }

            @Override
            public boolean cancel() {
                return false;
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        if (adapter != null) {
            Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
            adapter.enableForegroundDispatch(this, PendingIntent.getActivity(this, 0, intent, flags), null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        if (adapter != null) {
            adapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null || messages.length == 0) {
            return;
        }
        sIsNfcProcessing = true;
        String mac = macOf(((NdefMessage) messages[0]).getRecords()[0].getPayload());
        if (TextUtils.isEmpty(mac)) {
            showToast("NFC error");
            return;
        }
        EventBus.getDefault().post(new NfcMac(mac));
    }

    /**
     * The badge's tag record holds 3 bytes and then the MAC, lowest byte first: the bytes after
     * the third, in reverse order, as upper-case hex pairs joined by spaces.
     */
    static String macOf(byte[] payload) {
        StringBuilder mac = new StringBuilder();
        for (int i = payload.length - 1; i >= 3; i--) {
            if (mac.length() > 0) {
                mac.append(' ');
            }
            mac.append(String.format(Locale.US, "%02X", payload[i]));
        }
        return mac.toString();
    }
}
