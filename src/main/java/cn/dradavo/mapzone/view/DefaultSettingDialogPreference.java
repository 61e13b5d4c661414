/*
 * Settings entry that asks the user to confirm a reset when clicked; on confirmation it stores
 * true under the DEFAULT key in MapzoneConfig and sends the app back to its home page.
 */
package cn.dradavo.mapzone.view;

import android.app.Dialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;

import com.calvira.dradavo.utils.MapzoneConfig;

public class DefaultSettingDialogPreference extends Preference implements Preference.OnPreferenceClickListener{
	
	private Context context;
	
	public DefaultSettingDialogPreference(Context context) {
		// Both shorter constructors chain into the three-argument one, so init runs once whichever
		// constructor is used.
		this(context, null);
	}
	
	public DefaultSettingDialogPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public DefaultSettingDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs){
		this.context = context;
		
		this.setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		showDialog();
		// Returning false tells the Preference framework the click was not handled here.
		return false;
	}

	private void showDialog() {
		AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "确定恢复默认设置？", false,
				new AlertDialogs.DialogOnClickListener() {
					
					@Override
					public void onClickListener(View viewId, Dialog dialog) {
						dialog.dismiss();
						
						// The dialog closes on every button; only the cancel button id stops here,
						// so any other clicked view counts as confirmation.
						if (viewId.getId() == R.id.dialog_cancel) {
							return;
						}
						MapzoneConfig.getInstance().putBoolean("DEFAULT", true);
						MapzoneApplication.getInstance().returnHomePage();
					}
				});
	}
}
