/*
 * Screen titled "反显设置" that hosts an InvertFragment in its fragment container; the key-back hook
 * always returns false.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.fragment.InvertFragment;

public class InvertSettingActivity extends BaseActivity {

	@Override
	protected boolean keycodeBack(){
		return false;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invert_setting);
		setTitle("反显设置");
		getFragmentManager().beginTransaction()
			.replace(R.id.fragment_view_invert_setting, new InvertFragment())
			.commit();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
