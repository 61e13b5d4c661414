/*
 * Shows query results for one table in a QueryList view and offers no other behavior. The static
 * factories and setters fill a QueryBean with table name, filter, query fields and show fields.
 * onCreateView inflates the layout as a QueryList, applies top padding and the stored
 * clickability, then loads the list from that bean. Setters only change the bean, so their effect
 * appears on the next refresh(). refresh(), initTitle and initView assume the view already exists,
 * while setPaddingTop, setItemClickable and the three-argument refresh skip the call when it does
 * not.
 */
package com.draderio.mapzone.widget.query;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draderio.R;
import com.draderio.mapzone.fragment.BaseFragment;
import com.draderio.mapzone.widget.query.LoadTask.QueryBean;

/**
 * 描述：显示QueryList，但是不提供其他功能，需要完善功能，请单独对QueryList进行控制
 *
 */
public class QueryResultFragment extends BaseFragment<QueryBean> {
    private QueryList queryList;
    /**
     * Created up front so the setters and factories can fill it before any view exists or setData
     * runs; setQueryBean and setData replace it wholesale.
     */
    private QueryBean queryBean = new QueryBean();
    /**
     * Kept separately because setItemClickable may run before the list is inflated; initView
     * applies the stored value afterward.
     */
    private boolean itemClickable = true;

    public void setFilter (String mFilter) {
        queryBean.setQueryFilter(mFilter);
    }

    public void setTableName (String mAimTable) {
        queryBean.setTableName(mAimTable);
    }

    public void setShowFields (String mCurrentFields) {
        queryBean.setShowFields(mCurrentFields);
    }

    public void setQueryFields (String mMemoFields) {
        queryBean.setQueryFields(mMemoFields);
    }

    public void setQueryBean (QueryBean qb) {
        queryBean = qb;
    }

    public static QueryResultFragment getInstance (QueryItems queryFilter) {
        return getInstance(queryFilter.getTableName(), queryFilter.toSql());
    }

    /**
     * Both the query fields and the show fields are left empty.
     */
    public static QueryResultFragment getInstance (String mAimTable, String mFilter) {
        return getInstance(mAimTable, mFilter, "", "");
    }

    /**
     * The third argument becomes the show fields and the query fields stay empty, matching the
     * four-argument order of table, filter, query fields, show fields.
     */
    public static QueryResultFragment getInstance (String mAimTable, String mFilter,
                                                   String mCurrentFields) {
        return getInstance(mAimTable, mFilter, "", mCurrentFields);
    }

    public static QueryResultFragment getInstance (String mAimTable, String mFilter,
                                                   String mMemoFields, String mCurrentFields) {

        QueryResultFragment queryList = new QueryResultFragment();
        queryList.setTableName(mAimTable);
        queryList.setFilter(mFilter);
        queryList.setQueryFields(mMemoFields);
        queryList.setShowFields(mCurrentFields);
        return queryList;
    }

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        // The layout's root must be a QueryList or the cast fails. Padding and clickability are
        // applied before the first load, and the data reloads each time the view is recreated.
        queryList = (QueryList) inflater.inflate(R.layout.fragment_query_result, container, false);
        initView();
        refresh();
        return queryList;
    }

    private void initView () {
        int padding = (int) getResources().getDimension(R.dimen.query_result_btn_marginlorr);
        setPaddingTop(padding);
        queryList.setItemClickable(itemClickable);
    }

    public void setPaddingTop (int paddingTop) {
        if (queryList != null) {
            queryList.setPadding(0, paddingTop, 0, 0);
        }
    }

    /**
     * Loads from queryBean with no null check, so it may only run after onCreateView.
     */
    public void refresh () {
        queryList.loadData(queryBean);
    }

    public void initTitle () {
        queryList.initTitle();
    }

    /**
     * Loads straight from the given values without updating queryBean, so a later refresh() goes
     * back to the bean's query.
     */
    public void refresh (String tableName, String showFields, String queryFilter) {
        if (queryList != null) {
            queryList.loadData(tableName, showFields, queryFilter);
        }
    }

    @Override
    public boolean beforeCloseListen () {
        return false;
    }

    @Override
    public QueryBean saveData () {
        return null;
    }

    @Override
    public void setData (QueryBean queryBean) {
        this.queryBean = queryBean;
    }

    @Override
    public String getTitle () {
        return "查询结果";
    }

    /**
     * Writes into whichever bean is current; the new order shows on the next refresh().
     */
    public void setQueryOrderby (String orderBy) {
        this.queryBean.orderBy = orderBy;
    }

    /**
     * 设置是否可以点击
     *
     * @param clickable
     */
    public void setItemClickable (boolean clickable) {
        itemClickable = clickable;
        if (queryList != null) {
            queryList.setItemClickable(itemClickable);
        }
    }

    @Deprecated
    public void setQueryListClickable (boolean clickable) {
        setItemClickable(clickable);
    }
}
