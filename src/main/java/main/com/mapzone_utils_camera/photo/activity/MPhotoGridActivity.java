/*
 * Shows a set of attachments in one fragment at a time, either a sortable grid or a group view,
 * switched through the sort popup. The attachments either come as a list in the intent or are
 * loaded by ShowPhotoHelper from a folder, table and feature id. Fragments pull them through
 * loadData and pull thumbnails through getImageFetcher. A receiver for the "groupListen" action is
 * registered in onCreate and unregistered in onDestroy. It removes from the current fragment the
 * items that a broadcast reports removed.
 */
package main.com.mapzone_utils_camera.photo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorvetec_utils_camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.com.mapzone_utils_camera.adapter.PhotoListAdapter;
import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.photo.fragment.BaseFragment;
import main.com.mapzone_utils_camera.photo.fragment.PhotoGridShowFragment;
import main.com.mapzone_utils_camera.photo.fragment.PhotoGroupShowFragment;
import main.com.mapzone_utils_camera.photo.mem.ImageFetcher;
import main.com.mapzone_utils_camera.photo.view.CameraSortPopup;
import main.com.mapzone_utils_camera.util.AdjunctListSetting;
import main.com.mapzone_utils_camera.util.Constances;

/**
 * The photos and videos of a feature (or of a folder, or a given list) in a grid, sorted or
 * grouped by day; a deletion in the viewer is taken out of the grid.
 */
public class MPhotoGridActivity extends CameraBaseActivity {

	/**
	 * Set by an app that groups the attachments itself; null groups them by day.
	 */
	public static IGroupingPhotoListen groupingPhotoListen;

	/**
	 * Lets the host app name the group of each attachment and reorder the resulting groups.
	 */
	public interface IGroupingPhotoListen {
		String getImageGroupName(AbstractAdjunct adjunct);

		ArrayList<ArrayList<AbstractAdjunct>> sort(ArrayList<ArrayList<AbstractAdjunct>> data);
	}

	private ImageFetcher imageFetcher;
	/**
	 * The fragment now shown. showGrid and showGroups check its type to decide whether to reuse
	 * it, and the receiver acts on it.
	 */
	private BaseFragment fragment;
	private String parentPath;
	private ArrayList<AbstractAdjunct> photoList;

	private BroadcastReceiver groupReceiver = new BroadcastReceiver() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (fragment == null) {
				return;
			}
			// Two codes are handled: a video code with one removed id, or a photo code with a list
			// of removed items plus a list of deleted attachment ids. Any other code is ignored.
			int actionCode = intent.getIntExtra(Constances.ACTION_CODE, 0);
			if (actionCode == Constances.VIDEO_SHOW_BACK && intent.hasExtra(Constances.REMOVE_ADJUNCT_ID)) {
				fragment.removeItem(intent.getIntExtra(Constances.REMOVE_ADJUNCT_ID, -1));
			} else if (actionCode == Constances.PHOTO_SHOW_BACK) {
				Object infos = intent.getSerializableExtra(Constances.FEATURE_PHOTO_LIST);
				if (infos instanceof List) {
					fragment.removeItems((List<PhotoListAdapter.ItemInfo>) infos);
				}
				// When the extra is missing, deleteAdjuncts receives null.
				fragment.deleteAdjuncts((ArrayList<Integer>) intent.getSerializableExtra(Constances.FEATURE_DELETE_ADJUNCT_LIST));
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_photo_grid);
		ShowPhotoHelper.init();
		parentPath = getIntent().getStringExtra(Constances.SHOW_PHOTO_PARENTPATH);
		// Read under plain keys, not the Constances.CAMERA_* keys that parseIntent uses.
		tableName = getIntent().getStringExtra("tableName");
		mzguid = getIntent().getStringExtra("mzguid");
		// When this list is present, loadData hands it out as it is, and the folder, table and id
		// are not used for loading.
		photoList = (ArrayList<AbstractAdjunct>) getIntent().getSerializableExtra(Constances.FEATURE_PHOTO_LIST);
		imageFetcher = ShowPhotoHelper.createImageFetcher(this, AdjunctListSetting.getAdjucntListColumns());

		TextView title = (TextView) findViewById(R.id.headtitle);
		// Without a folder the title is fixed; otherwise it is the folder's last path segment, so
		// "/sdcard/DCIM/trees" gives "trees".
		title.setText(TextUtils.isEmpty(parentPath) ? "照片" : new File(parentPath).getName());
		findViewById(R.id.camera_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final CameraSortPopup sortPopup = new CameraSortPopup(new CameraSortPopup.ISelectListen() {
			@Override
			public void onSelectId(int id) {
				if (id == R.id.ll_show_photo_group) {
					showGroups();
				} else if (id == R.id.above_for_time) {
					showGrid(PhotoGridShowFragment.SORT_LIST_TIME_ASCENDING);
				} else if (id == R.id.behind_for_time) {
					showGrid(PhotoGridShowFragment.SORT_LIST_TIME_DESCENDING);
				} else if (id == R.id.above_for_name) {
					showGrid(PhotoGridShowFragment.SORT_LIST_NAME_ASCENDING);
				} else if (id == R.id.behind_for_name) {
					showGrid(PhotoGridShowFragment.SORT_LIST_NAME_DESCENDING);
				}
			}
		});
		findViewById(R.id.photo_grid_sort).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortPopup.show(MPhotoGridActivity.this);
			}
		});
		IntentFilter filter = new IntentFilter("groupListen");
		// From API 33 a receiver must say whether other apps may reach it. Registered as not
		// exported there, it gets only broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(groupReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(groupReceiver, filter);
		}
		// Starts with the grid, newest first.
		showGrid(PhotoGridShowFragment.SORT_LIST_TIME_DESCENDING);
	}

	private void showGrid(int sortType) {
		// If the grid is already shown, only its sort changes and the fragment is kept. A new grid
		// is built only at start or when coming from the group view.
		if (fragment instanceof PhotoGridShowFragment) {
			((PhotoGridShowFragment) fragment).setSortType(sortType);
			return;
		}
		PhotoGridShowFragment grid = new PhotoGridShowFragment();
		grid.setColumns(AdjunctListSetting.getAdjucntListColumns());
		grid.setSortType(sortType);
		showFragment(grid);
	}

	private void showGroups() {
		// Choosing the group view while it is already shown does nothing.
		if (!(fragment instanceof PhotoGroupShowFragment)) {
			showFragment(new PhotoGroupShowFragment());
		}
	}

	private void showFragment(BaseFragment newFragment) {
		fragment = newFragment;
		// fragment is updated at once, even though the transaction is committed asynchronously, so
		// the receiver and the next sort choice see the new fragment. commitAllowingStateLoss lets
		// the swap go ahead after the state was saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.photo_grid_container, newFragment).commitAllowingStateLoss();
	}

	public ImageFetcher getImageFetcher() {
		return imageFetcher;
	}

	/**
	 * Hands the attachments to show: the given list, else those of the feature and the folder.
	 */
	public void loadData(ShowPhotoHelper.ILoadListen loadListen) {
		if (photoList != null) {
			loadListen.onLoadComplete(photoList);
		} else {
			ShowPhotoHelper.loadData(this, parentPath, tableName, mzguid, loadListen);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; a receiver left registered would keep the
		// activity referenced.
		unregisterReceiver(groupReceiver);
		super.onDestroy();
	}
}
