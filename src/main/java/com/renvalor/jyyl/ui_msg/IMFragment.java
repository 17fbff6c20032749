/*
 * Shows the one WebView held by the IMWebViewUtil singleton, moving it into rl_content from any
 * other container when the view is built and whenever the fragment is shown again. The ll_connect
 * error panel is toggled by showError and hideError, which the util calls from its page-load
 * callbacks.
 */
package com.renvalor.jyyl.ui_msg;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnono.lib.base.view.BaseFragment;
import com.renvalor.jyyl.R;

public class IMFragment extends BaseFragment {
    private RelativeLayout rlContent;
    private LinearLayout llConnect;
    private TextView tvTryConnection;

    @Override
    protected int setCreateView() {
        return R.layout.fragment_tg;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        rlContent = view.findViewById(R.id.rl_content);
        llConnect = view.findViewById(R.id.ll_connect);
        tvTryConnection = view.findViewById(R.id.tv_try_connection);
        // Empties the container so the WebView becomes child 0, as showWeb expects.
        rlContent.removeAllViews();
        WebView webView = IMWebViewUtil.getInstance().getWebView();
        // Until initWeb has run the util holds no WebView, so the container stays empty and the
        // retry text gets no listener.
        if (webView != null) {
            //获取webView父布局
            ViewGroup parent = (ViewGroup) webView.getParent();
            // A view can have only one parent, so the old container is emptied before addView.
            if (parent != null) {
                //移除webView
                parent.removeAllViews();
            }
            //添加webView到新的布局
            rlContent.addView(IMWebViewUtil.getInstance().getWebView());
            // reLoad(100, "") reloads the current page after 100 ms; the panel hides now and
            // reappears if the main frame fails again.
            tvTryConnection.setOnClickListener(v -> {
                IMWebViewUtil.getInstance().reLoad(100,"");
                llConnect.setVisibility(View.GONE);
            });
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showWeb();
        }
    }

    /**
     * Also gives the util this host activity, used for permission prompts, choosers and finding
     * this fragment; a no-op before initView sets rlContent.
     */
    public void showWeb() {
        if (rlContent != null) {
            IMWebViewUtil.getInstance().setActivity(getActivity());
            WebView webView = IMWebViewUtil.getInstance().getWebView();
            if (webView != null) {
                //获取webView父布局
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    // Already attached here, so detaching and re-adding is skipped.
                    if (rlContent.getChildAt(0) == webView) {
                        //webView 已在当前布局中, 无需重新添加
                        return;
                    }
                    //移除webView
                    parent.removeAllViews();
                }
                rlContent.removeAllViews();
                rlContent.addView(webView);
            }
        }
    }

    public void hideError() {
        if (llConnect != null) {
            llConnect.setVisibility(View.GONE);
        }
    }

    public void showError() {
        if (llConnect != null) {
            llConnect.setVisibility(View.VISIBLE);
        }
    }
}
