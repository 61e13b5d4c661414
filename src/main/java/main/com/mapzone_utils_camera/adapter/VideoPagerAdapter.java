/*
 * PagerAdapter that shows one AdjunctView page per attachment. Views from destroyed pages go into
 * a pool, and new pages take views from it before creating new ones. itemCache maps each position
 * to the view last created for it, so getItem can return the current page's view. getItemPosition
 * asks the hosting activity for its current page index, so the context must be a
 * VideoPlayActivity.
 */
package main.com.mapzone_utils_camera.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.video.activity.VideoPlayActivity;
import main.com.mapzone_utils_camera.wiget.AdjunctView;

/**
 * viewpager的滑动适配器
 */

public class VideoPagerAdapter extends PagerAdapter {
        
        /**
         * Views from destroyed pages wait here to be reused.
         */
        private List<AdjunctView> destroyCache = new ArrayList<AdjunctView>();
        /**
         * An entry is replaced when its position is created again. destroyItem does not remove
         * entries.
         */
        private SparseArray<AdjunctView> itemCache = new SparseArray<>();
        private Context context;
        private ArrayList<AbstractAdjunct> adjunctList;
        
        public VideoPagerAdapter(Context context, ArrayList<AbstractAdjunct> adjunctList) {
        this.context = context;
        this.adjunctList = adjunctList;
    }
    
        @Override
        public int getCount() {
        return adjunctList.size();
    }
    
        @Override
        public boolean isViewFromObject(View view, Object object) {
        // Each page object is its own view.
        return view == object;
    }
    
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        Log.i("TAG", "instantiateItem = " + position);
        AdjunctView view;
        view = createPageView();
        AbstractAdjunct adjunct = adjunctList.get(position);
        intView(view, adjunct);
        container.addView(view);
        // The tag stores the position, and getItemPosition reads it back.
        view.setTag(position);
        itemCache.put(position, view);
        return view;
    }
    
        private void intView(AdjunctView view, AbstractAdjunct adjunct) {
        view.setData(adjunct);
    }
    
    private AdjunctView createPageView() {
        AdjunctView adjunctView;
        if (destroyCache.size() > 0) {
            // The oldest pooled view is reused, and intView then binds the new attachment's data
            // to it.
            adjunctView = destroyCache.remove(0);
        } else {
            adjunctView = new AdjunctView(context);
        }
        return adjunctView;
    }
    
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        Log.i("TAG", "destroyItem = " + position);
        AdjunctView pageView = (AdjunctView) object;
        container.removeView(pageView);
        destroyCache.add(pageView);
    }
    
    public AdjunctView getItem(int selected) {
        return itemCache.get(selected);
    }
    
        @Override
        public int getItemPosition(Object object) {
        View view = (View) object;
        int currentPage = ((VideoPlayActivity) context).getCurrentPagerIdx();
        // Returning POSITION_NONE for the current page makes the ViewPager destroy and recreate
        // only that page when notifyDataSetChanged is called. Other pages stay where they are.
        return currentPage == ((int) view.getTag()) ? POSITION_NONE : POSITION_UNCHANGED;
    }
    
}
