/*
 * Base for the attachment list fragments. Subclasses implement the three removal hooks. The base
 * opens the player screen at a chosen attachment and checks whether an attachment's file is
 * already on local storage.
 */
package main.com.mapzone_utils_camera.photo.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.com.mapzone_utils_camera.adapter.PhotoListAdapter;
import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.video.activity.VideoPlayActivity;

public abstract class BaseFragment extends Fragment {

  public abstract void removeItems(List<PhotoListAdapter.ItemInfo> deleteInfos);

  public abstract void removeItem(int removeAdjunctId);

  public abstract void deleteAdjuncts(ArrayList<Integer> adjuncts);

  /**
   * Passes the whole list plus the clicked index so the player can start at that item. putExtra
   * takes the list as Serializable here, so every element must be serializable too.
   */
  public void showAdjunctByIndex(ArrayList<AbstractAdjunct> list, int clickPosition) {
    Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
    intent.putExtra("adjunct_list", list);
    intent.putExtra("show_index", clickPosition);
    startActivity(intent);
  }

  /**
   * 查看附件是否已经存在
   */
  public boolean exists(String adjunctPath) {
    // A null or empty path gives false before any file lookup is made.
    return !TextUtils.isEmpty(adjunctPath) && new File(adjunctPath).exists();
  }

}
