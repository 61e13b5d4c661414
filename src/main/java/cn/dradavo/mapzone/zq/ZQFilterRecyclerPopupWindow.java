/*
 * Shows a full-width drop-down popup for drilling through an administrative-division hierarchy: a
 * row of breadcrumb text views on top and a flex-wrapped RecyclerView listing the children of the
 * current level below. initData walks a chain of ADBean objects from the given top, following
 * first children, adding one breadcrumb per level and listing the last level's children; with no
 * chain it starts from the ZQFilterHelper root. Tapping a list item appends it as a breadcrumb,
 * reloads the list, posts an add-child ZQFilterEvent and asks RegionRelationClass to locate its
 * geometry. Tapping a breadcrumb trims deeper breadcrumbs, reloads the list and posts a
 * remove-child event. Each breadcrumb stores its ADBean as its view tag, which the trimming logic
 * reads back.
 */
package cn.dradavo.mapzone.zq;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.ADBean;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.Node;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ZQFilterRecyclerPopupWindow extends PopupWindow implements View.OnClickListener{

    private final Context context;
    private final View parent;
    private Activity activity;
    private int gridViewNumColumns;
    private int defaultNumColumns = 3;
    private RecyclerView queryFilterZQRecyclerView;
    private ZQRecycleViewAdapter recycleViewAdapter;

    private LinearLayout query_and_filter_zq_ll;
    public ZQFilterRecyclerPopupWindow(Context context,View v){
        this.parent = v;
        this.context = context;
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        activity = (Activity) context;

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with setOutsideTouchable so that touches outside
        // the window can dismiss it on older platform versions.
        setBackgroundDrawable(new ColorDrawable());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setFocusable(true);
        setOutsideTouchable(true);

        View view = LayoutInflater.from(context).inflate(R.layout.fragment_query_and_filter_zq, null);
        view.setClickable(true);
        initView(view);
        setContentView(view);

        // Dismiss the popup when a move event leaves the content view's bounds
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int x = (int) motionEvent.getX() ;
                int y = (int) motionEvent.getY();
                int top = view.getTop();
                int bottom = view.getBottom();
                int left = view.getLeft();
                int right = view.getRight();
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_MOVE:
                        // Event coordinates are relative to the view, so adding left and top moves
                        // them into the same space as getLeft/getTop/getBottom. For example, with
                        // top 20 and a touch at y 500 the tested y is 520. Only the left, right
                        // and bottom edges are tested, so dragging above the top does not dismiss.
                        x = x + left;
                        y = y + top;
                        String msg = "event x : " + x +" eventY: "+ y +" view: top:"+top + " bottom: " + bottom +" left:" + left + " right: " + right;
                        if(!(x >= left && x <= right &&  y <= bottom)){
                            disimssPop();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the popup's normal touch handling.
                return false;
            }
        });
    }

    /**
     * The isShowing check makes the extra move events that follow the first dismissal do nothing.
     */
    public void disimssPop(){
        if (isShowing()){
            dismiss();
        }
    }
    public void setPopupWidth(int width){
        setWidth(width);
    }
    public void setPopupHeight(int height){
        setHeight(height);
    }
    /**
     * For a chain province > city > county whose county has no children, this adds three
     * breadcrumbs and lists the county's children. Only the first child of each level is followed,
     * and every child must be an ADBean or the cast fails.
     */
    public void initData(ADBean top){

        if (top != null){
            ADBean adBean = top;
            while (adBean != null){
                addTitleTextView(adBean);
                List<Node> childNodes = adBean.getChildren();
                if (childNodes.isEmpty()){
                    break;
                }
                adBean = (ADBean) childNodes.get(0);
            }
            if(adBean!=null){
                refreshAdapter(adBean);
            }

        }else {

            initTitleLayoutContent();
        }
    }
    /**
     * The popup is placed below the anchor view given to the constructor, offset by the padding_6
     * dimension both horizontally and vertically.
     */
    public void show(){
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        int mPadding = (int) activity.getResources().getDimension(R.dimen.padding_6);
        showAsDropDown(parent, mPadding, mPadding);
    }
    /**
     * Unlike show, this uses the caller's anchor and size, with no horizontal offset and a
     * 10-pixel vertical offset.
     */
    public void showAsDropDownPopWindow(final View anchor, int width, int height) {
        setWidth(width);
        setHeight(height);
        showAsDropDown(anchor, 0, 10);
    }

    private void initView(View view) {
        query_and_filter_zq_ll=  view.findViewById(R.id.query_and_filter_zq_ll);
        queryFilterZQRecyclerView =view.findViewById(R.id.query_and_filter_zq_gridview);
        queryFilterZQRecyclerView.setLayoutManager(getLayoutManager());
        recycleViewAdapter = new ZQRecycleViewAdapter(activity);
        queryFilterZQRecyclerView.setAdapter(recycleViewAdapter);

        view.findViewById(R.id.fl_close_query_and_filter_zq_fragment).setOnClickListener(this);
        recycleViewAdapter.setOnItemClickLitener(new ZQRecycleViewAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // The clicked item view is expected to carry its ADBean as its tag.
                ADBean adBean = (ADBean) view.getTag();
                refershTitleAndContent(adBean);

                RegionRelationClass.getInstance(context).locationGeometry(adBean);

            }
        });


    }

    /**
     * ROW direction with WRAP places items left to right and wraps them onto new lines, giving a
     * grid whose column count depends on item widths.
     */
    private FlexboxLayoutManager getLayoutManager() {
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager();
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setAlignItems(AlignItems.STRETCH);
        return flexboxLayoutManager;
    }

    /**
     * Never returns less than defaultNumColumns: with gridViewNumColumns at its default of 0 the
     * result is 3, and with 5 it is 5.
     */
    private int getNumColumn() {
        if(gridViewNumColumns <=defaultNumColumns){
            return defaultNumColumns;
        }
        return gridViewNumColumns;
    }

    private void refershTitleAndContent(ADBean adBean){
        // The event lets other subscribers, such as ZQTitleFragment, mirror the new breadcrumb.
        EventBus.getDefault().post(new ZQFilterEvent(ZQFilterEvent.CODE_ADD_CHILD,adBean));
        addTitleTextView(adBean);
        refreshAdapter(adBean);
    }
    private void initTitleLayoutContent() {
        MZLog.MZStabilityLog( "");
        ADBean adBean = ZQFilterHelper.getInstance().getRoot();
        if (adBean != null){
            refershTitleAndContent(adBean);
        }
    }

    /**
     * The first breadcrumb shows only the name. Each later one is prefixed with a "  >  "
     * separator, so the row reads like a path.
     */
    private void addTitleTextView(ADBean adBean){
        if(query_and_filter_zq_ll.getChildCount()==0){
            query_and_filter_zq_ll.addView(getTextView(adBean,adBean.getName()));
        }else {
            query_and_filter_zq_ll.addView(getTextView(adBean,"  >  "+adBean.getName()));
        }
    }
    private void removeTitleTextView(int title_zq_level_value){
        MZLog.MZStabilityLog( "");
        int title_zq_count = query_and_filter_zq_ll.getChildCount();
        int selectZQLevel = title_zq_level_value;

        int ended_index =title_zq_count-1;
        // The loop runs backwards down to index 1, so removals do not shift children it has not
        // yet visited, and the first breadcrumb is never removed. With levels 1, 2, 3, 4 and a
        // selected level of 2, the breadcrumbs at levels 4 and 3 are removed.
        for (int i = ended_index; i > 0; i--){
            TextView left_title = (TextView) query_and_filter_zq_ll.getChildAt(i);
            ADBean left_adBean = (ADBean) left_title.getTag();
            if(left_adBean.getOwnLevel() > selectZQLevel ){
                query_and_filter_zq_ll.removeView(left_title);
            }
        }
    }

    private void refreshAdapter( ADBean adBean) {
        // The children are looked up by level and code and stored on the bean, so a later walk of
        // the chain sees them, before they are shown in the list.
        ArrayList<Node> childList = ZQFilterHelper.getInstance().getNodeListByCode(adBean.getOwnLevel(),adBean.getCode());
        adBean.setChildren(childList);
        recycleViewAdapter.setData(childList);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.fl_close_query_and_filter_zq_fragment){
            dismiss();
        }

    }
    private TextView getTextView(ADBean adBean,String title){
        TextView textView = new TextView(activity);
        // The tag lets both this view's click handler and removeTitleTextView recover the bean.
        textView.setTag(adBean);
        textView.setText(title);
        textView.setTextSize(12);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(activity.getResources().getColor(R.color.text_normal));
        textView.setBackgroundResource(R.drawable.zq_grid_item_img_bg);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ADBean adBean = (ADBean) textView.getTag();
                // The list is reloaded before deeper breadcrumbs are trimmed. The event and the
                // map location follow, so listeners see the popup already updated.
                refreshAdapter(adBean);

                removeTitleTextView(adBean.getOwnLevel());

                EventBus.getDefault().post(new ZQFilterEvent(ZQFilterEvent.CODE_REMOVE_CHILD,adBean));


                RegionRelationClass.getInstance(context).locationGeometry(adBean);

            }
        });
        return textView;
    }
}
