/*
 * Embeds a forum web page inside a host activity. onShow inflates a layout into the caller's
 * RelativeLayout, configures a WebView, registers JavaScript bridge objects and loads the
 * normalized source URL. Through those bridges the page drives native UI: it can show or hide the
 * input footer, open photo preview or selection, switch URL or close the view. Native code answers
 * by evaluating replyc2web or paramc2web in the page. The host must forward activity results,
 * permission results and back presses, and shared state includes the pending upload callbacks, the
 * temporary camera path or URI, MainApp's photo selection list and static flags in CCConfig and
 * MainApp.
 */
package com.renletra.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renletra.R;
import com.renletra.activity.ActivitySwitcher;
import com.renletra.activity.PhotoAlbumForResultActivity;
import com.renletra.core.MainApp;
import com.renletra.mgr.PermissionConfigMgr;
import com.renletra.mgr.PhotoSelectListMgr;
import com.renletra.misc.AlbumHelper;
import com.renletra.misc.BgShapeUtil;
import com.renletra.misc.CCConfig;
import com.renletra.misc.CCLog;
import com.renletra.misc.CCScreenInfo;
import com.renletra.misc.FileUtil;
import com.renletra.misc.GetPathFromUri4kitkat;
import com.renletra.misc.MyFileProvider;
import com.renletra.misc.OnWebCallBack;
import com.renletra.misc.OnWebViewCloseCallBack;
import com.renletra.misc.PermissionController;
import com.renletra.misc.SdkWebViewClient;
import com.renletra.misc.SysImagePickerHelper;
import com.renletra.obj.ImageItem;
import com.renletra.pool.EmoPool;
import com.renletra.widget.CCResizeLayout;
import com.renletra.widget.CCResizeLayoutCallBack;
import com.renletra.widget.JSKit;
import com.renletra.widget.PhotoChannelMenu;
import com.renletra.widget.WebViewFileChooseMenu;
import com.renletra.widget.WebViewFullscreenHolder;
import com.renletra.widget.bar.InputFootBar;
import com.renletra.widget.bar.PageHeadBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 论坛view
 */

public class ForumView {

    private static final String TAG = ForumView.class.getSimpleName();

    public static final String KEY_URL = "key_url"; // 需要加载的论坛地址
    public static final String KEY_TITLE = "key_title"; // 标题
    public static final String KEY_HEAD_BAR = "key_head"; // 是否显示标题栏
    public static final String KEY_PHOTO = "key_photo";
    public static final String KEY_ENTER_PATTERN = "key_enter"; // 进入方式

    /**
     * Request codes for startActivityForResult. 1 is camera capture, 2 is the system file picker
     * for a WebView upload, 3 is handled as a footer image pick and 4 as a reply image selection
     * started from the page. onActResultWebView branches on these values.
     */
    public static final int GET_IMAGE_VIA_CAMERA = 1;
    public static final int FILE_CHOOSE_RESULT_CODE = 2;
    public static final int FILE_CHOOSE_INNER_CODE = 3;
    public static final int FILE_CHOOSE_REPLY_CODE = 4;
    /**
     * Prefix used to run script through loadUrl on releases below KitKat, where evaluateJavascript
     * is not available.
     */
    public static final String JS_PRE = "javascript:";
    // JS调用Android回复消息
    public static final String FUNCTION_REPLY_TO_WEB = "replyc2web";
    /**
     * Page function that receives the input bar height from sendInputBarHeight.
     */
    public static final String FUNCTION_PARAM_TO_WEB = "paramc2web";

    /**
     * Pending upload callbacks from the WebView. The array form comes from onShowFileChooser and
     * the single-URI form from openFileChooser. Each is answered with onReceiveValue and then set
     * to null, and onActResultWebView checks the array form first.
     */
    private ValueCallback<Uri[]> mUploadMessageAboveL = null;
    private ValueCallback<Uri> mUploadMessage = null;
    // 相机类获取照片以此种方式
    private String mTmpTakePhotoName = "";
    /**
     * On Q and above, the camera target is a MediaStore row whose URI string is kept here; below
     * Q, the file path goes into mTmpTakePhotoName instead. Both are filled either by
     * startTookPhoto or by the footer's photo menu callback.
     */
    private String mTempTakePhotoUriString = "";

    private MyWebViewClient mWebViewClient;
    private MyWebChromeClient mWebChromeClient;

    private WebViewFileChooseMenu mFileChooseMenu;

    private EmoPool mEmoPool;
    private PermissionController mPermissionController;

    private boolean mIsBackFromPhotoSelect = false;
    /**
     * Applied to the header only once, in initAndLoadUrl; the newswitchweb2c bridge writes it
     * afterwards.
     */
    private boolean mIsShowHead = false;

    private View mMainView;
    private PageHeadBar mHeader;
    private RelativeLayout mLoadingBar;
    private ImageView mLoadingBack;
    private ImageView mLoadingClose;
    private ProgressBar mLoadingProgress;
    private ProgressBar mProgressBar;
    private RelativeLayout mRefreshLayout;
    private WebView mWebView;
    private TextView mRefreshText;
    /**
     * Kept so onBackActivity can detach the portrait listener if the view closes before its first
     * draw.
     */
    private ViewTreeObserver.OnPreDrawListener mMainViewObserver;

    /**
     * Host activity, set in initAndLoadUrl; most methods here assume onShow has already run.
     */
    private Activity mContext;

    private String mLeftBtText;
    private String mRightBtText;
    private Runnable mLeftBtCallback;
    private Runnable mRightBtCallback;

    /**
     * 0 is the default entry mode: the loading buttons default to hidden and the title bars are
     * hidden once a page finishes loading. Any other value makes both buttons default to shown.
     */
    private int mEnterPattern = 0;

    //首次加载的url
    private String mCurrentUrl;

    // 以下是用于输入框的变量
    private InputFootBar mFootBar = null;
    /**
     * Tri-state visibility for the back and close loading buttons. 3 means the host never set it,
     * and initAndLoadUrl replaces it with a default from mEnterPattern; 1 shows the button and 2
     * hides it.
     */
    private static final int FLAG_BT_VISIBITY_NOT_SETTING = 3;
    private static final int FLAG_BT_SHOW = 1;
    private static final int FLAG_BT_HIDE = 2;
    private int mLoadingBackBtFLag = FLAG_BT_VISIBITY_NOT_SETTING;
    private int mLoadingCloseBtFLag = FLAG_BT_VISIBITY_NOT_SETTING;
    private String mSrcTitle = null;
    /**
     * Normalized start URL from setSourceUrl. The retry link reloads this URL, not the last
     * visited page.
     */
    private String mSrcUrl = null;
    /**
     * Single worker thread for sendMsgToWeb, so image encoding runs off the UI thread and sends
     * run one at a time in the order they were clicked. Shut down by onBackActivity.
     */
    private ExecutorService singleSendMsgToWebThread;

    private CCResizeLayout mResizeLayout;
    private RelativeLayout mRoot;

    // 输入框滑入滑出的动画
    private TranslateAnimation mShowAction = null;
    private TranslateAnimation mHideAction = null;

    /**
     * True while the about:blank error page is showing. It keeps the title bar visible after load,
     * and onPageStarted resets it for any other URL.
     */
    private boolean isShowBlank = false;
    /**
     * Set by setWebViewPortrait. It forces portrait after the first draw and makes onBackActivity
     * restore the orientation saved in activityOriginOrientation.
     */
    private boolean isNeedWebViewPortrait = false;

    // 进入前Activity的屏幕方向
    private int activityOriginOrientation;

    public void setOnWebViewCloseCallback(OnWebViewCloseCallBack onWebViewCloseCallback) {
        // Stored in MainApp, so it is process-wide. onBackActivity invokes it and then clears
        // MainApp.
        MainApp.setWebCloseCallBack(onWebViewCloseCallback);
    }

    public void setPattern(int pattern) {
        // Call before onShow to change the default loading-button visibility, which is resolved
        // once in initAndLoadUrl. Page-finish handling keeps reading this value afterwards.
        mEnterPattern = pattern;
        CCLog.d(TAG, "WithInputToolWebActivity setPattern:" + mEnterPattern);
    }

    public void setLoadingBackBtShowable(boolean showFlag) {
        // Overrides the pattern-based default. The flag is read each time a page starts or
        // finishes, so a later call takes effect on the next load.
        mLoadingBackBtFLag = showFlag ? FLAG_BT_SHOW : FLAG_BT_HIDE;
    }

    public void setLoadingCloseBtShowable(boolean showFlag) {
        mLoadingCloseBtFLag = showFlag ? FLAG_BT_SHOW : FLAG_BT_HIDE;
    }

    public void isLog(boolean isShowLog) {
        // Writes a static flag, so it changes logging for every ForumView in the process.
        CCConfig.LOG = isShowLog;
    }

    public void setLogAgent(CCLog.CCLogInterface agent) {
        CCConfig.setLogAgent(agent);
    }

    public void setOnWebViewCallback(OnWebCallBack onWebViewCallback) {
        // The callback is stored only if setIsOpenJsInterfaceSupport(true) was called first;
        // otherwise this call has no effect.
        if (CCConfig.JS_INTERFACE_SUPPORTED) {
            MainApp.setWebCallback(onWebViewCallback);
        }
    }

    public void setIsOpenJsInterfaceSupport(boolean isOpenJsInterfaceSupport) {
        CCConfig.JS_INTERFACE_SUPPORTED = isOpenJsInterfaceSupport;
    }

    public void setWebViewPortrait() {
        // Read while the view is built, so call this before onShow.
        isNeedWebViewPortrait = true;
    }

