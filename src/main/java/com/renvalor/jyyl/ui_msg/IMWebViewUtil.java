/*
 * Keeps one app-wide WebView for the IM web page and drives it from native code. setActivity must
 * come before initWeb, which builds and configures the WebView, and initWeb before load, because
 * loadUrl does nothing without a WebView. load stores the page address in imUrl, and the jump and
 * logout methods then call page functions through javascript: URLs. Client callbacks use bLoading
 * and bLoadErr to keep the WebView hidden while a page loads and to toggle the error panel of the
 * IMFragment found in the activity. The page calls back through the Android interface, and chooser
 * results return through onActivityResultAboveL.
 */
package com.renvalor.jyyl.ui_msg;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.velnono.lib.base.bean.Bean;
import com.velnono.lib.base.klog.KLog;
import com.velnono.lib.base.utils.ToastUtil;
import com.renvalor.jyyl.utils.MimeTypeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class IMWebViewUtil {
    private static final String TAG = "IMWebViewUtil";
    /**
     * volatile so the unlocked first check in getInstance never sees a half-built object.
     */
    private static volatile IMWebViewUtil instance;

    /**
     * Set by onShowFileChooser; the WebView waits until onActivityResultAboveL passes it the
     * picked Uri or null and clears it.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Context for the WebView, permission prompts and started activities, and the place where
     * IMFragment is searched; set by setActivity or showWeb, and destroy clears it along with the
     * WebView.
     */
    private Activity activity;

    private WebView webView;
    private int nWebError = 0;

    /**
     * True from each loadUrl until a page finishes without a main-frame error; onReceivedError
     * only reports failures while it is set, and after a failure it stays true.
     */
    private boolean bLoading = false;
    /**
     * Cleared in onPageStarted and set by a main-frame error, so onPageFinished leaves the WebView
     * hidden and the error panel up.
     */
    private boolean bLoadErr = false;

    private boolean isLoad = false;

    /**
     * Empty until load runs; while empty the jump methods return early, links open in other apps
     * and every page permission request is denied.
     */
    private String imUrl;

    public boolean isLoad() {
        return isLoad;
    }

    public void setLoad(boolean load) {
        isLoad = load;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }


    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static IMWebViewUtil getInstance() {
        if (instance == null) {
            synchronized (IMWebViewUtil.class) {
                if (instance == null) {
                    instance = new IMWebViewUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 销毁
     */
    public void destroy() {
        // Only when a WebView exists is it destroyed and the singleton dropped, so the next
        // getInstance starts with no WebView and needs setActivity and initWeb again.
        if (instance != null) {
            if (webView != null) {
                //销毁webView
                webView.destroy();
                webView = null;

                activity = null;

                instance =null;
            }
        }

    }

    public void load(String token) {
        // The address joins the user's IM id from Bean with the token; it is kept in imUrl for
        // jumps, renderer recovery and permission origin checks.
        imUrl = "https://im.app.example/5wtalk/?ThirdLogin&tgid=" + Bean.getInstance().getUserInfo().getImUserId() + "&token=" + token;
        Log.i(TAG, "====IMWebViewUtil===>" + imUrl);
        // loadUrl skips the load while there is no WebView, yet isLoad is still set.
        loadUrl(imUrl);
        isLoad = true;
    }

    /**
     * Goes through loadUrl, so it needs a WebView and also sets bLoading.
     */
    public void loadJS(String js){
        Log.e(TAG,"====loadJS===>"+js);
        loadUrl("javascript:" + js);
    }

    /**
     * evaluateJavascript leaves bLoading alone; the value the script returns reaches a callback
     * that discards it.
     */
    public void loadJSForRes(String js){
        webView.evaluateJavascript("javascript:"+ js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    public void jumpForID(long userID){
        Log.e(TAG,"====jumpForID===>"+userID);
        if (TextUtils.isEmpty(imUrl)){
            return;
        }
        // From API 29 the id goes to the page's goSomeWhere; below that, id 42 loads imUrl plus
        // "#42". A long holds only digits and a sign, so it needs no quoting.
        if (isUseWebA()){
            loadJS("goSomeWhere('"+userID+"', 'id')");
        }else{
            loadUrl(imUrl+"#"+userID);
        }
    }

    /**
     * Opens a group by name once imUrl is set. Example: name "a b" becomes the JSON string
     * "metanet:resolve?domain=a b" with its quotes, then Uri.encode turns the quotes, colon,
     * question mark, equals sign and space into %-escapes, so the script gets one string literal
     * whatever the name holds.
     */
    public void jumpForUserName(String userName){
        Log.e(TAG,"====jumpForUserName===>"+userName);
        if (TextUtils.isEmpty(imUrl)){
            return;
        }
        //名字放进带引号的字符串字面量；javascript: 地址执行前会先解码，所以再编码一次
        loadJS("goSomeWhere("+Uri.encode(JSONObject.quote("metanet:resolve?domain="+userName))+", 'group')");
    }

    public void jumpForURL(String url){
        Log.e(TAG,"====jumpForURL===>"+url);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(imUrl)){
            return;
        }
        // Swaps the link prefix for a resolve address; a URL without that prefix passes through
        // unchanged.
        String link = url.replace("https://im-link.example/","metanet:resolve?domain=");
        //链接中含有 + 号时按加群邀请处理
        if (url.indexOf("+")>0){
            link = url.replace("https://im-link.example/+","metanet:join?invite=");
        }
        // Quoted and encoded as in jumpForUserName, so the link reaches goSomeWhere as one string
        // literal.
        loadJS("goSomeWhere("+Uri.encode(JSONObject.quote(link))+", 'group')");
    }

    public void logout(String userName,String headUrl){
        // Both values are quoted and encoded separately, giving the page function two string
        // arguments.
        loadJS("$getMessageFromApp("+Uri.encode(JSONObject.quote(userName))+", "+Uri.encode(JSONObject.quote(headUrl))+")");
    }

    public void initWeb() {
        // Returns at once if a WebView exists, so repeated calls keep the same one;
        // onRenderProcessGone nulls it first to force a rebuild. activity must be set, as the
        // WebView is built with it.
        if (webView != null) {
            return;
        }
        webView = new WebView(activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        WebSettings settings = webView.getSettings();

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);//滚动条悬浮显示在视图边缘
        settings.setDomStorageEnabled(true);        //开启本地DOM存储
        settings.setJavaScriptEnabled(true);            //支持js
        settings.setJavaScriptCanOpenWindowsAutomatically(true);    //支持通过JS打开新窗口
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);//默认布局方式

        //设置自定义UA
        settings.setUserAgentString(settings.getUserAgentString() + ";operationApp");
        settings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        settings.setNeedInitialFocus(true);

        // Third-party cookie and mixed-content settings exist only from API 21; compatibility mode
        // lets the secure page load some insecure resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            CookieManager.getInstance().setAcceptCookie(true);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);  //开启 Application Caches 功能

        //缓存模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setPluginState(WebSettings.PluginState.ON);//设置为可以使用插件，
        //关闭本地文件读取：页面带有 JS 接口，不加载本地 html 文件
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setSavePassword(false);

        settings.setTextZoom(100);                  //字体缩放比例固定为100%
        settings.setSupportZoom(false);             //不支持缩放
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);         //支持viewport
        settings.setLoadWithOverviewMode(true);     //缩放至屏幕的大小
        settings.setGeolocationEnabled(true);                   //启用地理定位
        settings.setMediaPlaybackRequiresUserGesture(false);    //播放音频，多媒体需要用户手动？设置为false为可自动播放


        settings.setStandardFontFamily("sans-serif");
        settings.setDefaultFontSize(16);                //设置默认字体大小
        settings.setMinimumFontSize(12);
        settings.setMinimumLogicalFontSize(12);
        settings.setDefaultFixedFontSize(16);
        settings.setTextSize(WebSettings.TextSize.NORMAL);

        settings.setLoadsImagesAutomatically(true);

        webView.requestFocusFromTouch();
        webView.requestFocus();
        webView.setFocusable(true);//设置触摸焦点
        webView.setLongClickable(true);//支持长按操作
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // With imUrl set the WebView follows links itself; with it empty each link goes to
                // an ACTION_VIEW intent, and true keeps the WebView from loading it.
                if (!TextUtils.isEmpty(imUrl)) {
                    return super.shouldOverrideUrlLoading(view, request);
                }
                //imUrl 为空时交给系统打开链接
                Uri uri = request.getUrl();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                view.getContext().startActivity(intent);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The WebView stays hidden until onPageFinished sees a clean load, and the flag
                // from any earlier failure is reset.
                webView.setVisibility(View.GONE);
                bLoadErr = false;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "webView加载完成");
                // After a main-frame error the WebView stays hidden and the panel stays up;
                // bLoading also stays true, so a retry through webView.reload, which skips
                // loadUrl, still reports errors.
                if (!bLoadErr) {
                    nWebError = 0;
                    bLoading = false;
                    webView.setVisibility(View.VISIBLE);
                    hideErrorDialog();
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Returning true keeps the app process alive after the renderer dies; the dead view
            // can't be reused, so it is detached, destroyed and replaced in the same parent.
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // The view went with its renderer: a new one takes its place and loads the page again.
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
                view.destroy();
                // initWeb returns early while webView is set, so it is nulled first; parent was
                // read before removal so the new view can take its place.
                webView = null;
                initWeb();
                if (parent != null) {
                    parent.addView(webView);
                }
                // With imUrl empty, loadUrl does nothing and the new WebView stays blank.
                loadUrl(imUrl);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Outside a load begun through loadUrl, errors get default handling; during one,
                // only main-frame failures count, so a broken image is ignored while a failed page
                // shows the panel.
                if (!bLoading) {
                    super.onReceivedError(view, request, error);
                    return;
                } else {
                    if (request.isForMainFrame()) {
                        bLoadErr = true;
                        showErrorDialog();
                    }
                }
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP error statuses are only logged: a page answering 404 still counts as loaded
                // and is shown.
                Log.e(TAG, errorResponse.getStatusCode() + " url=" + request.getUrl().toString());
            }

        });

        setProxy();

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d(TAG, "messageLevel : " + cm.messageLevel() + " console : " + cm.message());
                String message = cm.message();
                if (message.indexOf("net::ERR_CONNECTION_TIMED_OUT") > 0 || message.indexOf("net::ERR_PROXY_CONNECTION_FAILED") > 0) {
                    setProxy();
                }
                return super.onConsoleMessage(cm);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            //网页可使用摄像头，音频等资源
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Only the IM page's own origin gets them; any other is refused.
                Uri page = Uri.parse(TextUtils.isEmpty(imUrl) ? "" : imUrl);
                // Authority (host and port) and scheme must both match the IM page; with imUrl
                // empty, Uri.parse("") has no authority, so every request is refused.
                if (page.getAuthority() == null || !page.getAuthority().equals(request.getOrigin().getAuthority())
                        || !page.getScheme().equals(request.getOrigin().getScheme())) {
                    request.deny();
                    return;
                }
                // The page's resources are granted only after the app itself holds all three
                // runtime permissions.
                XXPermissions.with(activity)
                        .permission(Manifest.permission.RECORD_AUDIO)
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // A partial grant, such as audio allowed but storage refused,
                                // counts as a refusal.
                                if (!all) {
                                    ToastUtil.showToast("获取部分权限成功，但部分权限未正常授予");
                                    request.deny();
                                    return;
                                }

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    request.grant(request.getResources());
                                    request.getOrigin();
                                }

                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                // never means the permission was refused for good, so the system
                                // settings page opens; the request is denied either way so the
                                // page isn't left waiting.
                                if (never) {
                                    ToastUtil.showToast("被永久拒绝授权，请手动授予");
                                    // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                    XXPermissions.startPermissionActivity(activity, permissions);
                                } else {
                                    ToastUtil.showToast("获取权限失败");
                                }
                                request.deny();
                            }
                        });

            }

            @Override
            public void onPermissionRequestCanceled(PermissionRequest request) {
                super.onPermissionRequestCanceled(request);
            }

            //For Android > 5.0
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Kept for onActivityResultAboveL, so the host activity must pass it the results
                // of request 10020.
                uploadMessageAboveL = filePathCallback;
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                StringBuilder types = new StringBuilder();
                boolean images = true;
                if (acceptTypes.length > 0) {
                    for (String s : acceptTypes) {
                        types.append(s).append(';');
                        images &= s.startsWith("image/");
                    }
                }
                String accept_types = "*/*";
                if (types.length() > 0) {
                    accept_types = types.toString();
                    // Drops the trailing ';' added after the last type.
                    accept_types = accept_types.substring(0, accept_types.length() - 1);
                }

                // The image picker takes images alone; other types go to the page's own file picker.
                if (TextUtils.isEmpty(accept_types) || !images) {
                    Intent intent = fileChooserParams.createIntent();
                    intent.addCategory(Intent.CATEGORY_OPENABLE);

                    try {
                        // Same request code as openImageChooserActivity; false tells the WebView
                        // no chooser was opened.
                        activity.startActivityForResult(intent, 10020);
                    } catch (ActivityNotFoundException e) {
                        return false;
                    }
                } else {
                    openImageChooserActivity(accept_types);
                }
                // true promises the WebView an answer later through onActivityResultAboveL.
                return true;
            }

        });

        //通过 setDownloadListener 设置监听器
        //监听下载地址
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                // Asks for the same permissions as page media requests and passes the URL on only
                // when all are granted; downBlobUrl acts on blob URLs alone.
                XXPermissions.with(activity)
                        .permission(Manifest.permission.RECORD_AUDIO)
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (!all) {
                                    ToastUtil.showToast("获取部分权限成功，但部分权限未正常授予");
                                    return;
                                }
                                downBlobUrl(url);
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                if (never) {
                                    ToastUtil.showToast("被永久拒绝授权，请手动授予");
                                    // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                    XXPermissions.startPermissionActivity(activity, permissions);
                                } else {
                                    ToastUtil.showToast("获取权限失败");
                                }
                            }
                        });
            }
        });
        // Exposes this object's @JavascriptInterface methods to page script as window.Android,
        // which the blob download script calls back through down.
        webView.addJavascriptInterface(this, "Android");
    }

    private void downBlobUrl(String url) {
        // Other URLs are dropped. The last '/' segment of the blob URL, for one ending in /abc the
        // text abc, becomes the file name passed to down.
        if (url.startsWith("blob")) {
            String[] split = url.split("/");

            //在页面中读取 blob 内容并以 base64 回传给 down()
            String code = "  var request = new XMLHttpRequest();" +
                    "        request.open('GET', '" + url + "', true);" +
                    "        request.setRequestHeader('Content-type', 'text/plain');" +
                    "        request.responseType = 'blob';" +
                    "        request.onload = function (e) {" +
                    "            console.log('执行测试:'+this.status);" +
                    "            if (this.status === 200) {" +
                    "                var blobFile = this.response;" +
                    "                var reader = new FileReader();" +
                    "                reader.readAsDataURL(blobFile);" +
                    "                reader.onloadend = function() {" +
                    "                var base64data = reader.result;" +
                    "                Android.down(base64data,'" + split[split.length - 1] + "');" +
                    "                }" +
                    "             }" +
                    "        };" +
                    "        request.send();";
            // The script runs in the page, where the blob URL is valid; loadUrl also sets
            // bLoading.
            loadUrl("javascript:" + code);
        }
    }

    @JavascriptInterface
    public void getTGID(long userID){
    }

    /**
     * Called from page script on a WebView background thread; data is a data URL of the form
     * data:<type>;base64,<payload>.
     */
    @JavascriptInterface
    public void down(String data, String filename) {
        Log.e(TAG, data);
        saveAndOpenDownload(data, filename);
    }

    private void saveAndOpenDownload(String imageBase64, String name) {
        // Example: data:image/png;base64,AAAA splits into data:image/png and AAAA, giving type
        // image/png; the extension is what MimeTypeUtil.getMIME returns for that type.
        String[] imageArr = imageBase64.split(";base64,");
        String dataType = imageArr[0];
        String type = dataType.split(":")[1];
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(downloadDir + "/" + name + "." + MimeTypeUtil.getMIME(type));
        // The name comes from page script, so a name like ../x that resolves outside Downloads is
        // refused.
        if (!isInsideFolder(downloadDir, file)) {
            Log.e(TAG, "invalid file name: " + name);
            return;
        }
        // An existing file of that name is opened as is rather than written again.
        if (file.exists()) {
            openFile(file, type);
        } else {
            saveFileToPath(imageArr[1], file, type);
        }
    }

    private boolean isInsideFolder(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // The trailing separator keeps a sibling such as Download2 from passing as inside
            // Download; an I/O failure while resolving also counts as outside.
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void saveFileToPath(String imageBase, File file, String type) {
        try {
            // Decode or write failures are only printed, and the file is opened afterwards either
            // way.
            byte[] decode = Base64.decode(imageBase, Base64.DEFAULT);
            try (FileOutputStream fileOutputStream = new FileOutputStream(file, false)) {
                fileOutputStream.write(decode);
                fileOutputStream.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        openFile(file, type);
    }

    private void openFile(File file, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri contentUri = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            contentUri = Uri.fromFile(file);
        } else {
            contentUri = FileProvider.getUriForFile(activity, "com.renvalor.jyyl.provider.provider", file);
        }
        intent.setDataAndType(contentUri, type);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            anf.printStackTrace();
        }
    }


    //加载地址
    private void loadUrl(final String strUrl) {
        // An empty URL or a missing WebView skips the load and leaves bLoading unchanged.
        if (!TextUtils.isEmpty(strUrl) && webView != null) {
            bLoading = true;

            if (webView != null) {
                webView.loadUrl(strUrl);
            }
        }
    }

    private void loadCacheUrl(String strUrl) {
        bLoading = true;
        // The cache mode stays set for every later load until changed again.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.loadUrl(strUrl);
    }

    public void reLoad(int timeout, String strUrl) {
        KLog.d("WebActivity: reLoad() ");
        // LOAD_NO_CACHE stays in force for every later load, not just this one.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // After timeout ms, a non-empty strUrl goes through loadUrl; otherwise webView.reload
        // repeats the current page without setting bLoading.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if( !TextUtils.isEmpty(strUrl)) {
                    loadUrl(strUrl);
                } else {
                    webView.reload();
                }
            }
        }, timeout);
    }


    private void setProxy() {

    }

    private void showErrorDialog() {
        // Nothing happens if the activity isn't a FragmentActivity or holds no IMFragment.
        IMFragment fragment = imFragment();
        if (fragment != null) {
            fragment.showError();
        }
    }

    private void hideErrorDialog() {
        IMFragment fragment = imFragment();
        if (fragment != null) {
            fragment.hideError();
        }
    }

    private IMFragment imFragment() {
        if (activity instanceof FragmentActivity) {
            // Takes the first IMFragment directly in the activity's fragment manager; fragments
            // nested in child managers aren't searched.
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof IMFragment) {
                    return (IMFragment) fragment;
                }
            }
        }
        return null;
    }

    private void showOrHide(String url) {

    }

    /**
     * 重新加载数据
     */
    public void reload(String token) {
        // load replaces imUrl with a new address built from the fresh token.
        imUrl = "";
        load(token);
    }

    private void openImageChooserActivity(String accept_types) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // The result comes back with code 10020 to onActivityResultAboveL.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, accept_types);
        activity.startActivityForResult(intent, 10020);

        KLog.d(TAG, "openImageChooserActivity : ");
    }


    /*
     * 处理图片选择后的返回事件
     */
    public void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // No chooser pending means there is no callback to answer.
        if (uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        // A cancelled pick or missing data sends null, which the WebView takes as no file; only
        // getData is read, so at most one Uri is returned.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            results = new Uri[]{intent.getData()};
        }
        uploadMessageAboveL.onReceiveValue(results);
        // Cleared so a later result isn't delivered to an already answered callback.
        uploadMessageAboveL = null;

    }

    /**
     * 清除缓存
     */
    public void clearCache(){

        try {
            //不同系统的清理方式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From API 21 removal runs asynchronously with no completion callback; older
                // versions go through CookieSyncManager.
                CookieManager.getInstance().removeAllCookies(null);
            } else {
                CookieSyncManager.createInstance(webView.getContext());
                CookieManager.getInstance().removeAllCookie();
                CookieSyncManager.getInstance().sync();
            }

            webView.clearCache(true);

            WebView webViewCache = new WebView(webView.getContext());
            webViewCache.clearCache(true);

            webView.getContext().deleteDatabase("webview.db");
            webView.getContext().deleteDatabase("webviewcache.db");

            // app_webview sits beside the cache folder in the app's data directory.
            File file = new File(webView.getContext().getCacheDir().getParent()+"/app_webview");
            //删除当前时间之前修改过的缓存文件
            long delTime = System.currentTimeMillis();
            clearCacheFolder(file, delTime);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*
删除方法 这里只会删除某个文件夹下的文件，如果传入的directory是个文件，将不做处理
 */
    private int clearCacheFolder(File dir, long beforeTime) {
        int deletedFiles = 0;
        try {
            // Children are visited first, so a folder can be deleted once emptied; File.delete
            // fails on a folder that still holds newer files, so it stays. If a listing fails, the
            // exception lands in the catch and the count so far is returned.
            if (dir != null && dir.isDirectory()) {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, beforeTime);
                    }
                    if (child.lastModified() < beforeTime) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deletedFiles;
    }


    @JavascriptInterface
    public void SHOW_READ(int num){
        // The page reports a number here, and it is only logged.
        Log.e("==TGWeb-Show_read==>",""+num);
    }

    /**
     * sdk 等于或高于 29 时返回 true
     */
    public boolean isUseWebA(){
        // Chooses the page-function route in jumpForID.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    private boolean isHuaweiOrHonor() {
        String brand = Build.MANUFACTURER;
        if (brand == null || brand.length() == 0) {
            return false;
        }
        if (brand.equalsIgnoreCase("HUAWEI")) {
            return true;
        } else if (brand.equalsIgnoreCase("HONOR")) {
            return true;
        }
        return false;
    }
}
