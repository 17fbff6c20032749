package com.renvalor.jyyl.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

/**
 * Hosts a set of fragments in one container and shows one of them at a time.
 */
public class FragmentUtils {

    /** Adds every fragment to the container and leaves only the one at showIndex visible. */
    public static void add(FragmentManager fm, List<Fragment> list, int containerId, int showIndex) {
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < list.size(); i++) {
            transaction.add(containerId, list.get(i));
            if (i != showIndex) {
                transaction.hide(list.get(i));
            }
        }
        transaction.commit();
    }

    /** Shows the fragment at index and hides the others, at once, through the manager they were added to. */
    public static void showHide(int index, List<Fragment> list) {
        FragmentTransaction transaction = list.get(index).getFragmentManager().beginTransaction();
        for (int i = 0; i < list.size(); i++) {
            if (i == index) {
                transaction.show(list.get(i));
            } else {
                transaction.hide(list.get(i));
            }
        }
        transaction.commitNow();
    }
}
