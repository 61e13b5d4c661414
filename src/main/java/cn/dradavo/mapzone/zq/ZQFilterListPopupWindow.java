/*
 * A drop-down popup that shows a breadcrumb row of region titles above a grid of the selected
 * region's children, with data coming from ZQFilterHelper. initData either rebuilds the breadcrumb
 * from a first-child chain and locates its deepest node, or starts from the root. Clicking a grid
 * item posts a CODE_ADD_CHILD event, appends a title, loads that item's children and locates its
 * feature. Clicking a title reloads that level's children, removes every deeper title and posts
 * CODE_REMOVE_CHILD. Each title TextView carries its ADBean as a tag, and trimming the breadcrumb
 * depends on that tag.
 */
package cn.dradavo.mapzone.zq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.ADBean;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.Node;

import com.draderio.mapzone.ansyctask.CommonTask;
import com.draderio.mapzone.ansyctask.CommonTaskListener;
import com.draderio.mapzone.data.core.DataRow;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ZQFilterListPopupWindow extends PopupWindow implements View.OnClickListener {
    //最少显示列数
    private int defaultNumColumns = 3;
    private View view;
    private LinearLayout query_and_filter_zq_ll;
    private final View parent;
    private GridView queryFilterZQGridView;
    private int gridViewNumColumns;
    private ZQGridFilterAdapter gridFilterZQAdapter;
    private Activity activity;


    public ZQFilterListPopupWindow(Context context, View parent) {
        super();
        this.parent = parent;
        activity = (Activity) context;
        // 设置宽高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(new ColorDrawable());

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setFocusable(true);

        setOutsideTouchable(true);

        // 设置视图
        this.view = LayoutInflater.from(context).inflate(
                R.layout.fragment_query_and_filter_zq, null);

        this.view.setClickable(true);
        // A tap on the content view outside any child control closes the popup.
        this.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });


        // 调用控件
        initView();
        this.setContentView(view);
    }

    public void setGridViewNumColumns(int pNumColumns) {
        MZLog.MZStabilityLog("");
        this.gridViewNumColumns = pNumColumns;
        queryFilterZQGridView.setNumColumns(getNumColumn());
    }

    /**
     * 设置弹窗的宽度
     */
    public void setPopupWidth(int width) {
        setWidth(width);
    }

    public void setPopupHeight(int heigth) {
        setHeight(heigth);
    }

    /**
     * Expects a chain like the one getZQInfoByCenterPoint returns. It adds one title per level
     * while following the first child, stops at a node with no children, loads that node's
     * children into the grid and locates it. A null argument falls back to the root.
     */
    public void initData(ADBean addBean) {
        if (addBean != null) {
            ADBean temADBean = addBean;
            while (temADBean != null) {
                addTitleTextView(temADBean);
                List<Node> tmpChildNodes = temADBean.getChildren();
                if (tmpChildNodes.isEmpty()) {
                    break;
                }
                temADBean = (ADBean) tmpChildNodes.get(0);
            }
            if (temADBean != null) {
                refreshAdapter(temADBean);
            }
            //根据子节点直接定位到最下级
            LocationGeometry(temADBean);
        } else {
            initTitleLayoutContent();
        }
    }


    /**
     * 显示popupWindow
     */
    public void show() {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The padding_6 dimension is used as both the horizontal and the vertical offset from the
        // anchor.
        int temDistance = (int) activity.getResources().getDimension(R.dimen.padding_6);
        showAsDropDown(parent, temDistance, temDistance);
    }


    /**
     * 显示popupWindow
     */
    public void showAsDropDownPopWindow(View anchor, int widthDp, int heightDp) {
        // The arguments are passed straight to setWidth and setHeight, which take pixels.
        this.setWidth(widthDp);
        this.setHeight(heightDp);
        showAsDropDown(anchor, 0, 10);
    }


    private void initView() {
        query_and_filter_zq_ll = view.findViewById(R.id.query_and_filter_zq_ll);

        queryFilterZQGridView = view.findViewById(R.id.query_and_filter_zq_gridview);
        queryFilterZQGridView.setNumColumns(getNumColumn());
        gridFilterZQAdapter = new ZQGridFilterAdapter(activity);
        queryFilterZQGridView.setAdapter(gridFilterZQAdapter);
        view.findViewById(R.id.fl_close_query_and_filter_zq_fragment).setOnClickListener(this);
        queryFilterZQGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ADBean addBean = (ADBean) parent.getItemAtPosition(position);
                refershTitleAndContent(addBean);
                LocationGeometry(addBean);
            }
        });
    }

    private int getNumColumn() {
        return gridViewNumColumns <= defaultNumColumns ? defaultNumColumns : gridViewNumColumns;
    }

    private void LocationGeometry(ADBean locationADBean) {
        CommonTask temCommonTask = new CommonTask(activity, "定位中……", new CommonTaskListener() {
            @Override
            public Object doingOperate() {
                // The DataRow returned here reaches resultOperate as dtst.
                return ZQFilterHelper.getInstance().getLocationDataRow(locationADBean);
            }

            @Override
            public boolean resultOperate(Context context, Object dtst) {
                DataRow temDataRow = (DataRow) dtst;
                if (temDataRow != null) {
                    ((BaseMainActivity) activity).locateAndSelFeature(temDataRow.getTableName(), temDataRow.getValue("PK_UID"));
                }
                return false;
            }

            @Override
            public void resultCancel(Context context) {
            }
        });
        temCommonTask.execute();
    }


    private void refershTitleAndContent(ADBean selectADBean) {
        //当前选择的节点，需要发给标题栏添加标题
        int type = ZQFilterEvent.CODE_ADD_CHILD;
        // The event is posted before this popup's own title row and grid change.
        EventBus.getDefault().post(new ZQFilterEvent(type, selectADBean));
        //刷新标题布局和GridView的下一级数据
        addTitleTextView(selectADBean);
        refreshAdapter(selectADBean);

    }


    /**
     * 初始化类标题布局内容
     */
    private void initTitleLayoutContent() {
        MZLog.MZStabilityLog("");
        // If there is no root row, the title row and grid stay empty.
        ADBean rootADBean = ZQFilterHelper.getInstance().getRoot();
        if (rootADBean != null) {
            refershTitleAndContent(rootADBean);
        }
    }

    private void addTitleTextView(ADBean selectADBean) {
        MZLog.MZStabilityLog("");
        // The first title has no separator; later ones are prefixed, so the row reads "A  >  B".
        if (query_and_filter_zq_ll.getChildCount() == 0) {
            query_and_filter_zq_ll.addView(getTextView(selectADBean, selectADBean.getName()));
        } else {
            query_and_filter_zq_ll.addView(getTextView(selectADBean, "  >  " + selectADBean.getName()));
        }
    }

    /**
     * 删除比选中级别更低的标题
     */
    private void removeTitleTextView(int selectZQLevel) {
        MZLog.MZStabilityLog("");
        int temTitleTextViewCount = query_and_filter_zq_ll.getChildCount();
        //根节点不删除
        for (int i = temTitleTextViewCount - 1; i > 0; i--) {
            TextView temTitleTextView = (TextView) query_and_filter_zq_ll.getChildAt(i);
            ADBean temADBean = (ADBean) temTitleTextView.getTag();
            //比选中的级别大就是下级
            if (temADBean.getOwnLevel() > selectZQLevel) {
                query_and_filter_zq_ll.removeView(temTitleTextView);
            }
        }
    }


    private void refreshAdapter(ADBean selectADBean) {
        ArrayList<Node> temNodeList = ZQFilterHelper.getInstance().getNodeListByCode(selectADBean.getOwnLevel(), selectADBean.getCode());
        // Stores the loaded children on the bean, replacing any chain built earlier.
        selectADBean.setChildren(temNodeList);
        gridFilterZQAdapter.setData(temNodeList);
    }


    /**
     * 获得Textview，标题栏上的内容
     */
    @SuppressLint("ResourceAsColor")
    private TextView getTextView(ADBean temADBean, String content) {
        final TextView textView = new TextView(activity);
        // The tag is read back by this click listener and by removeTitleTextView to learn the
        // title's level.
        textView.setTag(temADBean);
        textView.setText(content);
        textView.setTextSize(14F);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(activity.getResources().getColor(R.color.text_normal));

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //展示第一级 ，第一级数据在标题栏上，不在列表里，需要单独刷新
                //加载数据
                ADBean temADBean = (ADBean) textView.getTag();
                //刷新展示数据
                refreshAdapter(temADBean);
                // Runs after the grid reload, so the titles deeper than the clicked level are
                // removed and the clicked title stays last.
                removeTitleTextView(temADBean.getOwnLevel());
                //当前选择的界面控制器，需要同步高亮标题
                int type = ZQFilterEvent.CODE_REMOVE_CHILD;
                EventBus.getDefault().post(new ZQFilterEvent(type, temADBean));

            }
        });
        return textView;
    }


    @Override
    public void onClick(View v) {
        int currentId = v.getId();
        if (currentId == R.id.fl_close_query_and_filter_zq_fragment) {
            dismiss();
        }
    }


}
