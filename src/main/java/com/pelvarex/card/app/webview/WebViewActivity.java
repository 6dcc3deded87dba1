/*
 * Shows a web page in an AgentWeb view and lets the page drive native features through a
 * JavaScript bridge. The URL and an optional fixed title arrive as intent extras read in initView;
 * init builds the view and registers JsInteraction, whose action method decodes a JSON request and
 * dispatches on its type. Requests are accepted only while the current page shares scheme, host
 * and port with the base URL from UrlConstants, tracked through currentPageUrl set in
 * onPageStarted. Answers go back by calling the page's named callback with JSON, including picked
 * images turned into Base64 data URLs.
 */
package com.pelvarex.card.app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.base.MyBaseActivity;
import com.pelvarex.card.app.data.SaveData;
import com.pelvarex.card.app.ui.login.UserEntity;
import com.pelvarex.card.app.webview.bean.ImagesH5Bean;
import com.pelvarex.card.app.webview.bean.JsResultBean;
import com.pelvarex.card.app.webview.image.ImagePickerPresenter;
import com.pelvarex.card.app.webview.util.BitmapUtil;
import com.pelvarex.card.app.webview.util.GsonUtils;
import com.pelvarex.card.app.webview.util.LoadingUtil;
import com.pelvarex.card.app.webview.util.PermissionUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tubang.tbcommon.net.UrlConstants;
import com.tubang.tbcommon.utils.ToastUtils;
import com.ypx.imagepicker.ImagePicker;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.jessyan.autosize.utils.LogUtils;
import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

public class WebViewActivity extends MyBaseActivity {
    /**
     * Read from the "webUrl" extra in initView; it is both the first page loaded and the fallback
     * origin for bridge checks before any page has started.
     */
    private String webUrl;
    private String title;//标题，如果有值则显示自定义内容，否则使用webview的标题
    protected AgentWeb mAgentWeb;
    private WebView mAgentWebView;
    private RxErrorHandler rxErrorHandler;//全局错误统一管理
    private RxPermissions rxPermissions;//动态权限管理类
    private ArrayList<String> selectPath;//相册照片转换后的base64数据
    /**
     * Set by openAlums before the picker opens and read during Base64 conversion to choose between
     * the original path and the crop URL.
     */
    private int selectModel;
    private volatile String currentPageUrl;//当前加载的页面地址

    @BindView(R.id.web_layout)
    LinearLayout webLayout;

