/*
 * Data submission screen that only sets its title and answers false from the back-key hook.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;

public class DataPresentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("数据提交");
    }

    @Override
    protected boolean keycodeBack() {
        return false;
    }
}
