/*
 * Turns an integer fragment id, plus an optional argument, into a fragment and passes it to
 * showFragment. The back key is handled through currentFragment: the fragment may veto closing,
 * otherwise the last fragment is restored with its data or the panel is closed. closeFragment
 * removes currentFragment and hides rightLayout, so both must be set before it has any effect. The
 * open data name in DataManager decides whether project data is shown and which query history is
 * used.
 */
package cn.dradavo.mapzone.command;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.fragment.CurrentProjectFragment;
import cn.dradavo.mapzone.fragment.ProjectManagerFragment;
import cn.dradavo.mapzone.query.AdvancedQueryFragment;
import cn.dradavo.mapzone.query.QueryHistory;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.fragment.BaseFragment;
import com.draderio.mapzone.utils.Utils;
import com.draderio.mapzone.widget.query.QueryResultFragment;

import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;

public class FragmentManager {

	/**
	 * Only ids 1 to 3 have a case in showFragmentById; ids 4 and 5, or any other value, do nothing
	 * there.
	 */
	public static final int FRAGMENT_ID_QUERY = 1; //高级查询
	public static final int FRAGMENT_ID_QUERY_RESULT = 2; //查询结果
	public static final int FRAGMENT_ID_PROJECT_MANAGER = 3; //工程管理

	public static final int FRAGMENT_ID_USER = 4; //用户信息
	public static final int FRAGMENT_ID_DICTIONARY_MANAGER = 5;	//字典管理

	private FragmentActivity activity;
	private BaseFragment currentFragment;

	private TextView tvTitle;
	private View rightLayout;


	public FragmentManager(FragmentActivity activity) {
		this.activity = activity;
		Utils.getAppScreenOrientation();
	}

	private View.OnClickListener viewListen = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			v.getId();
		}
	};

	private void close() {
		closeFragment();
	}

	private void init(View view) {
	}

	public void showFragmentById(int id, Object obj) {
		switch (id) {
			case FRAGMENT_ID_QUERY: {
				// Binds QueryHistory to the currently open data name before the query fragment is
				// created, so its history belongs to the open data.
				initHistory();
				AdvancedQueryFragment fragment = new AdvancedQueryFragment();
				showFragment(fragment);
			}
			break;
			case FRAGMENT_ID_QUERY_RESULT: {
				// A null argument, or one that is not a QueryFilter, shows no result fragment and
				// fails silently.
				if(obj != null && obj instanceof AdvancedQueryFragment.QueryFilter){
					AdvancedQueryFragment.QueryFilter queryFilter = (AdvancedQueryFragment.QueryFilter) obj;
					// The result fragment is built from the filter's table name and filter text.
					QueryResultFragment fragment = QueryResultFragment.getInstance(queryFilter.tableName,queryFilter.filter);
					showFragment(fragment);
				}
			}
			break;
			case FRAGMENT_ID_PROJECT_MANAGER: {
				showProjectManager();
			}
			break;
		}

	}

	/**
	 * 显示工程管理
	 */
	private void showProjectManager() {
		BaseFragment fragment = ProjectManagerFragment.createFragment();
		showFragment(fragment);
	}

	private BaseFragment getShowFragment(String key) {
		BaseFragment fragment = null;
		// With no open data this returns null, so callers must check the result.
		if (isOpenData()) {
			GeoMap geoMap = MapzoneApplication.getInstance().getGeoMap();
			fragment = CurrentProjectFragment.createFragment(key, geoMap);
		}
		return fragment;
	}

	private boolean isOpenData() {

		// A null or empty data name both count as no open data.
		return !TextUtils.isEmpty(DataManager.getInstance().getDataName());
	}

	private void initHistory() {
		String dataName = DataManager.getInstance().getDataName();
		QueryHistory.getInstance(activity.getApplicationContext()).setDataName(dataName);
	}

	private void showFragment(BaseFragment fragment) {

	}

	/**
	 * Returns true to consume the back key only while a fragment is showing; otherwise the
	 * activity keeps its normal back handling.
	 */
	public boolean onKeyBack() {
		if (currentFragment != null) {
			goBackFragment();
			return true;
		}
		return false;
	}

	private void goBackFragment() {

		// When beforeCloseListen returns true the fragment has handled back itself, so nothing is
		// closed or restored.
		if(!currentFragment.beforeCloseListen()){
			BaseFragment lastFragment = getLastFragment(); //TODO 返回逻辑
			// With no previous fragment there is nothing to go back to, so the panel closes.
			if(lastFragment != null){
				lastFragment.setData(getLastData());
				showFragment(lastFragment);
			}else{
				closeFragment();
			}
		}
	}

	private void closeFragment(){
		// Without a right panel nothing is removed and currentFragment stays set, so later back
		// presses still return true.
		if(rightLayout != null){
			activity.getSupportFragmentManager()
					.beginTransaction()
					.remove(currentFragment)
					.commitAllowingStateLoss();
			rightLayout.setVisibility(View.GONE);
			// Clearing the reference after removal makes the next onKeyBack return false.
			currentFragment = null;
		}
	}

	public BaseFragment getLastFragment() {
		return null;
	}

	public Object getLastData() {
		return null;
	}

}
