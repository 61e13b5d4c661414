/*
 * Shows the loaded attachments in a sortable grid. On view creation it takes the image fetcher
 * from its host activity, builds a PhotoGridAdapter sized from the column count and asks the
 * activity to load data. When loading completes, every attachment gets a sequential id, and the
 * list is sorted in place and handed to the adapter, so fragment and adapter share one list. A tap
 * resolves the cell's id back to that list and opens the player at once if the file is local, or
 * after a download otherwise. Removals and sort changes edit the shared list and rerun refresh.
 */
package main.com.mapzone_utils_camera.photo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.lorvetec_utils_camera.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import main.com.mapzone_utils_camera.adapter.PhotoListAdapter;
import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.photo.activity.MPhotoGridActivity;
import main.com.mapzone_utils_camera.photo.activity.ShowPhotoHelper;
import main.com.mapzone_utils_camera.photo.mem.ImageFetcher;
import main.com.mapzone_utils_camera.util.AdjunctListSetting;
import main.com.mapzone_utils_camera.util.AdjunctNetWorkHelper;

public class PhotoGridShowFragment extends BaseFragment {

    public static final int SORT_LIST_TIME_ASCENDING = 0;

    //时间降序
    public final static int SORT_LIST_TIME_DESCENDING = 1;
    //名称升序
    public final static int SORT_LIST_NAME_ASCENDING = 2;
    //名称降序
    public final static int SORT_LIST_NAME_DESCENDING = 3;

    private int columns;
    private PhotoGridAdapter adapter;
    private ImageFetcher imageFetcher;
    private ArrayList<AbstractAdjunct> list;
    private Collator collator;
    /**
     * Read on every refresh, so a type set before data arrives is applied when the load completes.
     */
    private int sortType = SORT_LIST_TIME_DESCENDING;

    /**
     * Index in the sorted list of the last tapped attachment; getAdjunctById writes it and the
     * download callback reads it again.
     */
    public int clickPosition = 0;
    private AdjunctNetWorkHelper.IDownloadListen downloadListen = new AdjunctNetWorkHelper.IDownloadListen() {
        @Override
        public void onDownloadFinish(AbstractAdjunct adjunct) {
            adapter.notifyDataSetChanged();
            // Opens at the position saved when the cell was tapped, not at the downloaded adjunct
            // passed in.
            showAdjunctByIndex(list, clickPosition);
        }
    };

