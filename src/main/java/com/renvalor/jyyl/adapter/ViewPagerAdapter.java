/*
 * Supplies a fixed list of fragments to a ViewPager through FragmentStatePagerAdapter. It shows
 * each page's fragment when the page is instantiated and hides it when the page is destroyed.
 * destroyItem does not call super, so fragments leaving the window stay added to the manager and
 * are only hidden.
 */
package com.renvalor.jyyl.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragmentList;
    /**
     * The same manager the base class uses, kept for the show and hide transactions.
     */
    private FragmentManager fragmentManager;//用于show/hide相应的fragment


    public ViewPagerAdapter(@NonNull FragmentManager fm, int behavior, List<Fragment> fragments) {
        super(fm, behavior);
        this.fragmentList = fragments;
        fragmentManager = fm;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Pages map one-to-one to list indexes, so the list must not change without notifying the
        // pager.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The base class finds or adds the fragment for this position, and the show transaction
        // makes it visible again if destroyItem hid it earlier.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // super这一步也执行了`getItem(position)`
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.show(fragment);
        transaction.commit();
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Looks up the fragment by position in fragmentList instead of using the object passed in.
        Fragment removeFragment = fragmentList.get(position);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.hide(removeFragment);
        // commit is asynchronous, so the hide takes effect on a later pass of the main thread.
        ft.commit();
    }

}
