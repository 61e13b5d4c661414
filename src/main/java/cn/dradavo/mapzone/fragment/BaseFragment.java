/*
 * Fragment base class that stores its hosting activity as a Context in mContent once onCreate
 * runs.
 */
package cn.dradavo.mapzone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * Fragment 基类
 */
public class BaseFragment extends Fragment {


    protected Context mContent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must not read mContent before this runs.
        mContent = getActivity();
    }
}
