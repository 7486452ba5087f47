/*
 * Shows a list of express orders, each held as a Map with keys such as "order_num", "order_date",
 * "order_expressusername" and "order_status", in rows inflated from
 * activity_recycle_express_single_list. getView fills each row's text views from the map at that
 * position and attaches a click listener. When Common.isEffectiveClick allows the click, the
 * listener copies the same map fields into an Intent for PersonCenterExpressSingleInfo. The
 * adapter and the listener both read the list given to the constructor, so edits to that list show
 * up on the next bind or click.
 */
package com.sd.soundapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sd.common.Common;
import com.sd.soundapp.R;
import com.sd.soundapp.activity.PersonCenterExpressSingleInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class PersonCenterRecycleExpressSingleAdapter extends ArrayAdapter<Map<String, Object>> {
  
    /**
     * The same list object handed to ArrayAdapter's constructor, kept so getView and the click
     * listener can index it directly; the caller owns it.
     */
    private List<Map<String, Object>> mlistArray; 
    
    private static final String TAG = "PersonCenterRecycleExpressSingleAdapter";
  
    public PersonCenterRecycleExpressSingleAdapter(Context context, int textViewResourceId, List<Map<String, Object>> objects) { 
        super(context, textViewResourceId, objects); 
        mlistArray = objects;  
    } 
  
    @Override 
    public View getView(int position, View convertView, ViewGroup parent) { 
        // Rows are recycled: a null convertView is inflated once, otherwise the old row is reused,
        // so every field below must be set again.
        if (convertView == null){
            convertView =  View.inflate(getContext(), R.layout.activity_recycle_express_single_list, null); 
        }
        // For a position at or past the end of the list the method returns null instead of a row.
        if(mlistArray.size() <= position){
            convertView = null;
        }else{
            TextView express_single_number = (TextView) convertView.findViewById(R.id.personcenter_recycle_list_express_single_number);
            TextView express_single_state = (TextView) convertView.findViewById(R.id.personcenter_recycle_list_express_single_state);
            TextView express_single_name = (TextView) convertView.findViewById(R.id.personcenter_recycle_list_express_single_name);
            TextView express_single_date = (TextView) convertView.findViewById(R.id.personcenter_recycle_list_express_single_date);
            TextView view = (TextView) convertView.findViewById(R.id.personcenter_recycle_list_express_single_content);
            Map<String, Object> mapItem = mlistArray.get(position);
            
            // Each key read here must be present and non-null, since toString is called on its
            // value.
            express_single_number.setText(mapItem.get("order_num").toString());
            express_single_date.setText((mapItem.get("order_date").toString()));
            // An empty-string name falls back to the placeholder label "用户姓名" (user name).
            if(!mapItem.get("order_expressusername").equals("")){
                express_single_name.setText(mapItem.get("order_expressusername").toString());
            }else{
                express_single_name.setText("用户姓名");
            }
            // order_status must be stored as an Integer, or this cast fails.
            int state = (Integer) mapItem.get("order_status");
            // The state colour is first reset to the order number's colours, because a recycled
            // row may still carry the highlight colour that only state 1 sets.
            express_single_state.setTextColor(express_single_number.getTextColors());
            // Codes 0 to 5 map to fixed labels, for example 1 to "处理中" (in progress). Any other
            // value shows "未识别状态" (unrecognised state).
            switch (state) {
            case 0:
                express_single_state.setText("未处理");
                break;
            case 1:
                express_single_state.setTextColor(getContext().getResources().getColor(R.color.express_single_state));
                express_single_state.setText("处理中");
                break;
            case 2:
                express_single_state.setText("已完成");
                break;
            case 3:
                express_single_state.setText("用户取消");
                break;
            case 4:
                express_single_state.setText("后台取消");
                break;
            case 5:
                express_single_state.setText("未受理");
                break;
            default:
                express_single_state.setText("未识别状态");
                break;
            }
            
            convertView.setFocusable(true);
            // A new listener on each bind captures the position, so a click opens whichever item
            // sits at that index at click time.
            convertView.setOnClickListener(new Person1OnItemClickListener(getContext(), position));
        } 
        return convertView;
    }
    
    /**
     * Opens the detail screen for the order at mPosition, looking it up in mlistArray when the
     * click happens.
     */
    private class Person1OnItemClickListener implements View.OnClickListener {
        private static final String TAG = "Person1OnItemClickListener";
        public int mPosition;
        public Context mContext;
        public Person1OnItemClickListener(Context context, int position) {
            mContext = context;
            mPosition = position;
        }

        public void onClick(View v) {
            // When Common.isEffectiveClick returns false, the click is only logged and dropped.
            if(!Common.isEffectiveClick())
            {
                Log.d(TAG, "person1OnItemClick,,but to fast, is not effective click.!!");
                return;
            }else{
                Map<String, Object> ckItem = mlistArray.get(mPosition);
                String orderSN = ckItem.get("order_num").toString();
                String order_date = ckItem.get("order_date").toString();
                // The Integer status is passed as text, so 2 becomes "2".
                String order_status = ckItem.get("order_status").toString();
                String user_id = ckItem.get("order_expressuserid").toString();
                String order_expressusername = ckItem.get("order_expressusername").toString();
                Intent intent = new Intent(mContext, PersonCenterExpressSingleInfo.class);
                intent.putExtra("orderSN", orderSN);
                intent.putExtra("order_date", order_date);
                intent.putExtra("order_status", order_status);
                intent.putExtra("order_expressusername", order_expressusername);
                intent.putExtra("user_id", user_id);
                // user_phone is cast to String rather than converted with toString, so it must be
                // a String or absent.
                intent.putExtra("user_phone", (String) ckItem.get("user_phone"));
                mContext.startActivity(intent);
                Map<String, Object> maps = new HashMap<String, Object>();
                maps.put("orderSn", orderSN);
                return;
            }
        }
    }

}
