/*
 * Gives every screen a shared root layout, fills its ViewStub with the subclass's layout, then
 * calls the subclass hooks in a fixed order: initView, initData, initListener. Fullscreen is
 * applied before any content is set, and only when a subclass turns it on. Subclasses also get
 * helpers for the immersive status bar and for starting another activity, with or without extras.
 * mContext is set in attachBaseContext, so it is ready before onCreate runs.
 */
package com.velnono.lib.base.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.drake.statusbar.StatusBarKt;
import com.velnono.lib.base.R;

public abstract class BaseActivity extends AppCompatActivity {
    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;

    private ViewStub mViewStubContent;

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Keeps the base context handed in by the system, falling back to the activity itself when
        // it is null.
        if (context != null){
            mContext = context;
        }else {
            mContext = this;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set.
        initFullScreen();
        // The root layout must be set before initCommonView, because the ViewStub is looked up
        // inside it; by the time initView runs, the subclass layout is inflated and its views can
        // be found.
        setContentView(R.layout.activity_root);
        initCommonView();
        initView();
        initData();
        initListener();
    }

    /**
     * A ViewStub leaves the view tree once it is inflated, so this may run only once; a second
     * call would not find the stub again.
     */
    protected void initCommonView(){
        // 1. 获取 ViewStub <--- 注意：现在 ViewStub 是从 activity_root 里面找的
        mViewStubContent = findViewById(R.id.view_stub_content);

        // 2. 设置子类传进来的布局 ID
        mViewStubContent.setLayoutResource(setCreateView());

        // 3. 加载子类布局
        mViewStubContent.inflate();
    }

    protected void initFullScreen() {
        // Only happens when a subclass overrides enableAllowFullScreen to return true; the default
        // false leaves the window as it is.
        if (enableAllowFullScreen()){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    , WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    protected Boolean enableAllowFullScreen(){
        return false;
    }

    /**
     * The layout resource ID that initCommonView puts into the root ViewStub.
     */
    protected abstract int setCreateView();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设置沉浸式状态栏
     *
     * @param color 状态栏背景色（透明色 0x00000000）
     * @param darkText 是否为黑色字体
     */
    protected void setStatusBar(@NonNull Activity activity,@ColorInt @NonNull Integer color, Boolean darkText){
        // Passes straight to the status bar library, which applies the color and the dark or light
        // text to the given activity.
        StatusBarKt.immersive(activity,color,darkText);
    }

    /**
     * 启动目标Activity
     *
     * @param target 目标Activity
     */
    public void startActivity(Class<?> target) {
        Intent intent = new Intent(this, target);
        startActivity(intent);
    }

    /**
     * 启动目标Activity并携带数据
     *
     * @param target 目标Activity
     * @param bundle 携带数据
     */
    public void startActivity(Class<?> target, Bundle bundle) {
        Intent intent = new Intent(this, target);
        // A null bundle is skipped, so the target starts with no extras, the same as
        // startActivity(Class).
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