    /**
     * Both helpers are built at construction and are used only by callPhone; the error listener
     * ignores every error.
     */
    public WebViewActivity() {
        rxErrorHandler = RxErrorHandler.builder()
                .with(this)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                    }
                })
                .build();
        rxPermissions = new RxPermissions(this);
    }


    //使用Intent传参跳转
    public static void goToWeb(Activity activity, String url) {
        Intent intent = new Intent();
        intent.putExtra("webUrl", url);
        intent.setClass(activity, WebViewActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The extra keys here must match those read in initView.
     */
    public static void goToWeb(Activity activity, String url, String title) {
        Intent intent = new Intent();
        intent.putExtra("webUrl", url);
        intent.putExtra("title", title);
        intent.setClass(activity, WebViewActivity.class);
        activity.startActivity(intent);
    }


    @Override
    public void initData() {

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        webUrl = intent.getStringExtra("webUrl");
        title = intent.getStringExtra("title");
        LogUtils.d("网页地址是:" + webUrl);
        // init must run before the back listener can fire, since that listener calls
        // mAgentWeb.back().
        init();
        createActionBar().setLeftImage(R.drawable.icon_come_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back() is false when the web view has no history to go back to; only then is the
                // activity closed.
                if (!mAgentWeb.back()) {
                    finish();
                }
            }
        });
        // This close button ends the activity regardless of web history.
        createActionBar().setRightTextContent("关闭", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public int setContentLayoutId() {
        return R.layout.activity_web_view;
    }

    private void init() {
        WebViewClient mWebViewClient = new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtils.d("拦截到的url =" + url);
                // Written here on the main thread and read in JsInteraction.action on the bridge
                // thread, which is why the field is volatile; links and redirects update it, so
                // the origin check follows the page actually shown.
                currentPageUrl = url;

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Set after every finished page, so a fixed title from the intent wins over each
                // page's own title.
                if (!TextUtils.isEmpty(title)) {
                    createActionBar().setTitleContent(title);
                } else {
                    createActionBar().setTitleContent(view.getTitle());
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the web view load every navigation itself, including other
                // hosts; the bridge check then rejects calls made from them.
                return false;
            }
        };

        WebChromeClient mWebChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogUtils.d("webLog=" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        };
        // The web view fills webLayout (-1 is MATCH_PARENT for both sides) and starts loading
        // webUrl at once, so webLayout must already be bound when this runs.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(webLayout, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setAgentWebUIController(new UIController(this))
                .setWebViewClient(mWebViewClient)
                .setWebChromeClient(mWebChromeClient)
                .createAgentWeb()
                .ready()
                .go(webUrl);
        if (null != mAgentWeb) {
            // The same bridge is exposed under two names so pages calling either window.android or
            // window.Android reach action; each name gets its own JsInteraction, but both act on
            // this activity's fields.
            mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new JsInteraction());
            mAgentWeb.getJsInterfaceHolder().addJavaObject("Android", new JsInteraction());
        }
        mAgentWebView = mAgentWeb.getWebCreator().getWebView();
        mAgentWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);//取消系统webview出现滚动到底部的白色半圆形
        mAgentWebView.getSettings().getUserAgentString();
        // Login cookies are set only for an app page while a user ID is stored; each call adds one
        // name=value cookie for webUrl, such as "usercode=" followed by the stored ID.
        if (!TextUtils.isEmpty(SaveData.getUserID()) && isAppPage(webUrl)) {//如果用户已经登录，同步用户信息
            AgentWebConfig.syncCookie(webUrl, "username=" + SaveData.getUserNick());
            AgentWebConfig.syncCookie(webUrl, "usercode=" + SaveData.getUserID());
        }
    }

    /**
     * The match is exact on scheme, host (ignoring case) and port. Uri.getPort() returns -1 when
     * no port is written, so a base without a port does not match the same host with an explicit
     * ":443". A null or empty URL, or a base with no host or scheme, gives false.
     */
    private boolean isAppPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(UrlConstants.getBaseUrl());
        return base.getHost() != null
                && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getScheme() != null
                && base.getScheme().equalsIgnoreCase(page.getScheme())
                && base.getPort() == page.getPort();
    }

    public class JsInteraction {
        @JavascriptInterface
        public void action(String responseJson) {
            // Copied once so the check and the log see the same value; before any page has started
            // it is null and webUrl is checked instead.
            String pageUrl = currentPageUrl;
            if (!isAppPage(TextUtils.isEmpty(pageUrl) ? webUrl : pageUrl)) {
                LogUtils.d("h5页面不属于本应用 ===" + pageUrl);
                return;
            }
            LogUtils.d("h5返回数据 ===" + responseJson);
            // The request is read as an object carrying a type string, a data object and, for
            // requests that expect an answer, a callback function name.
            JsResultBean jsResultBean = GsonUtils.fromJson("" + responseJson, JsResultBean.class);//将异步返回的json字符串序列化成实体类
            JsResultBean.JsResultData data = jsResultBean.getData();
            String type = jsResultBean.getType();
            // Types not listed here fall through and are ignored.
            switch (type) {
                case "back":
                    finish();
                    break;
                case "call":
                    // A toast is shown when the page sends no phone numbers or an empty list.
                    ArrayList<String> phoneList = data.getPhoneList();
                    if (null == phoneList || phoneList.size() <= 0) {
                        ToastUtils.makeText("未获取到电话号码");
                    }
                    break;
                case "getLocation":

                    break;
                case "getUserInfo":
                    // The reply is this entity as JSON, filled from the stored user ID and
                    // nickname and passed as the single argument of the page's callback.
                    UserEntity loginBean = new UserEntity();
                    loginBean.user_id = SaveData.getUserID();
                    loginBean.username = SaveData.getUserNick();
                    uploadParam2Web(jsResultBean.getCallback(), GsonUtils.toJson(loginBean));
                    break;
                case "gotoNewPage":
                    Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                    // The page's value is appended to the base URL as plain text, so it must be a
                    // path without scheme or host; the new activity gets no title and shows the
                    // page's own.
                    intent.putExtra("webUrl", UrlConstants.getBaseUrl() + data.getUrl());
                    startActivity(intent);
                    break;
                // Action-bar changes must happen on the main thread, hence the post.
                case "navigationConfig":
                    //设置标题头
                    runOnUiThread(() -> setNavigationStyle(data));
                    break;
                case "photoBrowser":
                    //图片浏览器
                    runOnUiThread(() -> openAlums(data, jsResultBean.getCallback()));
                    break;
                case "reloadPage":

                    break;
                case "toast":
                    //显示toast消息
                    ToastUtils.makeText(data.getMessage());
                    break;
            }
        }

        /**
         * Derives the picker options from the page's flags. For images only, a maximum of 1 and
         * editing allowed: selectModel 3, one type per pick, single video pick and auto-complete
         * all on. For images and videos with a maximum of 9: both MIME groups, mixed types
         * allowed, several videos allowed, no auto-complete.
         */
        private void openAlums(JsResultBean.JsResultData data, String callBack) {
            Set<MimeType> mimeTypeSet = new HashSet<>();
            if (data.isAllowSelectImage()) {
                mimeTypeSet.addAll(EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF, MimeType.BMP, MimeType.WEBP));
            }
            if (data.isAllowSelectVideo()) {
                mimeTypeSet.addAll(EnumSet.of(MimeType.MPEG, MimeType.MP4, MimeType.QUICKTIME, MimeType.THREEGPP, MimeType.THREEGPP2, MimeType.MKV, MimeType.WEBM, MimeType.TS, MimeType.AVI));
            }
            // 3 when image editing is allowed, else 0; the value 3 also makes startConvertBase64
            // read crop URLs.
            selectModel = 0;
            if (data.isAllowEditImage()) {
                selectModel = 3;
            }
            boolean singlePickImageOrVideoType = true;
            // Only items of one kind may be picked together unless the page allows both images and
            // videos.
            if (data.isAllowSelectImage() && data.isAllowSelectVideo()) {
                singlePickImageOrVideoType = false;
            }
            boolean setVideoSinglePick = true;
            // Several videos may be picked only when videos are allowed and the maximum is not 1.
            if (data.getMaxSelectCount() != 1 && data.isAllowSelectVideo()) {
                setVideoSinglePick = false;
            }
            data.isAllowEditVideo();
            boolean singlePickWithAutoComplete = false;
            // Finishing on a single tap applies only to an editable single pick; with a larger
            // maximum a tap must not end the pick.
            if (data.isAllowEditImage() && data.getMaxSelectCount() == 1) {
                singlePickWithAutoComplete = true;
            }
            // The durations are in milliseconds: 20 * 60 * 1000 = 1,200,000 (20 minutes) and 1 *
            // 60 * 1000 = 60,000 (one minute). GIF is in the accepted set and is also passed to
            // filterMimeTypes.
            ImagePicker
                    .withMulti(new ImagePickerPresenter())            //指定多选模式加载器
                    .setMaxCount(data.getMaxSelectCount())               //指定选择数量
                    .setColumnCount(4)               //每行数量
                    .mimeTypes(mimeTypeSet)
                    .filterMimeTypes(MimeType.GIF) //需要过滤展示的类型
                    .showCamera(true)                         //显示拍照
                    .setPreview(true)                         //是否开启预览
                    .setPreviewVideo(true)                   //是否播放视频
                    .setVideoSinglePick(setVideoSinglePick)                   //只选中一个视频文件
                    .setSinglePickImageOrVideoType(singlePickImageOrVideoType) //单选图片或者是视频类型模式开关
                    .setSinglePickWithAutoComplete(singlePickWithAutoComplete) //这里单选只是说：单图片或者单视频，因此多选下必须关闭，否则点击无效果
                    .setOriginal(true)                        //是否使用原图
                    .setDefaultOriginal(false)                //默认原图按钮是否勾选
                    .setSelectMode(selectModel)                  //图片选择模式
                    .setMaxVideoDuration(20 * 60 * 1000)//视频最大时长
                    .setMinVideoDuration(1 * 60 * 1000)//视频最小时长
                    .setLastImageList(null)     //添加之前已经选择的数据列表
                    .setShieldList(null)     //筛选屏蔽图片列表
                    .pick(WebViewActivity.this, new OnImagePickCompleteListener() {
                        @Override
                        public void onImagePickComplete(ArrayList<ImageItem> items) {
                            LogUtils.d("图片选择返回内容==" + GsonUtils.toJson(items));
                            startConvertBase64(items, callBack);//开始进行图片的base64转化
                        }
                    });
        }

        /**
         * Clears the previous result, shows a loading view and converts each item to a data URL on
         * an io thread; since each inner Observable.just emits at once, results arrive in item
         * order. The loading view is closed in both onError and onComplete.
         */
        private void startConvertBase64(ArrayList<ImageItem> items, String callBack) {
            selectPath = null;
            LoadingUtil.openLoadingView(WebViewActivity.this);
            Observable.fromIterable(items)
                    .flatMap(new Function<ImageItem, ObservableSource<String>>() {
                        @Override
                        public ObservableSource<String> apply(ImageItem imageItem) throws Exception {
                            String convertPath = imageItem.getPath();
                            // With editing on, the cropped file is converted instead of the
                            // original.
                            if (selectModel == 3) {
                                convertPath = imageItem.getCropUrl();
                            }
                            return Observable.just(convertBase64(convertPath, imageItem.getMimeType()));
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String s) {
                            // Created on the first result, so an empty selection leaves selectPath
                            // null when onComplete sends it.
                            if (null == selectPath) {
                                selectPath = new ArrayList<>();
                            }
                            selectPath.add(s);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // One failed conversion ends the stream; images converted before it
                            // are dropped and the callback gets an empty bean.
                            LogUtils.d(e.getMessage());
                            LoadingUtil.closeLoadingView();
                            // The page still gets its answer, with no images.
                            mAgentWeb.getJsAccessEntrace().quickCallJs(callBack, GsonUtils.toJson(new ImagesH5Bean()));
                        }

                        @Override
                        public void onComplete() {
                            // Runs once after every item is converted; the callback gets the data
                            // URLs in pick order.
                            LoadingUtil.closeLoadingView();
                            ImagesH5Bean imagesH5Bean = new ImagesH5Bean();
                            imagesH5Bean.setImgSrc(selectPath);
                            LogUtils.d("图片回传h5数据 = " + GsonUtils.toJson(imagesH5Bean));
                            mAgentWeb.getJsAccessEntrace().quickCallJs(callBack, GsonUtils.toJson(imagesH5Bean));//将相册内容返回给h5
                        }
                    });


        }

        /**
         * The image is loaded through BitmapUtil.getSmallBitmap with 720 and 1024 as size
         * arguments before encoding. A WebP source, for example, is re-encoded as PNG and labelled
         * "image/png", so the label matches the encoded bytes.
         */
        private String convertBase64(String path, String mimeType) {
            Bitmap bitmap = BitmapUtil.getSmallBitmap(path, 720, 1024);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // A JPEG photo is written as JPEG at quality 75; anything else as lossless PNG, which
            // ignores the quality.
            boolean jpeg = "image/jpeg".equals(mimeType);
            bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 75, baos);
            try {
                baos.flush();
                baos.close();
            } catch (IOException e) {
                Log.e("SingleImageLayout", "", e);
            }
            // NO_WRAP keeps the Base64 on one line so it can be passed as a single JS argument.
            // The result looks like "data:<type written>;base64,<data>".
            return "data:" + (jpeg ? mimeType : "image/png") + ";" + "base64," + Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        }
    }


    /**
     * 调用web端的方法
     *
     * @param eventName web端指定回调的函数
     */
    public void uploadParam2Web(String eventName) {
        if (null != mAgentWeb) {
            mAgentWeb.getJsAccessEntrace().quickCallJs(eventName);
        }
    }

    /**
     * 调用web端的方法
     *
     * @param eventName web端指定回调的函数
     * @param value     value相关的参数
     */
    public void uploadParam2Web(String eventName, String value) {
        if (null != mAgentWeb) {
            mAgentWeb.getJsAccessEntrace().quickCallJs(eventName, value);
        }
    }

    //进入h5界面后设置头部部分内容
    private void setNavigationStyle(JsResultBean.JsResultData data) {
        if (data.isHidden()) {
            createActionBar().hideTitle();//隐藏标题头
        } else {
            createActionBar().showTitle();//显示标题
            createActionBar().setTitleContent(data.getTitle().getName());//设置标题头名称
        }
    }

    /**
     * Asks for the phone permission through PermissionUtil on the main thread, using the helpers
     * built in the constructor; success only logs, and both failure handlers do nothing.
     */
    public void callPhone() {
        runOnUiThread(() -> PermissionUtil.callPhone(new PermissionUtil.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                LogUtils.d("已有电话权限");
            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {

            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {

            }
        }, rxPermissions, rxErrorHandler));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back is consumed here. It steps through web history first and finishes only when
        // there is none left.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (!mAgentWeb.back()) {
            finish();
        }
        // Returning true marks Back as handled, so the base class doesn't also close the activity.
        return true;
    }
}
