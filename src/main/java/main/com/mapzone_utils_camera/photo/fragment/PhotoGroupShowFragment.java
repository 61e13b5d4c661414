/*
 * Shows the loaded attachments as groups in a vertical RecyclerView backed by PhotoListAdapter.
 * After the host activity loads data, each attachment gets a sequential id; the flat list is kept
 * here, while the adapter receives a grouped version from ShowPhotoHelper. A tapped photo carries
 * an ItemInfo tag whose index points into the flat list. The player opens at that index at once if
 * the file is local, otherwise after the download completes. Single and multi-item removals are
 * handed straight to the adapter.
 */
package main.com.mapzone_utils_camera.photo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvetec_utils_camera.R;

import java.util.ArrayList;
import java.util.List;

import main.com.mapzone_utils_camera.adapter.PhotoListAdapter;
import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.photo.activity.MPhotoGridActivity;
import main.com.mapzone_utils_camera.photo.activity.ShowPhotoHelper;
import main.com.mapzone_utils_camera.photo.mem.ImageFetcher;
import main.com.mapzone_utils_camera.util.AdjunctNetWorkHelper;

public class PhotoGroupShowFragment extends BaseFragment {

  private RecyclerView recyclerView;
  private PhotoListAdapter adapter;
  private ImageFetcher imageFetcher;
  private ArrayList<AbstractAdjunct> list;
  /**
   * Flat-list index of the last tapped photo, kept so the download callback can open the same
   * position.
   */
  private int clickPosition;

  private View.OnClickListener photoClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Context context = v.getContext();
      PhotoListAdapter.ItemInfo clickItemInfo = (PhotoListAdapter.ItemInfo) v.getTag();
      // indexOfAllData indexes the ungrouped list rather than the adapter's grouped rows, so it is
      // used directly with list.
      clickPosition = clickItemInfo.indexOfAllData;
      AbstractAdjunct adjunct = list.get(clickPosition);
      if (exists(adjunct.getPath())) {
        showAdjunctByIndex(list, clickPosition);
      } else {
        AdjunctNetWorkHelper.getAdjunctByService(context, adjunct, downloadListen);
      }
    }
  };

  private AdjunctNetWorkHelper.IDownloadListen downloadListen = new AdjunctNetWorkHelper.IDownloadListen() {
    @Override
    public void onDownloadFinish(AbstractAdjunct adjunct) {
      // Redraws the list, then opens the player at the position saved by the tap.
      adapter.notifyDataSetChanged();
      showAdjunctByIndex(list, clickPosition);
    }
  };

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View contentView = inflater.inflate(R.layout.fragment_layout_group_show_photo, container, false);
    initView(contentView);
    return contentView;
  }

  private void initView(View contentView) {
    MPhotoGridActivity activity = (MPhotoGridActivity) getActivity();
    imageFetcher = activity.getImageFetcher();
    recyclerView = contentView.findViewById(R.id.photo_list);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    adapter = new PhotoListAdapter(getContext(), null, imageFetcher);
    adapter.setPhotoClickListener(photoClickListener);
    recyclerView.setAdapter(adapter);
    ShowPhotoHelper.ILoadListen loadListen = new ShowPhotoHelper.ILoadListen() {
      @Override
      public void onLoadComplete(ArrayList<AbstractAdjunct> list) {
        PhotoGroupShowFragment.this.list = list;
        // Ids count from zero in load order, matching each item's position in the flat list kept
        // here.
        int id = 0;
        for (AbstractAdjunct bean : list) {
          bean.setId(id++);
        }
        adapter.setData(ShowPhotoHelper.photoListGrouping(list));
      }
    };
    activity.loadData(loadListen);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    imageFetcher.clearCache();
    System.gc();
  }

  @Override
  public void removeItems(List<PhotoListAdapter.ItemInfo> deleteInfos) {
    // Only the adapter's data changes; the flat list held here stays as loaded.
    adapter.removeItems(deleteInfos);
  }

  @Override
  public void removeItem(int removeAdjunctId) {
    adapter.removeItem(removeAdjunctId);
  }

  @Override
  public void deleteAdjuncts(ArrayList<Integer> adjuncts) {

  }

}
