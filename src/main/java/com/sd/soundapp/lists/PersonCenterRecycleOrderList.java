/*
 * Wraps an adapter for recycle order rows so a screen can get it and attach it to a list view. The
 * constructor builds the adapter from the caller's list of string-keyed maps with the order row
 * layout. A getter and setter expose the adapter, and any click shows one fixed short toast.
 */
package com.sd.soundapp.lists;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.sd.soundapp.R;
import com.sd.soundapp.adapter.PersonCenterRecycleOrderAdapter;

import java.util.List;
import java.util.Map;

public class PersonCenterRecycleOrderList implements View.OnClickListener {
    private static final String TAG = "PersonLists";

    private PersonCenterRecycleOrderAdapter orderAdapter    = null;

    private Context                         mContext        = null;
    private List<Map<String, Object>>       mItemList       = null;

    public PersonCenterRecycleOrderList(Activity ctx, Context _mContext, ListView _personListView, List<Map<String, Object>> list) {
        mContext     = _mContext;
        mItemList    = list;
        // The adapter is built once here with the caller's list, so the rows follow that list's
        // contents when they are displayed.
        orderAdapter = new PersonCenterRecycleOrderAdapter(_mContext, R.layout.activity_recycle_order_list, list);
        Log.i(TAG, "PersonCenterRecycleOrderList");
    }

    public PersonCenterRecycleOrderAdapter getOrderAdapter() {
        return orderAdapter;
    }

    /**
     * Replacing the adapter affects later getOrderAdapter calls only, not a list view that already
     * holds the previous one.
     */
    public void setOrderAdapter(PersonCenterRecycleOrderAdapter orderAdapter) {
        this.orderAdapter = orderAdapter;
    }

    @Override
    public void onClick(View v) {
        // The toast text is the same for every clicked view.
        Toast.makeText(mContext, "敬请期待 - 退出登陆", Toast.LENGTH_SHORT).show();
    }
}