    // 设置底部按钮文本信息
    public void setBottomBtInfo(String leftBtText, Runnable leftCallback, String rightBtText, Runnable rightCallback) {
        // Texts are applied only when setBtInfo runs from showBottomBtBar. The callbacks are read
        // at click time, so replacing them later works without showing the bar again.
        mLeftBtText = leftBtText;
        mLeftBtCallback = leftCallback;
        mRightBtText = rightBtText;
        mRightBtCallback = rightCallback;
    }

    private boolean isShowBottomBtBar = false;

    // 设置底部按钮显示与否
    public void showBottomBtBarAble(boolean flag) {
        // Before onShow the bar view does not exist, so only the flag is stored; initAndLoadUrl
        // then calls this method again to apply it.
        isShowBottomBtBar = flag;
        if (mRlBottomBarWithBt == null) {
            return;
        }
        if (flag) {
            showBottomBtBar();
        } else {
            mRlBottomBarWithBt.setVisibility(View.GONE);
        }
    }

    private boolean mUseNewStyleTopBar = false;

    /**
     * 头部样式是否生效
     */
    public void setUseNewStyleTopBar(boolean isUse) {
        // Chooses between PageHeadBar (true) and the older loading bar (false) in showTitleBar and
        // showFullTitleBar.
        mUseNewStyleTopBar = isUse;
    }

    public static void setDefaultUseSysImagePicker(boolean isUseSysImagePicker) {
        // Static, process-wide switch. The photo-select bridge, onActResultWebView and
        // sendMsgToWeb read it to choose the system picker path instead of the in-app album.
        MainApp.mUseSysImagePicker = isUseSysImagePicker;
    }

    public ForumView(String url) {
        // Only normalizes and stores the URL; nothing is inflated or loaded until onShow.
        setSourceUrl(url);
    }


