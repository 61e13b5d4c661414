/*
 * Keeps at most one fragment in a single container view. Loading a fragment of a different class
 * replaces the current one and makes the container visible, while closing removes it and hides the
 * container. currentFragment is the only shared state, and each method reads or clears it.
 */
package cn.dradavo.mapzone.command;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

/**
 * 底部Fragment管理类
 */

public class UniBottomFragmentManager {

    private Fragment currentFragment;//当前Fragment
    private int framlayouID;

    /**
     * 底部Fragment管理类
     */
    public UniBottomFragmentManager(@IdRes int id) {
        this.framlayouID = id;
    }

    /**
     * 加载Fragment
     */
    public void setUniBottomFragment(Fragment fragment, FragmentActivity activity) {
        // Compares classes, not instances, so a new instance of the same class is ignored even if
        // it carries different arguments.
        if (currentFragment == null || !currentFragment.getClass().equals(fragment.getClass())) {//相同Fragment就不再加载

            activity.findViewById(framlayouID).setVisibility(View.VISIBLE);
            FragmentTransaction fm = activity.getSupportFragmentManager().beginTransaction();
            // commitAllowingStateLoss lets this run after the activity has saved its state, at the
            // cost of the change possibly being lost when the state is restored.
            fm.replace(framlayouID, fragment).commitAllowingStateLoss();
            currentFragment = fragment;
        }
    }

    /**
     * 关闭Fragment
     */
    public void closeBottomFragment(FragmentActivity activity) {

        if (currentFragment != null) {

            FragmentTransaction fm = activity.getSupportFragmentManager().beginTransaction();
            fm.remove(currentFragment).commitAllowingStateLoss();
            activity.findViewById(framlayouID).setVisibility(View.GONE);
            currentFragment = null;
        }

    }

    /**
     * 获取当前Fragment
     */
    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * 初始化当前Fragment
     */
    public void initCurrentFragment() {
        // Drops the reference without removing the fragment, so the next setUniBottomFragment
        // loads even a fragment of the same class.
        if (currentFragment != null) {
            currentFragment = null;
        }
    }
}
