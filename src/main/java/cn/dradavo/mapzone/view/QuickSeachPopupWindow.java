/*
 * Shows a bottom popup for one custom query: the table's alias name and a paged field editor built
 * from the query bean. Cancel just dismisses. Confirm asks the editor for a where filter. A fixed
 * marker string means the form is incomplete and produces a toast, leaving the popup open. Any
 * other filter is passed with the table name to CustomQuickQuery, and then the popup closes.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.query.QueryKVPagerView;
import cn.dradavo.mapzone.util.CustomQuickQuery;

import com.draderio.mapzone.data.bean.CustomQueryBean;

public class QuickSeachPopupWindow extends PopupWindow implements View.OnClickListener{
    private CustomQueryBean customQueryBean;
    private float density;
    private int maxheight;
    private int height;
    private int width;
    private int parentHeight;
    private View anchorView;
    private Context context;

    private QueryKVPagerView search_field_pager_view;

    /**
     * The context must be an Activity, because its window's decor view is taken as the anchor.
     */
    public QuickSeachPopupWindow(Context context,CustomQueryBean customQueryBean){
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        width = (int) (248 *density);
        // Height is a fixed 240 dp; for example, density 3 gives 720 px, at full screen width.
        maxheight = (int) (240 *density);
        this.customQueryBean = customQueryBean;

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(maxheight);
        setFocusable( true );
        setOutsideTouchable(false);
        setBackgroundDrawable( new ColorDrawable());

        View contentView = createContentView();
        setContentView(contentView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        anchorView = ((Activity) context).getWindow().getDecorView();
    }

    private View createContentView(){
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_quick_search, null);
        initView(contentView);
        return contentView;
    }

    private void initView(View contentView){
        TextView tablename_tv = (TextView) contentView.findViewById(R.id.tablename_tv);
        search_field_pager_view = (QueryKVPagerView)contentView.findViewById(R.id.search_field_pager_view);
        contentView.findViewById(R.id.search_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.search_sure).setOnClickListener(this);

        tablename_tv.setText(customQueryBean.getTableAliasName());
        // The pager is filled from the same bean whose table name is later used in the query.
        search_field_pager_view.setData(customQueryBean);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_cancel) {
            dimissPopup();
        } else if (v.getId() == R.id.search_sure) {
            String where = search_field_pager_view.getWhereFilter();
            // The editor returns this marker instead of a filter when fields are missing; the
            // popup stays open so the user can finish.
            if ("填写不完整".equals(where)){
                Toast.makeText(context , "查询条件填写不完整！" , Toast.LENGTH_LONG).show();
            } else {
                // Queries run against the application's main map control; the popup is dismissed
                // only after the result screen is requested.
                CustomQuickQuery customQuickQuery = new CustomQuickQuery(MapzoneApplication.getInstance().getMainMapControl() , context);
                customQuickQuery.skipQueryResultActivity(customQueryBean.getTableName() , where);
                dimissPopup();
            }
        }
    }

    public void dimissPopup() {
        dismiss();
    }

    public void show() {
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Anchored to the decor view with bottom gravity, so the popup spans the bottom of the
        // screen.
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }
}
