/*
 * Declares page-paging callbacks, each taking a page position except onInitComplete, plus one
 * query returning the selected position.
 */
package com.renvalor.jyyl.player.listener;

public interface OnViewPagerListener {
    void onInitComplete();

    void onPageRelease(int pos);

    void onPageScrollTo(int pos);

    void onPageSelected(int pos);


    void onPageShow(int pos);
    void onPageHideHalf(int pos);

    int onSelectedPosition();
}
