/*
 * Wraps an adapter for single recycle express rows so a screen can get it and attach it to a list
 * view. The constructor builds the adapter from the caller's list of string-keyed maps with the
 * express-single row layout. A getter and setter expose the adapter. Being a click listener, it
 * answers any click with the same short toast.
 */
package com.sd.soundapp.lists;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.sd.soundapp.R;
import com.sd.soundapp.adapter.PersonCenterRecycleExpressSingleAdapter;

import java.util.List;
import java.util.Map;

public class PersonCenterRecycleExpressSingleList implements View.OnClickListener{
    private static final String TAG = "PersonLists";

    private PersonCenterRecycleExpressSingleAdapter expressSingleAdapter = null;

    private Context                                 mContext       = null;
    private List<Map<String, Object>>               mItemList      = null;

    
    public PersonCenterRecycleExpressSingleList(Activity ctx, Context _mContext, ListView _personListView, List<Map<String, Object>> list) {
        mContext     = _mContext;
        mItemList    = list;
        // The adapter is built once here with the caller's list, so the list's contents at display
        // time decide what the rows show.
        expressSingleAdapter = new PersonCenterRecycleExpressSingleAdapter(_mContext, R.layout.activity_recycle_express_single_list, list);
        Log.i(TAG, "PersonCenterRecycleExpressSingleList");
    }

    public PersonCenterRecycleExpressSingleAdapter getExpressSingleAdapter() {
        return expressSingleAdapter;
    }

    /**
     * Only changes what getExpressSingleAdapter returns from now on; a list view already given the
     * old adapter keeps showing it.
     */
    public void setExpressSingleAdapter(PersonCenterRecycleExpressSingleAdapter expressSingleAdapter) {
        this.expressSingleAdapter = expressSingleAdapter;
    }

    @Override
    public void onClick(View v) {
        // Every click shows the same fixed text, whichever view was clicked.
        Toast.makeText(mContext, "敬请期待 - 退出登陆", Toast.LENGTH_SHORT).show();
    }
}
