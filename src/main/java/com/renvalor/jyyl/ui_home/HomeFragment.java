/*
 * Shows a two-page ViewPager under a row of radio buttons built at runtime, and keeps the checked
 * button and the current page in step in both directions. The index field records the tab last
 * checked. One header control, llEdit, changes role with the tab and its text label. On tab 0 it
 * toggles MyWatchFragment's select mode and reports it to MainActivity through showEdit. On tab 1
 * its label is emptied, and a click opens SearchActivity. The public methods at the end let the
 * host activity forward delete and select-all actions and read the tab index.
 */
package com.renvalor.jyyl.ui_home;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velnono.lib.base.view.BaseFragment;
import com.renvalor.jyyl.MainActivity;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.adapter.ViewPagerAdapter;
import com.renvalor.jyyl.ui_commen.SearchActivity;
import com.renvalor.jyyl.ui_home.mywatch.MyWatchFragment;
import com.renvalor.jyyl.ui_home.recommend.RecommendFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    private RadioGroup rgTitle;
    private LinearLayout llEdit;
    private ImageView ivEdit;
    private TextView tvEdit;
    private ViewPager vpHome;
    private ViewPagerAdapter mAdapter;
    /**
     * Page order matches the labels built in initData: position 0 is MyWatchFragment and position
     * 1 is RecommendFragment.
     */
    private List<Fragment> fragmentList;
    private MyWatchFragment myWatchFragment;
    /**
     * Position of the tab last checked; initData sets it to 1 before the first check is made.
     */
    private int index ;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        rgTitle = view.findViewById(R.id.rg_title);
        llEdit = view.findViewById(R.id.ll_edit);
        ivEdit = view.findViewById(R.id.iv_edit);
        tvEdit = view.findViewById(R.id.tv_edit);
        vpHome = view.findViewById(R.id.vp_home);
    }
    @Override
    protected int setCreateView() {
        return R.layout.fragment_home;
    }
    @Override
    protected void initData() {
        List<String> contentList = new ArrayList<>();
        contentList.add("在追");
        contentList.add("推荐");
        fragmentList = new ArrayList<>();
        fragmentList.add(myWatchFragment = new  MyWatchFragment());
        fragmentList.add( new RecommendFragment());

        // With this behavior only the page being shown is moved to RESUMED, so
        // MyWatchFragment.onResume runs when its page becomes current.
        mAdapter = new ViewPagerAdapter(getChildFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragmentList);
        vpHome.setAdapter(mAdapter);
        for (int position = 0; position < contentList.size(); position++) {
            // Inflated with no parent, so the layout's own layout_ attributes are not applied; the
            // params built below take their place.
            RadioButton rbView = (RadioButton) LayoutInflater.from(mContext)
                    .inflate(R.layout.rb_theater, null);
            rbView.setText(contentList.get(position));
            rgTitle.addView(rbView);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(10, 10);
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            Resources resources = getActivity().getResources();
            // With the two labels, button 0 gets the dp_14 left margin and no right margin, and
            // button 1 gets the dp_30 left margin and the dp_14 right margin.
            layoutParams.leftMargin = position == 0 ?
                    resources.getDimensionPixelSize(R.dimen.dp_14) : resources.getDimensionPixelSize(R.dimen.dp_30);
            layoutParams.rightMargin = position == contentList.size()-1 ?
                    getActivity().getResources().getDimensionPixelSize(R.dimen.dp_14): 0;
            rbView.setLayoutParams(layoutParams);
            rgTitle.requestLayout();
        }
        // Registered before the initial check below, so that check already runs checkedChanged and
        // puts the search icon on the header for tab 1.
        rgTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                checkedChanged(group);
            }
        });
        index = 1;
        vpHome.setCurrentItem(index);
        setRadioChecked(index);
    }

    @Override
    protected void initListener() {
        vpHome.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setRadioChecked(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The label text is the state: 退出 means select mode is on, and 编辑 means tab 0 outside
        // select mode. The empty label that checkedChanged sets on tab 1 falls through to search.
        llEdit.setOnClickListener( view->{
            MainActivity activity = ((MainActivity) getActivity());
            if("退出".equals(tvEdit.getText().toString())){
                tvEdit.setText("编辑");
                ivEdit.setImageResource(R.mipmap.icon_home_edit);
                myWatchFragment.showSelect(false);
                activity.showEdit(false);
            }
            else  if("编辑".equals(tvEdit.getText().toString())){
                // Select mode is not entered while the followed list is empty, so the label stays
                // 编辑.
                if(myWatchFragment.getSize() == 0) {
                    return;
                }
                tvEdit.setText("退出");
                ivEdit.setImageResource(R.mipmap.icon_home_out);
                myWatchFragment.showSelect(true);
                activity.showEdit(true);
            }
            else {
                startActivity(SearchActivity.class);
            }

        });
    }

    /**
     * Checking a button fires the group listener, so checkedChanged does the header update and the
     * page change; position must be 0 or 1, the two children added in initData.
     */
    private void setRadioChecked(int position){
        RadioButton view = (RadioButton) rgTitle.getChildAt(position);
        view.setChecked(true);
    }

    /**
     * Dims every button, then for the checked one stores index, sets the header for that tab,
     * brightens the button and moves the pager. When called through onPageSelected, the pager is
     * already on that page.
     */
    private void checkedChanged(RadioGroup group){
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton view = (RadioButton) group.getChildAt(i);
            view.setTextColor(0xB3FFFFFF);
            if (view.isChecked()) {
                index = i;
                if (i == 1) {
                    MainActivity activity = ((MainActivity) getActivity());
                    // Leaving tab 0 also turns select mode off in both MyWatchFragment and
                    // MainActivity, so no selection survives the switch.
                    tvEdit.setText("");
                    ivEdit.setImageResource(R.mipmap.icon_home_search);
                    myWatchFragment.showSelect( false);

                    activity.showEdit(false);
                }else  {
                    // While select mode is on, the 退出 label and icon are kept, so coming back to
                    // tab 0 does not hide the way out.
                    if(!"退出".equals(tvEdit.getText().toString())){
                        llEdit.setVisibility(View.VISIBLE);
                        tvEdit.setText("编辑");
                        ivEdit.setImageResource(R.mipmap.icon_home_edit);
                    }
                }
                view.setTextColor(0xFFFFFFFF);
                vpHome.setCurrentItem(index);
            }
        }
    }

    public void del(){
        myWatchFragment.del();
    }

    public void selectAll(){
        myWatchFragment.selectAll();
    }

    /**
     * Resets only the header to the 编辑 label and edit icon; MyWatchFragment's select mode is left
     * unchanged.
     */
    public void showSearch(){
        tvEdit.setText("编辑");
        ivEdit.setImageResource(R.mipmap.icon_home_edit);
    }

    public int getIndex(){
        return index;
    }
}
