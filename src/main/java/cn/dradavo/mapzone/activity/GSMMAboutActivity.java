/*
 * Reuses the inherited about screen, overrides initHeadTitle to do nothing, and colors the status
 * bar after the parent's onCreate.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;

import cn.dradavo.mapzone.util.StatusBarUtil;

public class GSMMAboutActivity extends AboutActivity {

    @Override
    public void initHeadTitle() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setWindowStatusBarColor(this);
    }
}
