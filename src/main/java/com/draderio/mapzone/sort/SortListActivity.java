/*
 * Screen for editing a multi-level sort order. It reads every sortable field and the fields
 * already in use from the launching intent. It puts a placeholder at the front of the sortable
 * fields and pads the used fields to four slots. Both lists go to SortListFragment, whose adapter
 * edits the SortObjects in place. doClick removes empty slots, broadcasts the result with the
 * caller's request code, and finishes.
 */
package com.draderio.mapzone.sort;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.draderio.R;

import java.io.Serializable;
import java.util.ArrayList;

public class SortListActivity extends FragmentActivity {

    public static final String ACTION_SORT_LIST="sort_list";
    public static final String INTENT_KEY_USED_ORDER_FIELD="usedFields";
    public static final String INTENT_KEY_ALL_ORDER_FIELD="allFields";
    /**
     * The request code is echoed back in the broadcast so the receiver can match the result to its
     * request.
     */
    public static final String INTENT_KEY_REQUEST_CODE="requestCode";

    private ArrayList<SortObject> allFields =new ArrayList<>();// ，传入所有的排序字段
    private ArrayList<SortObject> usedFields =new ArrayList<>();// IN/OUT，传入已经使用的字段，返回用户重新设定的字段
    private int requestCode;
    private SortListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_list);
        initData();
    }

    /**
     * Removal runs from the end so that deleting an entry does not shift the ones still to be
     * checked, e.g. [a, "", b, ""] becomes [a, b].
     */
    public void doClick(View view){

        Intent intent=new Intent();
        //删除空字段
        for(int idx =usedFields.size()-1; idx>=0; idx--){
            SortObject f= usedFields.get(idx);
            if(f.isEmpty()){
                usedFields.remove(idx);
            }
        }
        intent.setAction(ACTION_SORT_LIST);
        intent.putExtra(INTENT_KEY_USED_ORDER_FIELD, usedFields);
        intent.putExtra(INTENT_KEY_REQUEST_CODE, requestCode);
        // The result goes out as a broadcast with ACTION_SORT_LIST rather than as an activity
        // result, so the receiver has to listen for that action.
        sendBroadcast(intent);
        this.finish();
    }

    private void initData() {
        // -1 when the intent carries no request code.
        requestCode=getIntent().getIntExtra(INTENT_KEY_REQUEST_CODE,-1);
        Serializable s = getIntent().getSerializableExtra(INTENT_KEY_ALL_ORDER_FIELD);
        if (s != null) {
            // The copy is a list this activity owns, so inserting the placeholder does not touch
            // the list object taken from the extra.
            allFields =new ArrayList<>((ArrayList<SortObject>) s);
        } else {
            allFields =new ArrayList<>();
        }
        // The placeholder at index 0 lines up with the hint row in SortFieldAdapter. Picking it
        // sets the name to EMPTY_NAME, which isEmpty treats as empty, so doClick drops that slot.
        allFields.add(0, new SortObject(SortObject.EMPTY_NAME,""));
        s = getIntent().getSerializableExtra(INTENT_KEY_USED_ORDER_FIELD);
        if(s!=null){
            // No copy is made here, so the fragment and adapter edit these same objects, and
            // doClick sends them back.
            usedFields =(ArrayList<SortObject>) s;
        }
        // Pads the list to at least four rows with blank entries; a longer list is kept as it is.
        while(usedFields.size()<4){
            usedFields.add(new SortObject("",""));
        }
        // getInstance returns a new fragment that holds references to both lists; the instance it
        // is called on is not used afterwards.
        fragment = new SortListFragment().getInstance(allFields, usedFields);
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .replace(R.id.frame_sort_list, fragment)
                .commit();

    }
}
