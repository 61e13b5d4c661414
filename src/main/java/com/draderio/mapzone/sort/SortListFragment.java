/*
 * Fragment that shows the sort rows. It holds references to the full field list and the used-field
 * list, and when its view is created it binds them to the inflated ListView through a SortAdapter.
 * The lists are passed by reference, not copied, so the rows edit the objects owned by the hosting
 * activity.
 */
package com.draderio.mapzone.sort;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.draderio.R;

import java.util.ArrayList;

public class SortListFragment extends Fragment{

    private ArrayList<SortObject> allFields;
    private ArrayList<SortObject> usedFields;
    public SortListFragment(){

    }

    public void setAllFields(ArrayList<SortObject> allSortFields){
        allFields=allSortFields;
    }
    public void setUserFields(ArrayList<SortObject> fields){
        this.usedFields=fields;
    }
    /**
     * Although it is an instance method, it does not use this. It builds a new fragment and sets
     * both lists on it.
     */
    public SortListFragment getInstance(ArrayList<SortObject> allSortFields,ArrayList<SortObject> fields){
        SortListFragment fragment=new SortListFragment();
        fragment.setAllFields(allSortFields);
        fragment.setUserFields(fields);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_sort_list,container,false);
        // The cast assumes that the root of fragment_sort_list is a ListView.
        ListView list=(ListView) view;
        // The argument order is allFields then usedFields, matching SortAdapter's constructor.
        ListAdapter adapter=new SortAdapter(getContext(),allFields,usedFields );
        list.setAdapter(adapter);
        return view;
    }
}
