/*
 * Preference row that shows a caller-supplied view inside the preference_category_new layout,
 * taking the title and view from a setting item. Each time the row is bound, the content view is
 * moved into the newly bound container.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;

import cn.dradavo.mapzone.R;

public class SettingPreference extends Preference {

	private ViewGroup containerView;
	private View contentView;
	
	/**
	 * The content view comes from the item right away; the other constructor leaves it null until
	 * setContentView.
	 */
	public SettingPreference(Context context, BaseSettingItem item) {
		super(context);
		setLayoutResource(R.layout.preference_category_new);
		contentView = item.getSettingItemView(context);
		setTitle(item.title);
	}
	
	public SettingPreference(Context context) {
		super(context);
		setLayoutResource(R.layout.preference_category_new);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// An Android view can have only one parent, so it is detached from the previous container
		// before being added to the one just bound.
		if (containerView != null) {
			containerView.removeView(contentView);
		}
		containerView = (ViewGroup)view;
		containerView.addView(contentView);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		return super.onCreateView(parent);
	}


	public View getContentView() {
		return contentView;
	}

	public void setContentView(View contentView) {
		this.contentView = contentView;
	}
	

}
