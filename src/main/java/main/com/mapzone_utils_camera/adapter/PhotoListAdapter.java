/*
 * RecyclerView adapter that shows attachments grouped into rows. Each row shows its first item's
 * time as a header and a grid view of the group, sized to fit all its items. Positions across all
 * groups are flat indexes, and the adapter converts them into a group and an index within that
 * group. Bulk removal sorts the requested ItemInfo entries by flat index, assigns each one its
 * group and local index in a single pass, and then deletes them in order. During deletion it
 * corrects indexes for items already removed and for groups that disappear. Every group is
 * expected to be non-empty, because binding reads its first element.
 */
package main.com.mapzone_utils_camera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvetec_utils_camera.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.photo.mem.ImageFetcher;
import main.com.mapzone_utils_camera.photo.view.AdjunctItemView;
import main.com.mapzone_utils_camera.util.AdjunctListSetting;
import main.com.mapzone_utils_camera.util.Constances;

/**
 * 附件列表的适配器，用以展示列表视图
 */

public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.MyViewHolder> {

    /**
     * The column count is read from settings once, at construction.
     */
    private final int DEFAULT_COLUMNS;

    /**
     * The text height is static, so each new adapter overwrites it for all adapters. It is 0 when
     * names are hidden.
     */
    public static int textHeight;
    private List<ArrayList<AbstractAdjunct>> data;
    private LayoutInflater inflater;
    private View.OnClickListener photoClickListener;
    private Context context;
    private ImageFetcher mImageFetcher;

    public PhotoListAdapter(Context context, List<ArrayList<AbstractAdjunct>> data, ImageFetcher mImageFetcher) {
        // A null list becomes empty here. setData stores its argument as given, and getItemCount
        // treats null as 0.
        this.data = data == null ? new ArrayList<ArrayList<AbstractAdjunct>>() : data;
        this.context = context;
        DEFAULT_COLUMNS = AdjunctListSetting.getAdjucntListColumns();
        textHeight = AdjunctListSetting.isAdjunctListShowName() ? context.getResources().getDimensionPixelSize(R.dimen.photo_item_textheight) : 0;
        inflater = LayoutInflater.from(context);
        this.mImageFetcher = mImageFetcher;
    }

    /**
     * 给每一个附件设置点击事件。
     *
     * @param photoClickListener
     */
    public void setPhotoClickListener(View.OnClickListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    /**
     * 刷新数据
     *
     * @param data
     */
    public void setData(List<ArrayList<AbstractAdjunct>> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.photo_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // startindex is the flat index of this group's first item, which the grid view uses for
        // its item positions.
        int startindex = getIndexInAllData(position);
        ArrayList<AbstractAdjunct> data = this.data.get(position);
        holder.tvDateTime.setText(data.get(0).getTimeForShow());
        holder.photoItemView.setData(position, startindex, data, photoClickListener, mImageFetcher);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.photoItemView.getLayoutParams();
        // Rows are ceil(size / columns), and each row is screen width / columns plus text height.
        // For example, 7 items in 3 columns on a 1080 px screen with a 40 px text height gives 3 ×
        // (360 + 40) = 1200 px.
        params.height = (int) Math.ceil(1.0f * data.size() / DEFAULT_COLUMNS) * (Constances.getScreenWidth(context) / DEFAULT_COLUMNS + textHeight);
        holder.photoItemView.setLayoutParams(params);
    }

    /**
     * 获取该组第一个附件在全部数据中的位置
     *
     * @param groupId
     */
    public int getIndexInAllData(int groupId) {
        // The result is the total size of all earlier groups. For example, group sizes [3, 2, 4]
        // and groupId 2 give 5.
        if (groupId == 0) {
            return 0;
        } else {
            int indexInAllData = 0;
            for (int i = groupId - 1; i >= 0; i--) {

                indexInAllData += this.data.get(i).size();
            }
            return indexInAllData;
        }
    }

    /**
     * 根据在全部数据中的位置获取所在组的id
     *
     * @param indexOfAllData
     */
    private int getGroupIdByIndexInAllData(int indexOfAllData) {
        // This finds the first group whose running total exceeds the index. With sizes [3, 2, 4],
        // index 4 reaches 5 at group 1. An index past the end yields 0.
        int count = getItemCount();
        int count2 = 0;
        int groupId = 0;
        for (int i = 0; i < count; i++) {
            count2 += this.data.get(i).size();
            if (count2 > indexOfAllData) {
                groupId = i;
                break;
            }
        }
        return groupId;
    }


    @Override
    public int getItemCount() {
        return this.data == null ? 0 : this.data.size();
    }

    private Comparator<ItemInfo> comparator = new Comparator<ItemInfo>() {
        @Override
        public int compare(ItemInfo o1, ItemInfo o2) {
            // Sorts ascending by flat index. The comparator never returns 0.
            return o1.indexOfAllData < o2.indexOfAllData ? -1 : 1;
        }
    };

    /**
     * 删除多张附件
     *
     * @param itemInfos
     */
    public void removeItems(List<ItemInfo> itemInfos) {
        if (itemInfos != null) {
            // The single pass below only moves forward through groups and items, so the items must
            // be in ascending order. The caller's list is sorted in place.
            Collections.sort(itemInfos, comparator);//需要先从小到大排序
            int count = getItemCount();
            int deletedCount = 0;
            int index = 0;
            int dataSize = itemInfos.size();
            for (int i = 0; i < count; i++) {
                List<AbstractAdjunct> adjunctInfosV2s = this.data.get(i);
                int adjunctInfosV2sSize = adjunctInfosV2s.size();
                // deletedCount is the running total of items in groups 0 through i, not a count of
                // deletions.
                deletedCount += adjunctInfosV2sSize;

                while (index < dataSize) {
                    ItemInfo itemInfo = itemInfos.get(index);
                    int indexOfAllData = itemInfo.indexOfAllData;
                    if (deletedCount > indexOfAllData) {

                        itemInfo.groupId = i;
                        // The local index is the flat index minus the group's start. With sizes
                        // [3, 2, 4], flat index 4 falls in group 1 (running total 5), and its
                        // index is 4 + 2 - 5 = 1.
                        itemInfo.index = indexOfAllData + adjunctInfosV2sSize - deletedCount;
                        index++;
                    } else {
                        break;
                    }
                }
                // The scan stops once every item has its group assigned.
                if (index == dataSize) {
                    break;
                }
            }
            deleteItems(itemInfos);
        }

    }

    /**
     * 删除附件
     *
     * @param itemInfos
     */
    private void deleteItems(List<ItemInfo> itemInfos) {

        // groupIndex is the group currently being trimmed. -1 means the next item must fetch its
        // group again.
        int groupIndex = -1;
        List<AbstractAdjunct> adjunctInfosV2s = null;
        int groupIndexOffset = 0;
        int itemIndexOffset = 0;
        for (ItemInfo itemInfo : itemInfos) {
            // Each group already removed shifts later group ids down by one.
            itemInfo.groupId = itemInfo.groupId - groupIndexOffset;
            if (groupIndex == itemInfo.groupId) {
                itemIndexOffset++;
                // Each earlier deletion in the same group shifts later items left by one. For
                // example, deleting indexes 1 and 3 in one group removes 1 and then 3 - 1 = 2.
                itemInfo.index = itemInfo.index - itemIndexOffset;
            } else {
                itemIndexOffset = 0;
                adjunctInfosV2s = this.data.get(itemInfo.groupId);
                groupIndex = itemInfo.groupId;
            }
            if (adjunctInfosV2s != null) {
                // Removing a group's last item removes the whole group. That shifts later groups
                // down and forces the next item to fetch its group again.
                if (adjunctInfosV2s.size() == 1) {
                    this.data.remove(itemInfo.groupId);
                    groupIndex = -1;
                    groupIndexOffset++;
                } else {
                    adjunctInfosV2s.remove(itemInfo.index);
                }
            }
        }
        // The whole list is refreshed once, after all removals.
        notifyDataSetChanged();
    }

    /**
     * 删除一张
     *
     * @param itemInfo
     */
    public void removeItem(ItemInfo itemInfo) {
        // groupId and index must already be valid for the current data.
        List<AbstractAdjunct> adjunctInfosV2s = this.data.get(itemInfo.groupId);
        if (adjunctInfosV2s.size() == 1) {
            this.data.remove(itemInfo.groupId);
        } else {
            adjunctInfosV2s.remove(itemInfo.index);
        }
        notifyDataSetChanged();
    }

    /**
     * 通过adjunctid删除附件
     *
     * @param adjunctId
     */
    public void removeItem(int adjunctId) {
        int size = this.data.size();
        for (int i = 0; i < size; i++) {
            List<AbstractAdjunct> group = this.data.get(i);
            // Each group is searched from its end. Only the first match is removed, and a group
            // left empty is dropped.
            for (int j = group.size() - 1; j >= 0; j--) {
                AbstractAdjunct info = group.get(j);
                if (info.getId() == adjunctId) {
                    group.remove(j);
                    if (group.size() == 0) {
                        this.data.remove(i);
                    }
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Bulk removal callers set indexOfAllData. removeItems fills in groupId and index from it.
     */
    public static class ItemInfo implements Serializable {
        public int groupId;
        public int indexOfAllData;
        public int index;
        public int adjunctId = -1;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        AdjunctItemView photoItemView;
        TextView tvDateTime;

        public MyViewHolder(View itemView) {
            super(itemView);
            photoItemView = (AdjunctItemView) itemView.findViewById(R.id.photo_list_item_show);
            tvDateTime = (TextView) itemView.findViewById(R.id.photo_list_item_datetime);
        }
    }

}
