/*
 * Backs a grid of attachment thumbnails. Each cell is inflated once with a fixed height, then
 * rebound on every getView through initItem. initItem picks the video or image look, starts the
 * thumbnail load through the ImageFetcher and stores the attachment id in the cell's holder. One
 * click listener, attached at inflation, reads that holder so the owner can tell by id which
 * attachment was tapped. New data arrives through setData and only appears after the owner calls
 * notifyDataSetChanged.
 */
package main.com.mapzone_utils_camera.photo.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvetec_utils_camera.R;

import java.util.ArrayList;

import main.com.mapzone_utils_camera.adapter.PhotoListAdapter;
import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.bean.ImagePicBean;
import main.com.mapzone_utils_camera.bean.VideoBean;
import main.com.mapzone_utils_camera.photo.mem.ImageFetcher;
import main.com.mapzone_utils_camera.util.AdjunctListSetting;

public class PhotoGridAdapter extends BaseAdapter {

  private ImageFetcher imageFetcher;
  private final LayoutInflater inflater;
  private ArrayList<AbstractAdjunct> data;
  /**
   * Height in pixels forced on each cell at inflation, so rows keep the size the owner computed.
   */
  private final int itemHeight;

  public static class ViewHolder {
    public ImageView preview;
    public ImageView icPlay;
    public TextView videoTime;
    public TextView adjunctName;
    /**
     * Replaced on every bind, so a recycled cell always reports the attachment it currently shows.
     */
    public PhotoListAdapter.ItemInfo itemInfo;

    public void setItemInfo(PhotoListAdapter.ItemInfo itemInfo) {
      this.itemInfo = itemInfo;
    }
  }


  public PhotoGridAdapter(Context context, ImageFetcher imageFetcher, int itemHeight) {
    this.inflater = LayoutInflater.from(context);
    this.imageFetcher = imageFetcher;
    this.itemHeight = itemHeight;
    data = new ArrayList<>();
  }

  @Override
  public int getCount() {
    return data.size();
  }

  @Override
  public AbstractAdjunct getItem(int position) {
    return data.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  private View.OnClickListener itemListen;

  public void setItemListen(View.OnClickListener itemListen) {
    this.itemListen = itemListen;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_layout_grid_show_photo, parent, false);
      convertView.getLayoutParams().height = itemHeight;
      ViewHolder holder = new ViewHolder();
      holder.preview = convertView.findViewById(R.id.im_preview_photo_item_grid_show_photo);
      holder.icPlay = convertView.findViewById(R.id.im_play_icon_item_grid_show_photo);
      holder.videoTime = convertView.findViewById(R.id.tv_video_time_item_grid_show_photo);
      holder.adjunctName = convertView.findViewById(R.id.tv_adjunc_name_item_grid_show_photo);
      convertView.setTag(holder);
      // Only newly inflated views get the listener, and recycled views keep it. setItemListen must
      // therefore be called before the grid first asks for views.
      convertView.setOnClickListener(itemListen);
    }
    initItem(convertView, getItem(position));
    return convertView;
  }

  private void initItem(View convertView, AbstractAdjunct item) {
    ViewHolder holder = (ViewHolder) convertView.getTag();
    if (item instanceof VideoBean) {
      holder.icPlay.setVisibility(View.VISIBLE);
      holder.videoTime.setVisibility(View.VISIBLE);
      VideoBean videoBean = (VideoBean) item;
      // With no known duration, the time label is not filled in. Instead it is stored as the
      // preview's tag, so it travels with the image view handed to loadImage.
      if (videoBean.getDuration() == 0) {
        holder.preview.setTag(holder.videoTime);
      } else {
        holder.videoTime.setText(videoBean.getDurationDescribe());
      }
      imageFetcher.loadImage(videoBean, holder.preview);
    } else if (item instanceof ImagePicBean) {
      holder.icPlay.setVisibility(View.GONE);
      holder.videoTime.setVisibility(View.GONE);
      imageFetcher.loadImage(item.getPath(), holder.preview);
    }
    // Names are written only when this setting is on; the owner's cell height also reserves room
    // for them in that case.
    if (AdjunctListSetting.isAdjunctListShowName()) {
      holder.adjunctName.setText(item.getFileName());
    }

    PhotoListAdapter.ItemInfo itemInfo = new PhotoListAdapter.ItemInfo();
    itemInfo.adjunctId = item.getId();
    holder.setItemInfo(itemInfo);
  }

  /**
   * Keeps the reference without copying or notifying. The owner sorts this same list and then
   * calls notifyDataSetChanged.
   */
  public void setData(ArrayList<AbstractAdjunct> data) {
    this.data = data;
  }
}