    /**
     * Builds and loads the view immediately, but defers CCScreenInfo.init to the holder's first
     * pre-draw, when its measured width and height are known. The listener removes itself, so
     * screen info is initialised once per call. If either argument is null, nothing happens and
     * null is returned.
     */
    public View onShow(final Activity activity, final RelativeLayout holder) {
        if (activity != null && holder != null) {
            holder.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    holder.getViewTreeObserver().removeOnPreDrawListener(this);

                    int width = holder.getWidth();
                    int height = holder.getHeight();
                    CCScreenInfo.init(activity, width, height);
                    return true;
                }
            });

            return initAndLoadUrl(activity, holder);
        }
        return null;
    }

    /**
     * Works like the other onShow, but the caller supplies the size, so CCScreenInfo is
     * initialised before the view is built.
     */
    public View onShow(Activity activity, RelativeLayout holder, int width, int height) {
        if (activity != null && holder != null) {
            CCScreenInfo.init(activity, width, height);
            return initAndLoadUrl(activity, holder);
        }
        return null;
    }

    /**
     * The order of steps matters. The original orientation is captured before any portrait change,
     * the bottom bar is built before its visibility is applied, and WebView clients, settings and
     * bridges are in place before the first loadUrl. The view is added to the holder only after
     * the footer exists. Returns the inflated root, which onBackActivity later removes.
     */
    private View initAndLoadUrl(Activity activity, RelativeLayout holder) {
        this.mContext = activity;
        this.activityOriginOrientation = this.mContext.getRequestedOrientation();
        this.mRoot = holder; // relative_layout
        this.singleSendMsgToWebThread = Executors.newSingleThreadExecutor();
        MainApp.getInstance().mIsNewLogic = true;

        mPermissionController = new PermissionController();

        mEmoPool = EmoPool.getInstance(this.mContext);

        mMainView = View.inflate(this.mContext, R.layout.sdk_activity_web_withinput, null);

        initBottomBtBarView(mMainView);
        showBottomBtBarAble(isShowBottomBtBar);

        mHeader = mMainView.findViewById(R.id.page_head_bar);

        mLoadingBar = mMainView.findViewById(R.id.loading_bar);
        mLoadingBack = mMainView.findViewById(R.id.loading_back);
        mLoadingClose = mMainView.findViewById(R.id.loading_close);
        // Example: with mEnterPattern 0 and no setter call, both flags change from 3 to 2
        // (hidden); with pattern 1 both become 1 (shown). A value set explicitly by the host is
        // kept.
        if (mLoadingBackBtFLag == FLAG_BT_VISIBITY_NOT_SETTING) {
            mLoadingBackBtFLag = mEnterPattern == 0 ? FLAG_BT_HIDE : FLAG_BT_SHOW;
        }
        if (mLoadingCloseBtFLag == FLAG_BT_VISIBITY_NOT_SETTING) {
            mLoadingCloseBtFLag = mEnterPattern == 0 ? FLAG_BT_HIDE : FLAG_BT_SHOW;
        }
        mHeader.setVisibility(mIsShowHead ? View.VISIBLE : View.GONE);

        mProgressBar = mMainView.findViewById(R.id.loading_progressbar);
        mRefreshLayout = mMainView.findViewById(R.id.rl_refresh);
        mRefreshText = mMainView.findViewById(R.id.tv_refresh);
        mRefreshLayout.setVisibility(View.GONE);
        // Wrapping the retry text in u tags makes Html.fromHtml render it underlined.
        mRefreshText.setText(Html.fromHtml("<u>" + this.mContext.getString(R.string.web_sdk_click_to_retry) + "</u>"));

        mWebView = mMainView.findViewById(R.id.webbroswer);
        mWebViewClient = new MyWebViewClient(mWebView);
        mWebView.setWebViewClient(mWebViewClient);
        mWebChromeClient = new MyWebChromeClient(mContext, mWebView);
        mWebView.setWebChromeClient(mWebChromeClient);

        // webview允许https页面加载http资源，使用默认缓存策略
        {
            // JavaScript, DOM storage, database and file access are enabled; password and
            // form-data saving are disabled. The user agent keeps the system string and appends a
            // fixed token. Mixed content is always allowed from Lollipop on, where that setting
            // exists.
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            String ua = webSettings.getUserAgentString();
            ua = ua + " DyMessenger/1.3";
            webSettings.setUserAgentString(ua);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        }

        // Bridges are registered before the first loadUrl so the initial page already sees them.
        initAllJsKit();

        mLoadingProgress = mMainView.findViewById(R.id.loading_progress);
        mLoadingProgress.setProgress(0);
        mLoadingProgress.setVisibility(View.GONE);

        // mCurrentUrl starts as the source URL, and the WebView client updates it on each
        // navigation and page finish.
        mCurrentUrl = mSrcUrl;
        CCLog.d(TAG, "WithInputToolWebActivity loadUrl:" + mCurrentUrl, true);
        mWebView.loadUrl(mCurrentUrl);

        mResizeLayout = mMainView.findViewById(R.id.webbroswer_view);
        // The send callback hands the text to the single-thread executor, because sendMsgToWeb
        // encodes the selected images. The photo-path callback records where the footer's camera
        // capture will be stored: a URI string on Q and above, a file path below.
        // onActResultWebView's camera branch reads it back.
        mFootBar = new InputFootBar(mContext, mMainView, mResizeLayout, new InputFootBar.OnClickSend() {
            @Override
            public void onClick(final String str) {
                singleSendMsgToWebThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendMsgToWeb(str);
                    }
                });

            }
        }, new PhotoChannelMenu.PhotoPath() {
            @Override
            public void setPath(String path) {
                CCLog.i("photoChannelMenu " + path);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mTempTakePhotoUriString = path;
                } else {
                    setTmpTakePhotoName(path);
                }
            }
        });

        // When the soft keyboard opens or closes while the footer's function panel is showing, the
        // footer mode is refreshed through post, so it runs after the current callback returns.
        mResizeLayout.setCCResizeLayoutCallBack(new CCResizeLayoutCallBack() {
            @Override
            public void onSoftInputStateChange(boolean isOpen, int shift) {
                if (mFootBar.isShowingFunctionView()) {
                    mResizeLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            mFootBar.setCurrentMode();
                        }
                    });
                }
            }
        });

        mRefreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 重新刷新页面
                mWebView.loadUrl(mSrcUrl);
            }
        });

        // The footer starts hidden; pages open it through the replyweb2c and replywithparamweb2c
        // bridges.
        dismissInputTool();

        mRoot.addView(mMainView);

        initAction();
        initListener();

        // The portrait request waits for the first pre-draw of the main view. The listener clears
        // mMainViewObserver so that onBackActivity does not try to remove it again.
        if (isNeedWebViewPortrait) {
            mMainViewObserver = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (mMainView != null) {
                        mMainView.getViewTreeObserver().removeOnPreDrawListener(this);
                        mMainViewObserver = null;
                        makeScreenOrientationPortrait();
                    }

                    return true;
                }
            };
            mMainView.getViewTreeObserver().addOnPreDrawListener(mMainViewObserver);
        }
        return mMainView;
    }

    private void makeScreenOrientationPortrait() {
        CCLog.d(TAG, "make Screen Orientation Portrait", true);
        // Does nothing if the activity is gone or finishing, or if it already requests portrait.
        if (mContext != null && !mContext.isFinishing()) {
            if (mContext.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * A null title falls back to the WebView's current title. Empty titles, about:blank and
     * address-like titles matching text.text/text are ignored, so the header keeps its previous
     * title. For example, a title like host.name/path is skipped, while a plain page name is
     * shown.
     */
    private void refreshTitle(String title) {
        if (title == null) {
            title = mWebView.getTitle();
        }

        if (title == null || title.length() == 0 || title.equals("about:blank"
        ) || title.matches("[\\s\\S]+\\.[\\s\\S]+\\/[\\s\\S]+")) {
            return;
        }
        mHeader.setTitle(title);
    }

    private TextView mTvCenter; // 中心的（单一）bt
    private TextView mTvBtLeft; // 左按钮（双bt）
    private TextView mTvBtRight; // 右按钮（双bt）
    private LinearLayout mLlContainOneBt; // 只有一个bt
    private LinearLayout mLlContainTwoBt; // 两个bt
    private RelativeLayout mRlBottomBarWithBt;

    /**
     * The PageHeadBar right-button slot this view uses; every right-button call on mHeader passes
     * this same value.
     */
    private int titleRightType = PageHeadBar.BTN_RIGHT_4;

    private void initListener() {
        // Back buttons try WebView history first and close the whole view only when there is none.
        // Close buttons always close the view.
        mHeader.setRightBtnOnClickListener(titleRightType, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackActivity();
            }
        });

        mHeader.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!onWebViewBack()) {
                    onBackActivity();
                }
            }
        });

        mLoadingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!onWebViewBack()) {
                    onBackActivity();
                }
            }
        });

        mLoadingClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackActivity();
            }
        });
    }

    public void setSourceUrl(String srcUrl) {
        mSrcUrl = srcUrl;
        if (mSrcUrl == null) {
            mSrcUrl = "";
        }
        mSrcUrl = mSrcUrl.trim();

        mSrcUrl = redressUrl(mSrcUrl);
    }

    // 对外的关闭Forumview
    public boolean closeForumView() {
        // True only for the call that actually removes the view; false once it is already closed.
        return onBackActivity();

    }

    /**
     * Teardown runs only while the view is attached. It detaches any pending portrait listener and
     * removes the view, then calls the close callback and clears MainApp only when a callback is
     * set. It also clears SdkWebViewClient and PermissionConfigMgr, shuts down the send executor
     * and restores the saved orientation if portrait was forced. CCLog is cleared on every call,
     * including repeated calls that return false.
     */
    private boolean onBackActivity() {
        boolean isBackAct = false;
        if (mMainView != null) {
            if (mMainViewObserver != null) {
                mMainView.getViewTreeObserver().removeOnPreDrawListener(mMainViewObserver);
            }

            mRoot.removeView(mMainView);
            mMainView = null;
            isBackAct = true;
        }

        if (isBackAct) {
            // 通知外部页面已关闭
            if (MainApp.getWebCloseCallBack() != null) {
                MainApp.getWebCloseCallBack().callBack();
                MainApp.getInstance().clear();
            }
            SdkWebViewClient.clear();
            PermissionConfigMgr.getInstance().clear();
            singleSendMsgToWebThread.shutdown();

            if (isNeedWebViewPortrait && activityOriginOrientation != mContext.getRequestedOrientation()) {
                mContext.setRequestedOrientation(activityOriginOrientation);
            }
        }
        CCLog.clear();
        return isBackAct;
    }

    private boolean onWebViewBack() {
        // Going back also hides the input footer. Returns false when there is no history, which
        // callers treat as a request to close the view.
        CCLog.d(TAG, "onWebViewBack: canGoBack=" + mWebView.canGoBack(), true);
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            dismissInputTool();
            return true;
        }

        return false;
    }

    private String redressUrl(String url) {
        if (url == null) {
            url = "";
        }
        boolean hasScheme = true;
        String scheme = null;
        try {
            URI uri = new URI(url);
            scheme = uri.getScheme();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // 内部调用，外部可能传入null
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(scheme)) {
            hasScheme = false;
        }
        if (!hasScheme) {
            // 对于没有协议头部的，自动补上
            url = "http://" + url;
        }
        return url;
    }

    // 将文件登记到媒体库
    private Uri insertFileIntoMediaStore(Context context, File file) {
        // Registers a JPEG row named after the file, using its last-modified time as date taken.
        // Returns the new content URI, or null if the insert throws.
        ContentValues values = new ContentValues();
        values.put("_display_name", file.getName());
        values.put("mime_type", "image/jpeg");
        values.put("datetaken", Long.valueOf(file.lastModified()));
        Uri uri = null;

        try {
            ContentResolver cr = context.getContentResolver();
            uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uri;
    }

    /**
     * Keeps only the digits of the string. A URI ending in media/42 with no other digits gives 42;
     * digits elsewhere in the string would be joined in front.
     */
    private String getImageIdFromUriString(String uriString) {
        // 获取uri对应的id号
        return (Pattern.compile("[^0-9]").matcher(uriString)).replaceAll("").trim();
    }

    /**
     * Entry point the host must call from its onActivityResult; returns true when the result was
     * consumed here. If an array upload callback is pending, the whole result goes to
     * onActResultWebViewAboveLollipop; otherwise the request code selects a branch.
     */
    public boolean onActResultWebView(int requestCode, int resultCode, Intent intent) {
        CCLog.i(TAG, "onActResult, requestCode=" + requestCode +
                ", resultCode=" + resultCode +
                ", data=" + (intent == null ? "null" : (intent.getData() + ", SDK=" + Build.VERSION.SDK_INT)) +
                ", handleMsg=" + mUploadMessage +
                ", cameraPath=" + mTmpTakePhotoName, true);
        try {
            if (mUploadMessageAboveL != null) {
                return onActResultWebViewAboveLollipop(requestCode, resultCode, intent);
            } else {
                CCLog.i(TAG, "mUploadMessageAboveL is null");
            }
            // Each code also matches with 1<<16 added, for example 2 + 65536 = 65538, so a request
            // code carrying a value in its upper 16 bits still reaches this branch.
            if (requestCode == FILE_CHOOSE_RESULT_CODE || requestCode == (FILE_CHOOSE_RESULT_CODE + (1 << 16))) {
                // 文件选择类
                if (mUploadMessage == null) {
                    return false;
                }
                Uri result = null;
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    try {
                        result = intent.getData();
                        CCLog.i(TAG, "StartsWith:" + result.toString().startsWith("content://"));

                        if (result != null && result.toString().startsWith("content://")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                result = GetPathFromUri4kitkat.getPath(
                                        mContext, result);
                            } else {
                                result = AlbumHelper
                                        .fromMediaUriToFileUri(mContext,
                                                result);
                            }
                            CCLog.i(TAG, result.toString());
                        }
                    } catch (Exception e) {
                        CCLog.e(TAG, "upload pic fail:" + e.getMessage(), true);
                    }
                }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
                return true;
            } else if (requestCode == GET_IMAGE_VIA_CAMERA || requestCode == (GET_IMAGE_VIA_CAMERA + (1 << 16))) {
                // On Q and above, a cancelled capture deletes the MediaStore row whose URI was
                // stored for it, so no empty image entry remains, and the method returns false.
                if (resultCode != Activity.RESULT_OK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (!TextUtils.isEmpty(mTempTakePhotoUriString)) {
                        Uri uriToDelete = Uri.parse(mTempTakePhotoUriString);
                        if (uriToDelete != null) {
                            mContext.getContentResolver().delete(uriToDelete, null, null);
                        }
                    }
                    return false;
                }

                // No pending WebView upload means the capture came from the input footer. The
                // photo becomes a confirmed item in the shared selection list, and the footer's
                // preview is refreshed. On Q and above the item uses the MediaStore URI and its
                // digits as id; below Q it uses the file path as both id and path, and is added
                // only if the file exists.
                if (mUploadMessage == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        String imageId = getImageIdFromUriString(mTempTakePhotoUriString);
                        CCLog.i("imageId is " + imageId + " mTempTakePhotoUriString " + mTempTakePhotoUriString);
                        ImageItem temp_item = new ImageItem();
                        temp_item.setImageId(imageId);
                        temp_item.setImageUri(Uri.parse(mTempTakePhotoUriString));
                        temp_item.setImagePath(mTempTakePhotoUriString);
                        temp_item.setDateAdded("");
                        temp_item.setThumbnailPath(mTempTakePhotoUriString);
                        temp_item.setModifiedTime(0);

                        MainApp.getInstance().getPhotoSelectListMgr().addSelectingItemByImageCheckBox(temp_item);
                        MainApp.getInstance().getPhotoSelectListMgr().confirmSelect();

                        CCLog.d(TAG, "SIZE=" + MainApp.getInstance().getPhotoSelectListMgr().getSelectingSize());
                        mFootBar.showPhotoPrepare();
                    } else {
                        File file = new File(mTmpTakePhotoName);
                        if (file.exists()) {
                            String imageId = mTmpTakePhotoName;
                            CCLog.i("imageId is " + imageId);
                            ImageItem temp_item = new ImageItem();
                            temp_item.setImageId(imageId);
                            temp_item.setImageUri(null);
                            temp_item.setImagePath(mTmpTakePhotoName);
                            temp_item.setDateAdded("");
                            temp_item.setThumbnailPath(mTmpTakePhotoName);
                            temp_item.setModifiedTime(0);

                            MainApp.getInstance().getPhotoSelectListMgr().addSelectingItemByImageCheckBox(temp_item);
                            MainApp.getInstance().getPhotoSelectListMgr().confirmSelect();

                            CCLog.d(TAG, "SIZE=" + MainApp.getInstance().getPhotoSelectListMgr().getSelectingSize());
                            mFootBar.showPhotoPrepare();
                        }
                    }
                    return true;
                }

                Uri data = null;
                if (resultCode == Activity.RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        data = Uri.parse(mTempTakePhotoUriString);
                    } else {
                        File file = new File(mTmpTakePhotoName);
                        if (file.exists()) {
                            data = Uri
                                    .parse("file://" + mTmpTakePhotoName);
                            CCLog.i(TAG, data.toString());

                        }
                    }
                }
                mTmpTakePhotoName = null;
                mUploadMessage.onReceiveValue(data);
                mUploadMessage = null;
                return true;
            } else if (requestCode == FILE_CHOOSE_INNER_CODE) {
                CCLog.d(TAG, "onActResultWebView: showPhotoPrepare");

                // Code 3 forwards the result to SysImagePickerHelper only when the system picker
                // is in use, then refreshes the footer's photo preview in either case.
                if (MainApp.mUseSysImagePicker) {
                    SysImagePickerHelper.OnResultWhenFooterChoosePicReply(resultCode, intent, mContext, mWebView);
                }

                if (mFootBar != null) {
                    mFootBar.showPhotoPrepare();
                }
                return true;

            } else if (requestCode == FILE_CHOOSE_REPLY_CODE) {
                // When the system picker is in use, the helper handles the reply result and this
                // branch returns false.
                if (MainApp.mUseSysImagePicker) {
                    SysImagePickerHelper.OnResultWhenFileChooseReply(resultCode, intent, mContext, mWebView);
                    return false;
                }
                // 回复时选图片已跳转

                JSONObject jo = new JSONObject();
                // Builds an object with an images array from the confirmed selection. Below Q,
                // each file is encoded by photoToBase64Str. On Q and above, the image is loaded
                // through its URI, or one built from its id, then compressed, encoded with a
                // data-URL prefix and recycled. A null string, which can come from
                // photoToBase64Str, skips that image and shows a too-large toast.
                PhotoSelectListMgr photoSelectListMgr = MainApp.getInstance().getPhotoSelectListMgr();
                CCLog.d(TAG, "onActResultWebView: size=" + photoSelectListMgr.getSelectedSize());
                try {
                    JSONArray ja = new JSONArray();
                    String str;
                    ImageItem imageItem;
                    for (int i = 0; i < photoSelectListMgr.getSelectedSize(); i++) {
                        imageItem = photoSelectListMgr.getSelectedList().getByPosition(i);


                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            str = FileUtil.photoToBase64Str(imageItem
                                    .getImagePath());

                        } else {
                            String path = imageItem.getImagePath();
                            String imageId = imageItem.getImageId();
                            Uri uri = imageItem.getImageUri();
                            if (uri == null) {
                                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageId);
                            }
                            Bitmap bitmap = FileUtil.compressOwnLogicByUri(mContext, uri, path);
                            str = "data:image/gif;base64," + FileUtil.bitmapToBase64Str(bitmap);
                            if (bitmap != null) {
                                bitmap.recycle();
                            }

                        }

                        if (str == null) {
                            Toast.makeText(mContext, mContext.getString(R.string.web_sdk_picture_too_large), Toast.LENGTH_SHORT).show();
                            continue;
                        }
                        ja.put(str);
                    }
                    jo.put("images", ja);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The JSON goes to replyc2web as a single-quoted string argument, using
                    // evaluateJavascript on KitKat and above and a javascript: URL below. The
                    // selection list is cleared afterwards even if the call failed, and the method
                    // still returns false.
                    String callJson = jo.toString();
                    CCLog.d("dy_websdk", "ForumView, sdkInt: " + Build.VERSION.SDK_INT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        String javascript = FUNCTION_REPLY_TO_WEB + "('" + callJson + "')";
                        // 调用web的回复函数
                        mWebView.evaluateJavascript(javascript, null);
                    } else {
                        // JS调用OC 回复时，将图片发给JS（传bytes base64字符串）
                        String jsUrl = JS_PRE + FUNCTION_REPLY_TO_WEB + "('" + callJson + "')";
                        mWebView.loadUrl(jsUrl);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    CCLog.e(TAG, "file choose replyc2web fail:" + e.getMessage(), true);
                }
                // 清除list
                photoSelectListMgr.clearAllSelectedMapAndList();
            }
        } catch (Exception e) {
            CCLog.e(TAG, "on act result error:" + e.getMessage(), true);
        }

        return false;
    }


    /**
     * Handles the same file and camera cases for the Uri[] callback. Any other request code
     * returns false and does not touch the callback.
     */
    private boolean onActResultWebViewAboveLollipop(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSE_RESULT_CODE || requestCode == (FILE_CHOOSE_RESULT_CODE + (1 << 16))) {
            // 文件选择类
            Uri[] results = null;
            try {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    String dataString = data.getDataString();
                    CCLog.i(TAG, "onActResultWebViewAboveLollipop data is " + dataString);
                    ClipData clipData = data.getClipData();
                    // Multiple picks arrive as ClipData. If the intent also carries a data string,
                    // the single URI parsed from it replaces the ClipData array. Example: two clip
                    // items and no data string give an array of two URIs.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        CCLog.i(TAG, "onActResultWebViewAboveLollipop clipData.getItemCount() is " + clipData.getItemCount());
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null) {
                        results = new Uri[]{
                                Uri.parse(dataString)
                        };
                    }
                    if (results != null) {
                        CCLog.d(TAG, "onActResultWebViewAboveLollipop results.length is " + results.length);
                    } else {
                        CCLog.d(TAG, "onActResultWebViewAboveLollipop results is null");
                    }

                    for (Uri result : results) {
                        if (result != null) {
                            CCLog.i(TAG, "uri.toString " + result.toString());
                        }

                        if (result != null && result.toString().startsWith("content://")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                result = GetPathFromUri4kitkat.getPath(
                                        mContext, result);
                            } else {
                                result = AlbumHelper
                                        .fromMediaUriToFileUri(mContext,
                                                result);
                            }

                            CCLog.i(TAG, result.toString());

                        }
                    }
                }
            } catch (Exception e) {
                CCLog.e(TAG, "onActResultWebViewAboveLollipop upload pic fail:" + e.getMessage(), true);
            }
            // The callback is answered and cleared even after an exception, with null if nothing
            // was built, so the WebView can open a chooser again.
            mUploadMessageAboveL.onReceiveValue(results);
            mUploadMessageAboveL = null;
            CCLog.i(TAG, "onActResultWebViewAboveLollipop mUploadMessageAboveL = null", true);
            return true;

        } else if (requestCode == GET_IMAGE_VIA_CAMERA || requestCode == (GET_IMAGE_VIA_CAMERA + (1 << 16))) {
            Uri[] results = null;

            try {
                if (resultCode == Activity.RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        results = new Uri[]{Uri.parse(mTempTakePhotoUriString)};
                    } else {
                        File file = new File(mTmpTakePhotoName);
                        if (file.exists()) {
                            results = new Uri[]{
                                    Uri.parse("file://" + mTmpTakePhotoName)
                            };
                        }
                    }

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !TextUtils.isEmpty(mTempTakePhotoUriString)) {
                    mContext.getContentResolver().delete(Uri.parse(mTempTakePhotoUriString), null, null);
                }
                CCLog.d(TAG, "onActResultWebView " + mTmpTakePhotoName);

            } catch (Exception e) {
                CCLog.e(TAG, "onActResultWebViewAboveLollipop upload camera res fail:" + e.getMessage(), true);
            }
            mUploadMessageAboveL.onReceiveValue(results);
            CCLog.d(TAG, "onActResultWebView onReceiveValue");
            mTmpTakePhotoName = null;
            mUploadMessageAboveL = null;

            CCLog.i(TAG, "onActResultWebViewAboveLollipop GET_IMAGE_VIA_CAMERA mUploadMessageAboveL = null", true);

            return true;
        }

        return false;
    }


    private void activateFileChooser(String accept_type) {
        if (accept_type == null || accept_type.equals("")) {
            accept_type = "*/*";
        }
        Intent i = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            i.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            i.setAction(Intent.ACTION_PICK);
        }
        i.setType(accept_type);
        try {
            mContext.startActivityForResult(i, FILE_CHOOSE_RESULT_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, mContext.getString(R.string.web_sdk_intent_sys_app_failed), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 打开系统相机
     */
    private void activateCamera() {
        // With camera permission already granted, the capture starts at once. Otherwise an
        // optional explanatory dialog runs first; declining it answers any pending upload callback
        // with null so the page is not left waiting.
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        if (PermissionController.hasPermissions(mContext, permissions)) {
            startTookPhoto();
        } else {
            if (PermissionConfigMgr.getInstance().getShowAbleTipBeforeRequestPermission()) {
                PermissionConfigMgr.getInstance().showCameraPermissionTipDialog(mContext,
                        new Runnable() {
                            @Override
                            public void run() {
                                requestCameraPermission();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                CCLog.i("WebBrowser", "request Camera Permission onDenied", true);

                                if (mUploadMessage != null) {
                                    mUploadMessage.onReceiveValue(null);
                                    mUploadMessage = null;
                                }
                                if (mUploadMessageAboveL != null) {
                                    mUploadMessageAboveL.onReceiveValue(null);
                                    mUploadMessageAboveL = null;
                                    CCLog.i(TAG, "onActResultWebViewAboveLollipop activateCamera onDenied mUploadMessageAboveL = null", true);
                                }
                            }
                        }
                );
            } else {
                // 不需要提示弹窗，直接请求权限
                requestCameraPermission();
            }
        }
    }

    private void requestCameraPermission() {
        // onWait and onDenied both complete the pending uploads with null, and onAllow starts the
        // capture. The system prompt's outcome reaches mPermissionController only through
        // onRequestPermissionsResult, which the host must forward.
        if (mPermissionController != null) {
            String[] permissionArr = {Manifest.permission.CAMERA};
            mPermissionController.checkPermissions(mContext, permissionArr, new PermissionController.IPermissionCallback() {
                @Override
                public void onAllow() {
                    CCLog.i("WebBrowser", "request Camera Permission allow", true);
                    startTookPhoto();
                }

                @Override
                public void onWait() {
                    CCLog.i("WebBrowser", "request Camera Permission wait", true);

                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                    if (mUploadMessageAboveL != null) {
                        mUploadMessageAboveL.onReceiveValue(null);
                        mUploadMessageAboveL = null;
                        CCLog.i(TAG, "onActResultWebViewAboveLollipop activateCamera mUploadMessageAboveL = null");
                    }
                }

                @Override
                public void onDenied() {
                    CCLog.i("WebBrowser", "request Camera Permission onDenied", true);

                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                    if (mUploadMessageAboveL != null) {
                        mUploadMessageAboveL.onReceiveValue(null);
                        mUploadMessageAboveL = null;
                        CCLog.i(TAG, "onActResultWebViewAboveLollipop activateCamera onDenied mUploadMessageAboveL = null");
                    }
                }
            });
        }
    }

    private void startTookPhoto() {
        // Requires mounted external storage. Below Q, the capture goes to a p<millis>.jpg file in
        // a cache folder under the app's external files directory. On Q and above, a new
        // MediaStore row is the target instead. Any exception here, including a missing directory,
        // shows the save-path toast.
        String state = Environment.getExternalStorageState();
        Intent intent;
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            try {
                // 拍照获取路径
                String path = mContext.getExternalFilesDir(null).getPath();
                CCLog.i("test", "change external to internal");
                CCLog.i("path is", path);

                path += File.separator + "cache" + File.separator;
                File destDir = new File(path);
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }

                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                String fileName = "p" + System.currentTimeMillis() + ".jpg";
                File file = new File(destDir, fileName);

                CCLog.d(TAG, "activateCamera " + file.getAbsolutePath());

                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    uri = createImageUri();
                    CCLog.i(TAG, "createImageUri " + uri.toString());
                    mTempTakePhotoUriString = uri.toString();
                } else {
                    setTmpTakePhotoName(file.getAbsolutePath());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //适配
                        String fileProvider = mContext.getPackageName() + ".fileprovider";
                        uri = MyFileProvider.getUriForFile(mContext, fileProvider, file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                }

                // 根据CAMERA返回的data无法获得File，专门用于记下path
                intent.putExtra("orientation", 0);
                // EXTRA_OUTPUT makes the camera write the full image to this URI.
                // onActResultWebView later reads the stored path or URI string.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                mContext.startActivityForResult(intent, GET_IMAGE_VIA_CAMERA);

            } catch (Exception e) {
                CCLog.e(TAG, "catch exception: " + e.getMessage().toString(), true);
                Toast.makeText(mContext, mContext.getString(R.string.web_sdk_save_path_not_found), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.web_sdk_sdcard_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inserts an empty image row into external storage when mounted, otherwise into internal
     * storage, and returns its URI for the camera to fill.
     */
    private Uri createImageUri() {
        String status = Environment.getExternalStorageState();

        // 判断是否有SD卡,优先使用SD卡存储,当没有SD卡时使用手机存储
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return mContext.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    /**
     * 文件选择弹层（菜单方式）
     */
    private void activateFileChooserMenu(String accept_type) {
        // The menu is created once and reused; on later calls the existing instance is dismissed
        // before it is shown again. Its listener sends a pick to the system chooser and a camera
        // choice to activateCamera, and answers pending uploads with null for any other type.
        CCLog.d(TAG, "WithInputToolWebActivity(activateFileChooserMenu): TYPE = " + accept_type, true);
        if (mFileChooseMenu == null) {
            mFileChooseMenu = new WebViewFileChooseMenu(mContext, new WebViewFileChooseMenu.OnFileChooserListener() {
                @Override
                public void chooseFileType(int type) {
                    CCLog.i(TAG, "choose file mode1 = " + type);
                    switch (type) {
                        case WebViewFileChooseMenu.TYPE_PICK: // 点击选择本地图片
                            activateFileChooser(mFileChooseMenu.getAcceptType());
                            break;

                        case WebViewFileChooseMenu.TYPE_CAMERA: // 点击拍照
                            activateCamera();
                            break;

                        default:
                            if (mUploadMessage != null) {
                                mUploadMessage.onReceiveValue(null);
                                mUploadMessage = null;
                            }

                            if (mUploadMessageAboveL != null) {
                                mUploadMessageAboveL.onReceiveValue(null);
                                mUploadMessageAboveL = null;
                                CCLog.i(TAG, "onActResultWebViewAboveLollipop  activateFileChooserMenu default mUploadMessageAboveL = null");
                            }

                            break;
                    }
                }
            }, R.layout.sdk_webview_file_choose_menu);

        } else {
            mFileChooseMenu.dismiss();
        }

        mFileChooseMenu.showMenu(accept_type, mResizeLayout);
    }

    /**
     * Creates one JSKit per action and exposes each to page script under the name passed to
     * addJavascriptInterface at the end. Each callback receives the raw payload string from the
     * page.
     */
    private void initAllJsKit() {
        // JS调用OC/Android 结束输入 关闭输入框
        JSKit jsKit_dimiss_tool_web_2C = new JSKit(mContext, new JSKit.OnJsClickCallBack() {
            @Override
            public void onClickCallBack(String payload) {
                CCLog.i("dissmisstoolweb2c->dissinputInputTool", true);

                dismissInputTool();
            }
        });

        // JS调用OC/Android 回复输入 调出输入框
        JSKit jsKit_reply_web_2C = new JSKit(mContext, new JSKit.OnJsClickCallBack() {
            @Override
            public void onClickCallBack(String payload) {
                CCLog.i("replyweb2c->showInputTool", true);
                // A payload such as {"disableImg":true} disables the image option. A missing key
                // or invalid JSON leaves it false.
                boolean disableImg = false;

                try {
                    JSONObject jo = new JSONObject(payload);


                    try {
                        if (jo != null) {
                            disableImg = jo.getBoolean("disableImg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                showInputTool(disableImg, false, false);
            }
        });

        JSKit jsKit_replywithparam_web_2C = new JSKit(mContext, new JSKit.OnJsClickCallBack() {
            @Override
            public void onClickCallBack(String payload) {
                CCLog.i("replywithparamweb2c->showInputToolWithParam", true);
                // The keys are read in order inside one try, so a missing key stops the rest.
                // {"disableImg":true} gives true, false, false, and values read before the missing
                // key stay set.
                boolean disableImg = false;
                boolean disableAt = false;
                boolean isShowKeyboard = false;

                try {
                    JSONObject jo = new JSONObject(payload);


                    try {
                        if (jo != null) {
                            disableImg = jo.getBoolean("disableImg");
                            disableAt = jo.getBoolean("disableAt");
                            isShowKeyboard = jo.getBoolean("isShowKeyboard");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                showInputTool(disableImg, disableAt, isShowKeyboard);
            }
        });


        // JS调用OC/Android 切换新webview
        JSKit jsKit_newswitch_web_2C = new JSKit(mContext, new JSKit.OnJsClickCallBack() {
            @Override
            public void onClickCallBack(String payload) {
                CCLog.i("newswitchweb2c->swithNewWebView", true);
                try {

                    // Expects a url and a showNavbar value. Only http and https targets pass;
                    // anything else is logged and ignored before showNavbar is read.
                    JSONObject jo = new JSONObject(payload);


                    // 需要加载的网页url，通过此方式
                    String targetUrl = jo.getString("url");
                    CCLog.i(TAG, "onClickCallBack url " + targetUrl);
                    if (!isWebUrl(targetUrl)) {
                        CCLog.i(TAG, "onClickCallBack ignore url " + targetUrl);
                        return;
                    }
                    // A missing showNavbar key throws here, after the URL check, so the page is
                    // not loaded.
                    boolean showNavbar = jo.getBoolean("showNavbar");
                    mIsShowHead = showNavbar;
                    mWebView.loadUrl(targetUrl);
                    // 切换了页面 把挑选的图片置空
                    MainApp.getInstance().getPhotoSelectListMgr().clearAllSelectedMapAndList();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // JS调用OC/Android 结束编辑 关闭输入法
        JSKit jsKit_hide_softinput_web_2C = new JSKit(mContext, new JSKit.OnJsClickCallBack() {
            @Override
            public void onClickCallBack(String payload) {
                CCLog.i("hidesoftinputweb2c->hideSoftInput", true);
                mFootBar.hideInputMethod();
            }
        });

        // JS调用OC/Android 结束编辑 关闭图片菜单栏
        JSKit jsKit_hide_functionview_web_2C = new JSKit(mContext, new JSKit.OnJsClickCallBack() {
            @Override
            public void onClickCallBack(String payload) {
                CCLog.i("hidefunctionviewweb2c->hideTools", true);
                mFootBar.hideFunctionView();
            }
        });


        // JS调用OC/Android  关闭输入法，关闭图片菜单栏
        JSKit jsKit_hide_inputandtools_web_2C = new JSKit(mContext, new JSKit.OnJsClickCallBack() {
            @Override
            public void onClickCallBack(String payload) {
                CCLog.i("hideinputandtoolsweb2c->hideInputAndTools", true);
                mFootBar.hideInputMethod();
                mFootBar.hideFunctionView();
            }
        });

        // JS调用OC 结束输入并关闭输入框input
        JSKit jsKit_hideinput_soft_web_2C = new JSKit(mContext, new JSKit.OnJsClickCallBack() {
            @Override
            public void onClickCallBack(String payload) {
                CCLog.i("hideinputandsoftsweb2c->hideInputAndSoft", true);
                mFootBar.hideInputMethod();
                dismissInputTool();
            }
        });

        // JS调用OC/Android 图片预览
        JSKit jsKit_switch_photopreview_web_2C = new JSKit(mContext, new JSKit.OnJsClickCallBack() {
            @Override
            public void onClickCallBack(String payload) {
                CCLog.i("switchphotopreviewweb2c->switchPhotoPreview", true);

                try {
                    // 获取jsapi写入的信息
                    JSONObject jo = new JSONObject(payload);


                    // images is read as a string and parsed again as an array; index is a string
                    // converted with Integer.valueOf. A non-numeric index throws, and the preview
                    // is not opened.
                    JSONArray urlArray = new JSONArray(jo.getString("images"));

                    String nowIndex = jo.getString("index");
                    ArrayList<String> urlArr = new ArrayList<String>();
                    for (int i = 0; i < urlArray.length(); i++) {
                        urlArr.add(urlArray.getString(i));
                    }

                    CCLog.i("urlArr is " + urlArr.toString());
                    ActivitySwitcher.switchToPhotoPreviewActivity(mContext, Integer.valueOf(nowIndex), urlArr, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // JS调用OC/Android 关闭当前webview
        JSKit jsKit_close_current_web_2C = new JSKit(mContext, new JSKit.OnJsClickCallBack() {
            @Override
            public void onClickCallBack(String payload) {
                CCLog.i("closecurrentweb2c->closeCurrentWebView", true);
                // Only steps back in history and hides the footer; with no history the view stays
                // open.
                onWebViewBack();
                dismissInputTool();
            }
        });

        // JS调用OC/Android 关闭所有webview
        JSKit jsKit_close_all_web_2C = new JSKit(mContext, new JSKit.OnJsClickCallBack() {
            @Override
            public void onClickCallBack(String payload) {
                CCLog.i("closeallweb2c->closeAllWebView", true);
                // Runs the same teardown as closeForumView, triggered from the page.
                onBackActivity();
            }
        });
        // JS调用OC/Android 相册选择图片
        JSKit jsKit_photo_select_2c = new JSKit(mContext, new JSKit.OnJsClickCallBack() {
            @Override
            public void onClickCallBack(String payload) {
                try {
                    // A missing maxSelectNum or isEditMode throws and nothing opens; isEditMode is
                    // only logged. Either picker reports back with FILE_CHOOSE_REPLY_CODE, and
                    // onActResultWebView posts the images to replyc2web.
                    JSONObject jo = new JSONObject(payload);

                    int maxSelectNum = jo.getInt("maxSelectNum");
                    int isEditMode = jo.getInt("isEditMode");

                    CCLog.d("photoselectweb2c->photoSelect " + maxSelectNum + "," + isEditMode);
                    if (MainApp.mUseSysImagePicker) {
                        // 调用系统响应并接收图片选择结果
                        SysImagePickerHelper.switchSysImagePicker(mContext, maxSelectNum, FILE_CHOOSE_REPLY_CODE);
                    } else {
                        // 进入图片选择界面
                        Intent intent = new Intent(mContext, PhotoAlbumForResultActivity.class);
                        intent.putExtra("max_num", maxSelectNum);
                        intent.putExtra("from", false);
                        intent.putExtra("code", FILE_CHOOSE_REPLY_CODE);
                        mContext.startActivityForResult(intent, FILE_CHOOSE_REPLY_CODE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CCLog.e(" js call photo select fail:" + e.getMessage(), true);
                }
            }
        });


        final int version = Build.VERSION.SDK_INT;
        // 移除旧版本系统自带的存在安全风险的JS接口
        if (version >= Build.VERSION_CODES.HONEYCOMB && version <= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
                mWebView.removeJavascriptInterface("accessibility");
                mWebView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The second argument is the global name the page script uses, for example
        // window.replyweb2c, so these names must match the page.
        mWebView.addJavascriptInterface(jsKit_close_current_web_2C, "closecurrentweb2c");
        mWebView.addJavascriptInterface(jsKit_newswitch_web_2C, "newswitchweb2c");
        mWebView.addJavascriptInterface(jsKit_switch_photopreview_web_2C, "switchphotopreviewweb2c");
        mWebView.addJavascriptInterface(jsKit_reply_web_2C, "replyweb2c");
        mWebView.addJavascriptInterface(jsKit_replywithparam_web_2C, "replywithparamweb2c");
        mWebView.addJavascriptInterface(jsKit_dimiss_tool_web_2C, "dissmisstoolweb2c");
        mWebView.addJavascriptInterface(jsKit_close_all_web_2C, "closeallweb2c");
        mWebView.addJavascriptInterface(jsKit_hide_softinput_web_2C, "hidesoftinputweb2c");
        mWebView.addJavascriptInterface(jsKit_hide_functionview_web_2C, "hidefunctionviewweb2c");
        mWebView.addJavascriptInterface(jsKit_hide_inputandtools_web_2C, "hideinputandtoolsweb2c");
        mWebView.addJavascriptInterface(jsKit_hideinput_soft_web_2C, "hideinputandsoftsweb2c");
        mWebView.addJavascriptInterface(jsKit_photo_select_2c, "photoselectweb2c");

    }

    private boolean isWebUrl(String url) {
        // The scheme check ignores case, so HTTPS passes. Empty strings, relative paths and other
        // schemes fail.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Show slides the footer up from one full own height below its place; hide slides it back down
     * by the same distance. Both take 500 ms.
     */
    private void initAction() {
        // 输入框根据点击按钮滑入滑出的acction
        mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);
        mHideAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mHideAction.setDuration(500);
    }

    public void setTmpTakePhotoName(String name) {
        // Called by startTookPhoto below Q and by the footer photo menu. onActResultWebView reads
        // it and then sets it to null.
        CCLog.d(TAG, "setTmpTakePhotoName: " + name);
        mTmpTakePhotoName = name;
    }

    /**
     * The host calls this on back press. Fullscreen video is closed first, then page history goes
     * back, then the view is closed. Returns true when handled; once the view is closed it returns
     * false, so the host can handle back itself.
     */
    public boolean onBackKeyDown() {
        if (mWebChromeClient != null && mWebChromeClient.inCustomView()) {
            mWebChromeClient.onHideCustomView();
            return true;
        } else if (!onWebViewBack()) {
            CCLog.d(TAG, "onBackKeyDown on back act");
            return onBackActivity();
        }

        return true;
    }

    public void showInputTool(boolean disableImg, boolean disableAt, boolean isShowKeyboard) {
        // mFootBar is created in initAndLoadUrl, so this needs onShow to have run.
        mFootBar.show(mShowAction, disableImg, disableAt, isShowKeyboard);

    }

    public void dismissInputTool() {
        mFootBar.dismiss(mHideAction);
    }

    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        if (mPermissionController != null) {
            mPermissionController.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs on the send executor. It encodes every confirmed image and builds an object with images
     * and content, then switches to the UI thread to call replyc2web, clear the selection and
     * reset the footer. Below Q with the system picker, images are decoded from their URI and kept
     * only if encoding gives a non-empty string; below Q otherwise, the file path is encoded
     * directly. On Q and above, the URI, or one built from the id, is used.
     */
    public void sendMsgToWeb(final String str) {
        JSONObject jo = new JSONObject();

        final PhotoSelectListMgr photoSelectListMgr = MainApp.getInstance().getPhotoSelectListMgr();
        MainApp.getInstance().getFileMgr(mContext);

        try {
            JSONArray ja = new JSONArray();
            ImageItem imageItem;

            for (int i = 0; i < photoSelectListMgr.getSelectedSize(); i++) {
                imageItem = photoSelectListMgr.getSelectedList().getByPosition(i);
                String imgStr = null;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    String path = imageItem.getImagePath();
                    if (MainApp.mUseSysImagePicker) {
                        if (imageItem.getImageUri() != null) {
                            Bitmap bitmap = FileUtil.compressOwnLogicByUri(mContext, imageItem.getImageUri(), "");
                            if (bitmap != null) {
                                String base64Str = FileUtil.bitmapToBase64Str(bitmap);
                                if (!TextUtils.isEmpty(base64Str)) {
                                    imgStr = "data:image/gif;base64," + base64Str;
                                }
                            }
                        }
                    } else {
                        imgStr = FileUtil.photoToBase64Str(path);
                    }
                } else {
                    String path = imageItem.getImagePath();
                    String imageId = imageItem.getImageId();
                    Uri uri = imageItem.getImageUri();
                    if (uri == null) {
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageId);
                    }
                    Bitmap bitmap = FileUtil.compressOwnLogicByUri(mContext, uri, path);
                    imgStr = "data:image/gif;base64," + FileUtil.bitmapToBase64Str(bitmap);
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }

                if (imgStr != null) {
                    ja.put(imgStr);
                }
            }

            jo.put("images", ja);
            jo.put("content", str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // 转义后放入JS单引号字符串，避免输入内容破坏脚本
            final String jsonStr = jo.toString().replace("\\", "\\\\").replace("'", "\\'");
            // The script call, clearing the selection and refreshing the footer all happen
            // together here on the UI thread.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        String javascript = FUNCTION_REPLY_TO_WEB + "('" + jsonStr + "')";
                        // 调用web的回复函数
                        mWebView.evaluateJavascript(javascript, null);
                    } else {
                        // JS调用OC 回复时，将图片发给JS（传bytes base64字符串）
                        String jsUrl = JS_PRE + FUNCTION_REPLY_TO_WEB + "('" + jsonStr + "')";
                        mWebView.loadUrl(jsUrl);
                    }
                    // 清除list
                    photoSelectListMgr.clearAllSelectedMapAndList();

                    mFootBar.initChatToolGridPage();
                    mFootBar.notifyDataSetChangedPhotoPrepare();
                }
            });

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            CCLog.e(TAG, "replyc2web fail:" + e.getMessage(), true);
        }

    }

    /**
     * Uses a javascript: URL on every release, so 120 becomes javascript:paramc2web('120') and the
     * page receives a string.
     */
    public void sendInputBarHeight(int inputBarHeight) {
        String jsUrl = JS_PRE + FUNCTION_PARAM_TO_WEB + "('" + inputBarHeight + "')";
        mWebView.loadUrl(jsUrl);
    }

    /**
     * Handles fullscreen video, loading progress, titles and file chooser requests for the
     * WebView. It holds the activity only weakly, and its fullscreen methods return at once if the
     * activity is gone or finishing.
     */
    class MyWebChromeClient extends WebChromeClient {
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        private WebViewFullscreenHolder videoFullView;
        private WeakReference<Activity> mActivityWeakReference = null;
        private WebView myWebView;

        MyWebChromeClient(Activity activity, WebView myWebView) {
            this.mActivityWeakReference = new WeakReference<>(activity);
            this.myWebView = myWebView;
        }

        /**
         * True while a fullscreen custom view is shown; onBackKeyDown checks it to leave
         * fullscreen first.
         */
        boolean inCustomView() {
            return (mCustomView != null);
        }


        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            final Activity activity = mActivityWeakReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            myWebView.setVisibility(View.INVISIBLE);

            // if a view already exists then immediately terminate the new one
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            videoFullView = new WebViewFullscreenHolder(activity);
            videoFullView.addView(view);
            if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {

                // Leaves a 42 dp margin: at the bottom when the activity requests portrait or
                // sensor portrait, otherwise on the right. At density 3.0, 42 dp is 42 * 3 + 0.5 =
                // 126.5, truncated to 126 px.
                int right = 0;
                int bottom = 0;
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                        activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                    bottom = dp2px(activity, 42);
                }
                if (bottom == 0) {
                    right = dp2px(activity, 42);
                }
                ((FrameLayout.LayoutParams) view.getLayoutParams()).setMargins(0, 0, right, bottom);

            }
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(videoFullView);
            mCustomView = view;
            mCustomViewCallback = callback;
            videoFullView.setVisibility(View.VISIBLE);
        }

        private int dp2px(Context context, float dpValue) {
            // Rounds to the nearest pixel by adding 0.5 before truncating. For example, 42 dp at
            // density 2.75 is 115.5 + 0.5 = 116 px.
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        }


        @Override
        public void onHideCustomView() {

            final Activity activity = mActivityWeakReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Hide the custom view.
            if (mCustomView == null)
                return;

            // Undoes onShowCustomView in reverse: the view leaves the holder, the holder leaves
            // the decor view, WebView is told the view is hidden and the page is shown again.
            mCustomView.setVisibility(View.GONE);
            if (videoFullView != null) {
                videoFullView.removeView(mCustomView);
                videoFullView.setVisibility(View.GONE);

                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                decor.removeView(videoFullView);
            }
            mCustomView = null;
            if (mCustomViewCallback != null) {
                mCustomViewCallback.onCustomViewHidden();
            }

            myWebView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Also reports progress to the activity window. At 100, both progress indicators are
            // hidden, and in pattern 0 the bars are hidden unless the blank error page is up.
            // showLoadingBt then reapplies the button state, so it decides the final bar
            // visibility.
            mContext.setProgress(newProgress);
            if (newProgress >= 100) {
                mProgressBar.setVisibility(View.INVISIBLE);
                mLoadingProgress.setVisibility(View.GONE);

                if (mEnterPattern == 0 && !isShowBlank) {
                    showFullTitleBar(false);
                }
                showLoadingBt();
            } else {
                mLoadingProgress.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            refreshTitle(title);
            CCLog.d(TAG, "MyWebChromeClient onReceivedTitle: " + title, true);

            // onReceivedHttpError is delivered only from M on, so older releases instead look for
            // 502 or 504 anywhere in the title.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if ((!TextUtils.isEmpty(title)) && (title.contains("502") || title.contains("504"))) {
                    showErrorView();
                }
            }
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            CCLog.i(TAG, "MyWebChromeClient webViewOpt, receiveTouchIconUrl, url=" + url + ", precomposed=" + precomposed);
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

        // 三个版本的调用形式
        // For Android 3.0-
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            CCLog.i(TAG, "MyWebChromeClient WebBroswerView, Android version 3.0-", true);
            openFileChooser(uploadMsg, "");
        }

        // For Android 3.0+
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // Every overload ends here. The single-URI callback is stored and the menu always
            // opens for images, whatever acceptType the page asked for.
            CCLog.i(TAG, "MyWebChromeClient WebBroswerView, Android version 3.0+" + acceptType, true);
            mUploadMessage = uploadMsg;
            activateFileChooserMenu("image/*");
        }

        // For Android 4.1+
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            CCLog.i(TAG, "MyWebChromeClient WebBroswerView, Android version 4.1+", true);
            openFileChooser(uploadMsg, acceptType);
        }

        // For Android 5.0+
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            CCLog.i(TAG, "MyWebChromeClient WebBroswerView, Android version 5.0+", true);
            if (filePathCallback == null) {
                CCLog.i(TAG, "filePathCallback is null", true);
            }
            // Returning true tells WebView the callback is kept here; it is answered later through
            // onActResultWebView or the permission and menu handlers.
            mUploadMessageAboveL = filePathCallback;

            activateFileChooserMenu("image/*");
            return true;
        }

    }

    /**
     * Adds to SdkWebViewClient: external-app links, progress and title updates, error pages with a
     * retry link, and an SSL error dialog.
     */
    class MyWebViewClient extends SdkWebViewClient {

        public MyWebViewClient(WebView webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Both overloads record the target URL, move focus to the WebView and hand the two
            // schemes matched by isH5PayUrl to an external app; other URLs go to SdkWebViewClient.
            // If starting the app throws, a toast is shown and the URL falls through to the
            // superclass.
            mCurrentUrl = url;
            view.requestFocus();
            CCLog.i(TAG, "webViewOpt, pageOverride, url=" + url, true);
            try {
                if (isH5PayUrl(url)) {
                    openPayAppByUrl(url);
                    return true;
                }
            } catch (Exception e) {
                if (mContext != null) {
                    Toast.makeText(mContext, R.string.web_sdk_fail_open_pay_app, Toast.LENGTH_LONG).show();
                }
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            mCurrentUrl = request.getUrl().toString();
            view.requestFocus();
            CCLog.i(TAG, "N shouldOverrideUrlLoading WebView url  " + view.getUrl(), true);
            CCLog.i(TAG, "N webViewOpt, pageOverride, url=" + request.getUrl().toString(), true);
            String url = request.getUrl().toString();
            try {
                if (isH5PayUrl(url)) {
                    openPayAppByUrl(url);
                    return true;
                }
            } catch (Exception e) {
                if (mContext != null) {
                    Toast.makeText(mContext, R.string.web_sdk_fail_open_pay_app, Toast.LENGTH_LONG).show();
                }
            }

            return super.shouldOverrideUrlLoading(view, request);
        }

        private boolean isH5PayUrl(String url) {
            // Only the two fixed prefixes count, and the match is case-sensitive.
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                    return true;
                }
            }
            return false;
        }

        /**
         * 以隐式intent的方式根据url打开第三方支付app
         *
         * @param url
         */
        private void openPayAppByUrl(String url) {
            // Starts an ACTION_VIEW intent for the URL. A missing handler throws, and the caller
            // turns that into a toast.
            if (TextUtils.isEmpty(url)) {
                return;
            }

            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            if (mContext != null) {
                mContext.startActivity(intent);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Progress can still be below 100 here; onProgressChanged then hides the indicators
            // later.
            if (mWebView.getProgress() >= 100) {
                mProgressBar.setVisibility(View.INVISIBLE);
                mLoadingProgress.setVisibility(View.GONE);
            }
            if (mEnterPattern == 0 && !isShowBlank) {
                CCLog.i(TAG, "webViewOpt, pageFinished loading bar GONE");
                showFullTitleBar(false);
            }
            showLoadingBt();
            mCurrentUrl = url;
            String title = mWebView.getTitle();
            refreshTitle(title);
            CCLog.i(TAG, "webViewOpt, pageFinished, progress=" + mWebView.getProgress() + ", url=" + url + ", pattern=" + mEnterPattern, true);
            // about:blank is the page loaded by the error paths, so when it finishes the full
            // title bar and the retry link are shown.
            if (url.equals("about:blank")) {
                showFullTitleBar(true);
                mRefreshLayout.setVisibility(View.VISIBLE);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Any real URL clears the error state; about:blank keeps it so the error page's title
            // bar stays visible.
            if (!"about:blank".equals(url)) {
                isShowBlank = false;
            }
            mRefreshLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            mLoadingProgress.setProgress(0);
            mLoadingProgress.setVisibility(View.VISIBLE);
            showLoadingBt();
            CCLog.i(TAG, "webViewOpt, pageStart, url=" + url, true);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Errors other than unsupported scheme or unsupported auth scheme count as network
            // failures. The code shows a toast, hides progress and, after 750 ms, if the view is
            // still open, shows the full title bar and retry link and loads about:blank.
            // Unsupported-scheme errors go to the superclass.
            boolean isNet = (errorCode != ERROR_UNSUPPORTED_SCHEME && errorCode != ERROR_UNSUPPORTED_AUTH_SCHEME);
            if (isNet) {
                Toast.makeText(mContext, mContext.getString(R.string.web_sdk_network_error), Toast.LENGTH_SHORT).show();
                mProgressBar.setVisibility(View.INVISIBLE);
                mLoadingProgress.setVisibility(View.GONE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mMainView != null) {
                                    showFullTitleBar(true);
                                    mRefreshLayout.setVisibility(View.VISIBLE);
                                    isShowBlank = true;
                                    dismissInputTool();
                                    mWebView.loadUrl("about:blank");
                                }
                            }
                        });

                    }
                }, 750);
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            CCLog.i(TAG, "webViewOpt, pageError, errorCode=" + errorCode + ", desc=" + description + ", url=" + failingUrl, true);
        }

        /**
         * Called only from M on, for any resource of the page; a 502 or 504 status triggers the
         * error view.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            CCLog.i(TAG, "onReceivedHttpError, stateCode=" + errorResponse.getStatusCode(), true);
            int statusCode = errorResponse.getStatusCode();
            if (502 == statusCode || 504 == statusCode) {
                showErrorView();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            CCLog.e(TAG, "SslError " + error.toString(), true);
            // Both dialog buttons call cancel on the handler, so the load with the certificate
            // error stops whichever button is tapped.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(R.string.web_sdk_ssl_error);
            builder.setPositiveButton(R.string.web_sdk_ssl_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton(R.string.web_sdk_ssl_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    handler.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Same sequence as the network branch of onReceivedError. The mMainView check skips the swap
     * to about:blank if the view closed during the 750 ms delay.
     */
    void showErrorView() {
        Toast.makeText(mContext, mContext.getString(R.string.web_sdk_network_error), Toast.LENGTH_SHORT).show();
        mProgressBar.setVisibility(View.INVISIBLE);
        mLoadingProgress.setVisibility(View.GONE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mMainView != null) {
                            showFullTitleBar(true);
                            mRefreshLayout.setVisibility(View.VISIBLE);
                            isShowBlank = true;
                            dismissInputTool();
                            mWebView.loadUrl("about:blank");
                        }
                    }
                });

            }
        }, 750);
    }

    /**
     * Rounded backgrounds use a 4 dp corner; the left button is white with a 2 dp red stroke and
     * the other two are solid red. setBackground exists from Jelly Bean on, and older releases use
     * setBackgroundDrawable.
     */
    private void initBottomBtBarView(View view) {
        mRlBottomBarWithBt = view.findViewById(R.id.rl_bottom_bar_with_bt);
        mLlContainTwoBt = view.findViewById(R.id.ll_contain_two_bt);
        mLlContainOneBt = view.findViewById(R.id.ll_contain_one_bt);

        mTvBtLeft = view.findViewById(R.id.tv_bt_left);
        mTvBtRight = view.findViewById(R.id.tv_bt_right);
        mTvCenter = view.findViewById(R.id.tv_center);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mTvCenter.setBackground(BgShapeUtil.drawRoundRect(Color.RED, CCScreenInfo.dipToPixel(4, mContext)));
            mTvBtLeft.setBackground(BgShapeUtil.drawRoundRect(Color.WHITE, CCScreenInfo.dipToPixel(4, mContext),
                    CCScreenInfo.dipToPixel(2, mContext), Color.RED));
            mTvBtRight.setBackground(BgShapeUtil.drawRoundRect(Color.RED, CCScreenInfo.dipToPixel(4, mContext)));
        } else {
            mTvCenter.setBackgroundDrawable(BgShapeUtil.drawRoundRect(Color.RED, CCScreenInfo.dipToPixel(4, mContext)));
            mTvBtLeft.setBackgroundDrawable(BgShapeUtil.drawRoundRect(Color.WHITE, CCScreenInfo.dipToPixel(4, mContext),
                    CCScreenInfo.dipToPixel(2, mContext), Color.RED));
            mTvBtRight.setBackgroundDrawable(BgShapeUtil.drawRoundRect(Color.RED, CCScreenInfo.dipToPixel(4, mContext)));
        }
    }

    /**
     * If the holder has not been laid out yet, the work waits for its first pre-draw. That
     * listener removes itself, so if the content height is still zero the bar is never sized. The
     * bar gets 12% of the holder's height minus padding and is shown only when a left text is set.
     */
    private void showBottomBtBar() {
        if (mRlBottomBarWithBt != null && mRoot != null) {
            if (mRoot.getHeight() <= 0) { // 还未进行初始化布局
                mRoot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        mRoot.getViewTreeObserver().removeOnPreDrawListener(this);

                        int l = mRoot.getHeight() - mRoot.getPaddingTop() - mRoot.getPaddingBottom();

                        if (l <= 0) {
                            return true;
                        }

                        setBtInfo();

                        // Example: a 1000 px holder with 20 px top and bottom padding gives l =
                        // 960 and a bar height of 12 * 960 / 100 = 115 px.
                        setHeightToRlBottomBarWithBt(12 * l / 100);
                        if (!TextUtils.isEmpty(mLeftBtText)) {
                            mRlBottomBarWithBt.setVisibility(View.VISIBLE);
                            mRlBottomBarWithBt.requestLayout();
                        }

                        return true;
                    }
                });
            } else {
                setBtInfo();

                int l = mRoot.getHeight() - mRoot.getPaddingTop() - mRoot.getPaddingBottom();
                setHeightToRlBottomBarWithBt(12 * l / 100);
                if (!TextUtils.isEmpty(mLeftBtText)) {
                    mRlBottomBarWithBt.setVisibility(View.VISIBLE);
                    mRlBottomBarWithBt.requestLayout();
                }
            }
        }
    }

    /**
     * Applied only when the bar sits in a RelativeLayout. For h = 115, the vertical padding is 115
     * / 12 = 9 px on each side and the text size is 115 / 2 = 57 px.
     */
    private void setHeightToRlBottomBarWithBt(int h) {
        if (mRlBottomBarWithBt.getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRlBottomBarWithBt.getLayoutParams();
            lp.height = h;
            mRlBottomBarWithBt.setLayoutParams(lp);

            mRlBottomBarWithBt.setPadding(0, h / 12, 0, h / 12);

            mTvBtLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, h / 2);
            mTvBtRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, h / 2);
            mTvCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, h / 2);
        }
    }

    /**
     * With no right text, one centred button shows the left text and runs the left callback;
     * otherwise two buttons are used. Missing text becomes an empty label.
     */
    private void setBtInfo() {
        if (mLlContainOneBt == null || mLlContainTwoBt == null) {
            return;
        }
        if (TextUtils.isEmpty(mRightBtText)) { // 只设置一个按钮
            mLlContainOneBt.setVisibility(View.VISIBLE);
            mLlContainTwoBt.setVisibility(View.GONE);

            String text = "";
            if (!TextUtils.isEmpty(mLeftBtText)) {
                text = mLeftBtText;
            }
            mTvCenter.setText(text);
            mTvCenter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mLeftBtCallback != null) {
                        mLeftBtCallback.run();
                    }
                }
            });
        } else { // 设置两个按钮
            mLlContainOneBt.setVisibility(View.GONE);
            mLlContainTwoBt.setVisibility(View.VISIBLE);

            String txtLeft = "";
            if (!TextUtils.isEmpty(mLeftBtText)) {
                txtLeft = mLeftBtText;
            }
            mTvBtLeft.setText(txtLeft);
            mTvBtLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mLeftBtCallback != null) {
                        mLeftBtCallback.run();
                    }
                }
            });

            String txtRight = "";
            if (!TextUtils.isEmpty(mRightBtText)) {
                txtRight = mRightBtText;
            }
            mTvBtRight.setText(txtRight);
            mTvBtRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mRightBtCallback != null) {
                        mRightBtCallback.run();
                    }
                }
            });
        }
    }

    /**
     * After initAndLoadUrl both flags hold 1 or 2, so from then on this always updates the bars.
     * While the blank error page is up, it forces the full title bar instead.
     */
    private void showLoadingBt() {
        // 仅在设了off/on后，显示title bar
        if (mLoadingBackBtFLag != FLAG_BT_VISIBITY_NOT_SETTING || mLoadingCloseBtFLag != FLAG_BT_VISIBITY_NOT_SETTING) {
            if (isShowBlank) {
                showFullTitleBar(true);
            } else {
                showTitleBar();
            }
        }

    }

    /**
     * New style: the header is hidden when neither button should show. Otherwise the back button
     * follows its flag, and the close button becomes INVISIBLE rather than GONE, so it keeps its
     * space. Old style: the loading bar is shown and each button is VISIBLE or GONE.
     */
    private void showTitleBar() {
        if (mUseNewStyleTopBar) {
            mLoadingBar.setVisibility(View.GONE);
            if (mLoadingBackBtFLag != FLAG_BT_SHOW && mLoadingCloseBtFLag != FLAG_BT_SHOW) {
                mHeader.setVisibility(View.GONE);
            } else {
                mHeader.setVisibility(View.VISIBLE);
                mHeader.setLeftBtnVisibility(mLoadingBackBtFLag == FLAG_BT_SHOW);
                mHeader.setRightBtnVisibility(titleRightType,
                        mLoadingCloseBtFLag == FLAG_BT_SHOW ? View.VISIBLE : View.INVISIBLE);
            }
        } else {
            mLoadingBar.setVisibility(View.VISIBLE);
            mLoadingBack.setVisibility(mLoadingBackBtFLag == FLAG_BT_SHOW ? View.VISIBLE : View.GONE);
            mLoadingClose.setVisibility(mLoadingCloseBtFLag == FLAG_BT_SHOW ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * true shows the chosen bar with both buttons regardless of the flags, as on the error page;
     * false hides both bar styles.
     */
    private void showFullTitleBar(boolean show) {

        if (show) {
            if (mUseNewStyleTopBar) {
                mLoadingBar.setVisibility(View.GONE);
                mHeader.setVisibility(View.VISIBLE);
                mHeader.setLeftBtnVisibility(true);
                mHeader.setRightBtnVisibility(titleRightType, View.VISIBLE);
            } else {
                mLoadingBar.setVisibility(View.VISIBLE);
                mLoadingBack.setVisibility(View.VISIBLE);
                mLoadingClose.setVisibility(View.VISIBLE);
            }
        } else {
            mLoadingBar.setVisibility(View.GONE);
            mHeader.setVisibility(View.GONE);
        }
    }

    public static String getSDKVersion() {
        return "1.14.3";
    }
}
