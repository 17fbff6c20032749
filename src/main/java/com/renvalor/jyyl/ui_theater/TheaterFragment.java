/*
 * Shows a short-drama hall: it loads the category list from the server and turns each category
 * into a tab button and a pager page, then keeps the tabs and pages in step. initView finds the
 * views and styles the search box, and initData starts the category request. A successful response
 * calls initTitle, which builds the pages and buttons in the same loop order, so button i always
 * matches page i. The shared index field records the last picked tab. initListener links page
 * swipes back to the buttons and opens SearchActivity from the search box.
 */
package com.renvalor.jyyl.ui_theater;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.velnono.lib.base.bean.TheaterListData;
import com.velnono.lib.base.klog.KLog;
import com.velnono.lib.base.utils.ToastUtil;
import com.velnono.lib.base.utils.ViewUtils;
import com.velnono.lib.base.view.BaseFragment;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.adapter.ViewPagerAdapter;
import com.renvalor.jyyl.ui_commen.SearchActivity;
import com.renvalor.jyyl.ui_theater.item.TheaterHomeFragment;
import com.renvalor.jyyl.ui_theater.item.TheaterItemFragment;
import com.renvalor.jyyl.utils.HttpUtls;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 短剧大厅
 */
public class TheaterFragment extends BaseFragment {

    private LinearLayout llSearch;
    private TextView tvSearch;
    private RadioGroup rgTitle;
    private ViewPager vpTheater;
    private HorizontalScrollView hsvTitle;
    private List<Fragment> fragmentList;
    private ViewPagerAdapter mAdapter;
    /**
     * Position of the last checked tab and the page opened when the tabs are built. It starts at 0
     * and changes only in checkedChanged.
     */
    private int index = 0;
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        llSearch = view.findViewById(R.id.ll_search);
        tvSearch = view.findViewById(R.id.tv_search);
        rgTitle = view.findViewById(R.id.rg_title);
        vpTheater = view.findViewById(R.id.vp_theater);
        hsvTitle = view.findViewById(R.id.hsv_title);
        // Gives the search box a white rounded background through ViewUtils, using the dp_44
        // dimension, the dp_1 dimension in pixels and the given ARGB colour.
        ViewUtils.setCornerRadiusShape(llSearch,Color.WHITE,getResources().getDimension(R.dimen.dp_44),
                (int)getResources().getDimension(R.dimen.dp_1),0x26FFBD00);
    }

    @Override
    protected void initData() {
        getTitleList();
    }

    /**
     * Position 0 becomes a TheaterHomeFragment and every later position a TheaterItemFragment, and
     * each gets its category id under "id". An empty list builds no pages and no buttons.
     */
    private void initTitle(List<TheaterListData.DataBean> data){
        fragmentList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if(i==0){
                TheaterHomeFragment fragment = new TheaterHomeFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("id",data.get(i).getId());
                fragment.setArguments(bundle);
                fragmentList.add(fragment);
            }else {
                TheaterItemFragment fragment = new TheaterItemFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("id",data.get(i).getId());
                fragment.setArguments(bundle);
                fragmentList.add(fragment);
            }
            // The button is inflated without a parent, so it gets no layout params from the group;
            // the ones built below supply them.
            RadioButton rb = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.rb_theater, null);
            rb.setText(data.get(i).getName());
            rgTitle.addView(rb);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);   //设置参数
            // Wrap content replaces the 10x10 size given above, so that size never takes effect.
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;

            Resources resources = getActivity().getResources();
            // For three categories the left margins are dp_14, dp_30, dp_30 and the right margins
            // are 0, 0, dp_14. A single category gets dp_14 on both sides.
            params.leftMargin = i==0?resources.getDimensionPixelSize(R.dimen.dp_14):resources.getDimensionPixelSize(R.dimen.dp_30);
            params.rightMargin = i==data.size()-1?getActivity().getResources().getDimensionPixelSize(R.dimen.dp_14):0;
            rb.setLayoutParams(params);
            rgTitle.requestLayout();
        }
        // With this behaviour only the visible page is resumed, and pages that are off screen stay
        // at most started.
        mAdapter = new ViewPagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragmentList);
        vpTheater.setAdapter(mAdapter);
        vpTheater.setCurrentItem(index); //设置ViewPager中显示的页面
        // The listener is attached before setRadioChecked below, so that first check also runs
        // checkedChanged and moves the pager to index.
        rgTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                checkedChanged(group);
            }
        });
        setRadioChecked(index);
    }
    /**
     * Checks nothing when there is no button at index, as with an empty category list.
     */
    private void setRadioChecked(int index){
        RadioButton radioButton = (RadioButton)rgTitle.getChildAt(index);
        if(radioButton!=null){
            radioButton.setChecked(true);
        }
    }

    @Override
    protected int setCreateView() {
        return R.layout.fragment_theater;
    }

    @Override
    protected void initListener() {
        vpTheater.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe checks the matching button, which runs checkedChanged and sets the pager
                // to the page already shown. If the button was already checked, setChecked makes
                // no change and the group listener does not fire.
                setRadioChecked(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        llSearch.setOnClickListener(v-> {
            startActivity(SearchActivity.class);
        });
    }

    /**
     * The group listener passes a view id, not a position, so this scans the buttons in order to
     * find the checked one's position. Because buttons were added in page order, that position is
     * also the page number.
     */
    private void checkedChanged(RadioGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((RadioButton) group.getChildAt(i)).isChecked()) {
                index =i;
                vpTheater.setCurrentItem(i);

            }
        }
    }

    private void getTitleList(){
        // The callback is the only path to initTitle, so no tabs or pages exist until a response
        // arrives.
        HttpUtls.getInstance().getForToken(getActivity(), "server/playlet/category", "", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToast("获取分类失败");
            }

            @Override
            public void onResponse(String response, int id) {
                KLog.e(TAG,response);
                TheaterListData data = new Gson().fromJson(response, TheaterListData.class);
                // Tabs are built only for code 0 and while the fragment is still attached. Other
                // codes leave the title bar and pager empty, and request errors say so in a toast.
                if(data.getCode()==0 && getActivity()!=null){
                    initTitle(data.getData());
                }
            }
        });
    }
}
