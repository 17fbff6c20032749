/*
 * Base screen for the app's activities. On creation it sets a transparent status bar and registers
 * this screen's own network callback, which onDestroy unregisters. It offers a loading dialog that
 * can be requested from any thread, with all dialog work posted to the UI thread. The dialog comes
 * either with hidden text and a timed dismiss, or with a message that stays until
 * dismissLoadingDialog is called. On the main screen, a back press is first offered to the chat
 * page in the shared WebView; otherwise it takes two presses within 3.5 seconds to send the app to
 * the home screen.
 */
package com.renvalor.jyyl.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.velnono.lib.base.manager.ActivityManager;
import com.velnono.lib.base.utils.DarkModeUtils;
import com.velnono.lib.base.utils.NetworkUtil;
import com.velnono.lib.base.utils.NotifyCenter;
import com.velnono.lib.base.utils.ToastUtil;
import com.velnono.lib.base.view.BaseActivity;
import com.velnono.lib.base.widget.LoginoutDialog;
import com.renvalor.jyyl.MainActivity;
import com.renvalor.jyyl.dialog.LoadingDialog;
import com.renvalor.jyyl.ui_msg.IMWebViewUtil;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseViewActivity extends BaseActivity {

    protected LoadingDialog mDialogLoading;
    protected ConnectivityManager connectivityManager;
    /**
     * This screen's own callback (one callback can be registered only once); it keeps the shared
     * NetworkUtil state.
     */
    private final NetworkUtil networkCallback = new NetworkUtil();

    /**
     * Static, so the double-back window is shared by every screen built on this class; 0 means no
     * press has been recorded yet.
     */
    private static long lastClickTime = 0L;
    /**
     * Length of the double-back window in milliseconds; a second press at most 3499 ms after the
     * first goes home.
     */
    private static final int TOAST_DELAY_TIME = 3500;
    private LoginoutDialog loginoutDialog;
    private NotifyCenter.CallBack loginOut;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultStatusBar();
        // connectivityManager is assigned only by setNetworkListener, so a non-null value means
        // this instance has already registered networkCallback.
        if (connectivityManager == null) {
            setNetworkListener();
        }
    }


    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 显示等待弹框
     */
    public void showLoadingDialog(int sencond) {
        // Creates the dialog on the calling thread if needed and posts the show to the UI thread
        // with its text hidden. It then schedules dismissLoadingDialog on a new Timer thread after
        // sencond seconds; for example, 3 gives 3000 ms. A negative value makes Timer.schedule
        // throw, and the outer catch swallows it after the show was already posted, so no timed
        // dismiss is set.
        try {
            if (mDialogLoading == null) mDialogLoading = new LoadingDialog(this);
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mDialogLoading.setTextVisible(View.GONE);
                            mDialogLoading.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                // Each call starts its own Timer; dismissLoadingDialog posts the actual dismiss
                // back to the UI thread.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                }, sencond * 1000);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog with the given text and outside-touch setting and leaves it up until
     * dismissLoadingDialog is called; unlike the timed overload, it schedules nothing. The text
     * settings are applied after show(), inside the same UI-thread task.
     */
    public void showLoadingDialog(String context, boolean isCanelOnTouchOutside) {
        try {
            if (mDialogLoading == null) mDialogLoading = new LoadingDialog(this);
            if (!isFinishing() && mDialogLoading != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mDialogLoading.show();
                            mDialogLoading.setTextVisible(View.VISIBLE);
                            mDialogLoading.setContext(context);
                            mDialogLoading.setCanceledOnTouchOutside(isCanelOnTouchOutside);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void setDefaultStatusBar() {
        if (defaultStatusBar()) {
            // The third argument is true when the system is not in dark mode and false when it is.
            setStatusBar(this, Color.TRANSPARENT, !DarkModeUtils.isDarkMode(BaseViewActivity.this));
        }
    }

    /**
     * Subclasses override this to return false so that setDefaultStatusBar leaves the status bar
     * unchanged; the base returns true.
     */
    protected Boolean defaultStatusBar() {
        return true;
    }


    /**
     * 销毁等待弹框
     */
    public void dismissLoadingDialog() {
        // Acts only if the dialog is showing at the moment of the call. The dismiss runs on the UI
        // thread and then clears the field, so the next show call builds a new LoadingDialog.
        try {
            if (!isFinishing()) {
                LoadingDialog mDialogLoading = this.mDialogLoading;
                if (mDialogLoading != null && mDialogLoading.isShowing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                BaseViewActivity.this.mDialogLoading.dismiss();
                                BaseViewActivity.this.mDialogLoading = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the callback registered in setNetworkListener. If it was never registered,
        // ConnectivityManager throws IllegalArgumentException, and a null connectivityManager
        // throws NullPointerException. Both are caught below and only printed.
        try {
            if (NetworkUtil.getInstance() != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
            System.out.println("好像崩溃了");
        }

    }

    private void setNetworkListener() {
        // The request uses the builder defaults, with no extra capabilities or transports added.
        NetworkRequest networkRequest = new NetworkRequest.Builder().build();
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown runs for every key, but its result is ignored; the value returned below
        // decides whether the key counts as handled.
        super.onKeyDown(keyCode, event);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        WebView webView = IMWebViewUtil.getInstance().getWebView();
            //拦截回退键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Checks ActivityManager's current activity, not this instance; on any other screen
            // the back key is consumed here and nothing else happens.
            if (!(ActivityManager.getInstance().currentActivity() instanceof MainActivity)) {
                return true;
            }
            try {
                // evaluateJavascript answers later on the main thread with a JSON-encoded result,
                // so a script returning true arrives as the string "true". By then this method has
                // already returned false. If the shared WebView is null, the call throws and the
                // catch below prints the error.
                webView.evaluateJavascript("javascript:isChatpage()", value -> {
                    if (value.equals("true")) {
                        //在聊天
                        IMWebViewUtil.getInstance().loadJS("click_back()");
                    } else {
                        //不在聊天
                        if (ActivityManager.getInstance().currentActivity() instanceof MainActivity) {//首页
                            // The first press, or one outside the window, shows the toast and
                            // stamps the time. A press within 3500 ms of the stamp starts the home
                            // intent, which moves the task to the background without finishing it.
                            // For example, presses at 0 and 2000 ms go home, while presses at 0
                            // and 4000 ms show the toast twice.
                            if (lastClickTime > 0) {
                                if (System.currentTimeMillis() - lastClickTime < TOAST_DELAY_TIME) {
                                    // 两次返回间隔足够短时回到桌面
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addCategory(Intent.CATEGORY_HOME);
                                    startActivity(intent);
                                } else {
                                    ToastUtil.showToastCenter("再按一次退出程序", Toast.LENGTH_LONG);
                                    lastClickTime = System.currentTimeMillis();
                                }
                            } else {
                                ToastUtil.showToastCenter("再按一次退出程序", Toast.LENGTH_LONG);
                                lastClickTime = System.currentTimeMillis();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /**
         * 捕获home键-最小化
         */

        if (keyCode == KeyEvent.KEYCODE_HOME) {
            // Above API 26 (Android 8.0) the home key is consumed with no action. On 26 and below,
            // the same ACTION_MAIN with CATEGORY_HOME intent as the back path is started. Either
            // way, true is returned.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                return true;
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
            return true;
        }
        return false;
    }
}