    private View.OnClickListener itemListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            PhotoGridAdapter.ViewHolder viewHolder = (PhotoGridAdapter.ViewHolder) v.getTag();
            // The id comes from the holder PhotoGridAdapter rebuilds on each bind, so it names the
            // attachment currently shown in that cell.
            int adjunctId = viewHolder.itemInfo.adjunctId;
            AbstractAdjunct adjunct = getAdjunctById(adjunctId);
            if (adjunct == null) {
                Toast.makeText(v.getContext(), "没有获取到附件信息", Toast.LENGTH_LONG).show();
            } else {
                if (exists(adjunct.getPath())) {
                    showAdjunctByIndex(list, clickPosition);
                } else {
                    AdjunctNetWorkHelper.getAdjunctByService(context, adjunct, downloadListen);
                }
            }
        }
    };

    /**
     * Linear search by id that also records the match's index in clickPosition, which the tap
     * handler and download callback then use. Returns null when no item has the id, e.g. after it
     * was removed.
     */
    private AbstractAdjunct getAdjunctById(int adjunctId) {
        AbstractAdjunct adjunct;
        for (int i = 0; i < list.size(); i++) {
            adjunct = list.get(i);
            if (adjunct.getId() == adjunctId) {
                clickPosition = i;
                return adjunct;
            }
        }
        return null;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_layout_grid_show_photo, container, false);
        initView(contentView);
        return contentView;
    }


    private void initView(View contentView) {
        // Uses the China locale collator, so name sorting follows that locale's collation rules
        // for Chinese file names.
        collator = Collator.getInstance(Locale.CHINA);
        MPhotoGridActivity activity = (MPhotoGridActivity) getActivity();
        imageFetcher = activity.getImageFetcher();
        GridView gridView = contentView.findViewById(R.id.gv_show_photo_fragment);
        // columns must be set through setColumns before this view is created; the item height is
        // derived from it too.
        gridView.setNumColumns(columns);
        adapter = new PhotoGridAdapter(getContext(), imageFetcher, calcItemHeight(columns));
        adapter.setItemListen(itemListen);
        gridView.setAdapter(adapter);
        ShowPhotoHelper.ILoadListen loadListen = new ShowPhotoHelper.ILoadListen() {
            @Override
            public void onLoadComplete(ArrayList<AbstractAdjunct> list) {
                PhotoGridShowFragment.this.list = list;
                // Ids are positions in load order, assigned before sorting. They stay with the
                // objects, so lookups by id survive any later reorder.
                int id = 0;
                for (AbstractAdjunct bean : list) {
                    bean.setId(id++);
                }
                refresh(list);
            }
        };
        activity.loadData(loadListen);
    }

    /**
     * Square cells one column wide, plus a 42dp label band when names are shown. Example: a 1080
     * px screen, 3 columns and density 3 give 360 + 126 = 486 px.
     */
    private int calcItemHeight(int columns) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int itemWidth = (int) Math.round(1.0 * screenWidth / columns);
        int nameHeight = AdjunctListSetting.isAdjunctListShowName() ? (int) (42 * getResources().getDisplayMetrics().density) : 0;
        return itemWidth + nameHeight;
    }

    @Override
    public void removeItems(List<PhotoListAdapter.ItemInfo> deleteInfos) {

    }

    @Override
    public void removeItem(int removeAdjunctId) {
        // Removes the first item with the id, if any. The list is re-sorted and redrawn even when
        // nothing matched.
        for (int i = 0; i < list.size(); i++) {
            AbstractAdjunct bean = list.get(i);
            if (bean.getId() == removeAdjunctId) {
                list.remove(i);
                break;
            }
        }
        refresh(list);
    }

    @Override
    public void deleteAdjuncts(ArrayList<Integer> adjuncts) {
        // Each id removes at most one item; ids not found are skipped.
        if (adjuncts == null) return;
        for (Integer removeAdjunctId : adjuncts) {
            for (int i = 0; i < list.size(); i++) {
                AbstractAdjunct bean = list.get(i);
                if (bean.getId() == removeAdjunctId) {
                    list.remove(i);
                    break;
                }
            }
        }
        refresh(list);
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
        // Without an adapter or data there is nothing to redraw yet.
        if (adapter != null && list != null) {
            refresh(list);
        }
    }

    /**
     * sortData sorts the given list in place and returns it, so the adapter ends up holding the
     * same list object as this fragment.
     */
    private void refresh(ArrayList<AbstractAdjunct> data) {
        adapter.setData(sortData(data));
        adapter.notifyDataSetChanged();
    }

    private ArrayList<AbstractAdjunct> sortData(ArrayList<AbstractAdjunct> list) {
        Comparator<AbstractAdjunct> comparator = getComparator(sortType);
        Collections.sort(list, comparator);
        return list;
    }

    /**
     * Builds a fresh comparator per call. The time comparators order by getTime, and the name
     * comparators order getFileName through the collator.
     */
    private Comparator<AbstractAdjunct> getComparator(int sortType) {
        Comparator<AbstractAdjunct> comparator = null;
        switch (sortType) {
            case SORT_LIST_TIME_DESCENDING:
                comparator = new Comparator<AbstractAdjunct>() {
                    @Override
                    public int compare(AbstractAdjunct o1, AbstractAdjunct o2) {
                        // Orders newest first. The sign test avoids casting a long difference to
                        // int, which could cut it short and flip the sign.
                        long off = (o2.getTime() - o1.getTime());
                        return off > 0 ? 1 : (off < 0 ? -1 : 0);
                    }
                };
                break;
            case SORT_LIST_TIME_ASCENDING:
                comparator = new Comparator<AbstractAdjunct>() {
                    @Override
                    public int compare(AbstractAdjunct o1, AbstractAdjunct o2) {
                        // Orders oldest first.
                        long off = o1.getTime() - o2.getTime();
                        return off > 0 ? 1 : (off < 0 ? -1 : 0);
                    }
                };
                break;
            case SORT_LIST_NAME_ASCENDING:
                comparator = new Comparator<AbstractAdjunct>() {
                    @Override
                    public int compare(AbstractAdjunct o1, AbstractAdjunct o2) {
                        return collator.compare(o1.getFileName(), o2.getFileName());
                    }
                };
                break;
            case SORT_LIST_NAME_DESCENDING:
                comparator = new Comparator<AbstractAdjunct>() {
                    @Override
                    public int compare(AbstractAdjunct o1, AbstractAdjunct o2) {
                        return collator.compare(o2.getFileName(), o1.getFileName());
                    }
                };
                break;
            // Any other sort type falls back to oldest first, the same order as
            // SORT_LIST_TIME_ASCENDING.
            default:
                comparator = new Comparator<AbstractAdjunct>() {
                    @Override
                    public int compare(AbstractAdjunct o1, AbstractAdjunct o2) {
                        long off = (o1.getTime() - o2.getTime());
                        return off > 0 ? 1 : (off < 0 ? -1 : 0);
                    }
                };
                break;
        }
        return comparator;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the fetcher's cached images when the fragment is destroyed.
        imageFetcher.clearCache();
        System.gc();
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }
}
