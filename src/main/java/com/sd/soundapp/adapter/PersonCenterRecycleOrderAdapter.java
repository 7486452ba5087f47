/*
 * Lists the user's recycle orders from a List of Maps and lets each row act on its order. getView
 * fills in the number, date, recycler name, phone, photo and status, and picks the operate
 * button's label from order_status and order_commentstate. Tapping a row posts the order number to
 * the server and, on a "0000" reply, opens PersonCenterOrderInfo with the returned details.
 * Tapping the button dispatches on its label. "评价" opens PersonCenterOrderCommentActivity. "取消"
 * shows a confirm dialog whose positive button posts a cancel and then refreshes the hosting
 * RecycleOrderActivity.
 */
package com.sd.soundapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.common.Common;
import com.sd.common.Http;
import com.sd.common.ImageDownloader;
import com.sd.soundapp.R;
import com.sd.soundapp.activity.PersonCenterOrderCommentActivity;
import com.sd.soundapp.activity.PersonCenterOrderInfo;
import com.sd.soundapp.activity.RecycleOrderActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class PersonCenterRecycleOrderAdapter extends ArrayAdapter<Map<String, Object>> {
  
    /**
     * The same list object passed to ArrayAdapter, indexed directly by getView and by the row
     * click listener; the caller owns it.
     */
    private List<Map<String, Object>> mlistArray; 
    
    private static final String TAG = "PersonCenterRecycleOrderAdapter";
  
    public PersonCenterRecycleOrderAdapter(Context context, int textViewResourceId, List<Map<String, Object>> objects) { 
        super(context, textViewResourceId, objects); 
        mlistArray = objects;  
    } 
  
    @Override 
    public View getView(int position, View convertView, ViewGroup parent) { 
        // A null convertView is inflated once; reused rows keep their old contents until each
        // field below overwrites them.
        if (convertView == null){
            convertView =  View.inflate(getContext(), R.layout.activity_recycle_order_list, null); 
        }
        // A position at or past the end of the list yields null instead of a row.
        if(mlistArray.size() <= position){
            convertView = null;
        }else{
            TextView orderSN = (TextView) convertView.findViewById(R.id.personcenter_recycle_list_ordersn);
            TextView recycleTime = (TextView) convertView.findViewById(R.id.personcenter_recycle_time);
            TextView recycleUserName = (TextView) convertView.findViewById(R.id.personcenter_recycle_name);
            TextView recycleUserPhone = (TextView) convertView.findViewById(R.id.personcenter_recycle_phone);
            TextView orderStatus = (TextView) convertView.findViewById(R.id.personcenter_recycle_list_orderstatus);
            TextView operateButton = (TextView) convertView.findViewById(R.id.personcenter_recycle_operte);
            
            // The button listener holds the map itself, not the position, so it always acts on the
            // item bound here.
            operateButton.setOnClickListener(new lvOnClickListener(getContext(), mlistArray.get(position)));
            
            Map<String, Object> mapItem = mlistArray.get(position);
            
            orderSN.setText(mapItem.get("order_num").toString());
            recycleTime.setText((mapItem.get("order_date").toString()));
            
            // An empty recycler name shows "尚未处理" (not yet handled) and an empty phone shows "未公开"
            // (not public). Both keys must be present, because toString is called on them.
            if(mapItem.get("order_recycleusername").toString().equals("")){
                recycleUserName.setText("尚未处理");
            }else{
                recycleUserName.setText((mapItem.get("order_recycleusername").toString()));
            }
            if(mapItem.get("order_recycleuserphone").toString().equals("")){
                recycleUserPhone.setText("未公开");
            }else{
                recycleUserPhone.setText((mapItem.get("order_recycleuserphone").toString()));
            }
            
            ImageView ImgUser=(ImageView)convertView.findViewById(R.id.header_image);
            // With no photo URL a fixed drawable is set, which also replaces any image left on a
            // recycled row. Otherwise ImageDownloader loads the URL into the view.
            if(mapItem.get("order_recycleuserphoto").toString().equals("")){
                ImgUser.setImageResource(R.drawable.succeed_18);
            }else{
                ImageDownloader.getInstance().download(mapItem.get("order_recycleuserphoto").toString(), ImgUser);
                ImgUser.invalidate();
            }
            
            
            // Both codes must be stored as Integers. Every branch below sets the status text and
            // colour and the button's text, background and text colour, so no styling carries over
            // from a recycled row.
            int state = (Integer) mapItem.get("order_status");
            int commentstate = (Integer) mapItem.get("order_commentstate");
            // States 0 and 1 offer "取消" (cancel). States 2, 3 and 4 offer "评价" (comment) while
            // order_commentstate is 0, and otherwise a greyed "已完成" with no background. State 5
            // shows a greyed "已结束" (ended), and an unknown state still offers "评价". For example,
            // state 2 with commentstate 1 gives "已完成", which lvOnClickListener ignores.
            switch(state){
            case 0:
                orderStatus.setText("未处理");
                orderStatus.setTextColor(Color.rgb(0, 0, 0));
                operateButton.setText("取消");
                operateButton.setBackgroundResource(R.drawable.button_text_normal);
                operateButton.setTextColor(Color.rgb(242, 124, 59));
                break;
            case 1:
                orderStatus.setText("处理中");
                orderStatus.setTextColor(Color.rgb(0, 0, 0));
                operateButton.setText("取消");
                operateButton.setBackgroundResource(R.drawable.button_text_normal);
                operateButton.setTextColor(Color.rgb(242, 124, 59));
                break;
            case 2:
                orderStatus.setText("已完成");
                orderStatus.setTextColor(Color.rgb(255, 102, 102));
                if(commentstate == 0){
                    operateButton.setText("评价");
                    operateButton.setBackgroundResource(R.drawable.button_text_normal);
                    operateButton.setTextColor(Color.rgb(242, 124, 59));
                }else{
                    operateButton.setText("已完成");
                    // Resource id 0 removes the button background.
                    operateButton.setBackgroundResource(0);
                    operateButton.setTextColor(Color.rgb(159, 159, 159));
                }
                break;
            case 3:
                orderStatus.setText("用户取消");
                orderStatus.setTextColor(Color.rgb(159, 159, 159));
                if(commentstate == 0){
                    operateButton.setText("评价");
                    operateButton.setBackgroundResource(R.drawable.button_text_normal);
                    operateButton.setTextColor(Color.rgb(242, 124, 59));
                }else{
                    operateButton.setText("已完成");
                    operateButton.setBackgroundResource(0);
                    operateButton.setTextColor(Color.rgb(159, 159, 159));
                }
                break;
            case 4:
                orderStatus.setText("后台取消");
                orderStatus.setTextColor(Color.rgb(159, 159, 159));
                if(commentstate == 0){
                    operateButton.setText("评价");
                    operateButton.setBackgroundResource(R.drawable.button_text_normal);
                    operateButton.setTextColor(Color.rgb(242, 124, 59));
                }else{
                    operateButton.setText("已完成");
                    operateButton.setBackgroundResource(0);
                    operateButton.setTextColor(Color.rgb(159, 159, 159));
                }
                break;
            case 5:
                orderStatus.setText("未受理");
                orderStatus.setTextColor(Color.rgb(159, 159, 159));
                operateButton.setText("已结束");
                operateButton.setBackgroundResource(0);
                operateButton.setTextColor(Color.rgb(159, 159, 159));
                break;
            default:
                orderStatus.setText("未识别状态");
                orderStatus.setTextColor(Color.rgb(0, 0, 0));
                operateButton.setText("评价");
                operateButton.setBackgroundResource(R.drawable.button_text_normal);
                operateButton.setTextColor(Color.rgb(242, 124, 59));
                break;
            }
            
            convertView.setFocusable(true);
            // The row listener keeps only the position and reads the map from mlistArray when
            // clicked.
            convertView.setOnClickListener(new Person1OnItemClickListener(getContext(), position));
        } 
        return convertView;
    }
    
    /**
     * Fetches full details for the order at mPosition and opens PersonCenterOrderInfo with them.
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
            if(!Common.isEffectiveClick())
            {
                Log.d(TAG, "person1OnItemClick,,but to fast, is not effective click.!!");
                return;
            }else{
                Map<String, Object> ckItem = mlistArray.get(mPosition);
                String orderSN = ckItem.get("order_num").toString();
                HashMap<String, Object> order = new HashMap<String, Object>();
                // The server takes the order number under "orderSn", while the list map stores it
                // under "order_num".
                order.put("orderSn", orderSN);
                
                String personCenterOrderUrl = "http://203.0.113.10:8888/soundrecycle/appworker/recycleCommentApp.action";
                
                // Only onSuccess is overridden here; the handler is given string resources for its
                // progress title, progress message and failure message.
                Http.request(personCenterOrderUrl, order, new Http.ProgressableJsonHttpEventHandler(mContext, R.string.login_titile, R.string.data_update_progress, R.string.data_update_faile) {
                    @Override
                    public void onSuccess(JSONObject data)
                    {
                        JSONObject respObject = data.optJSONObject("resp");
                        String infoText = respObject.optString("infoText");
                        String infoCode = respObject.optString("infoCode");
                        // Success means infoCode is exactly the string "0000". Any other code is
                        // logged and shown in a toast together with the server's infoText.
                        if(!infoCode.equals("0000")) {
                            Log.e(TAG, data.toString());
                            Toast.makeText(GetContext(), "订单信息获取失败，" + infoText + "[" + infoCode + "]", Toast.LENGTH_SHORT).show();
                        }else{
                            try {
                                // getJSONObject throws if dataInfo is missing, which reaches the
                                // catch and shows the same failure toast. The reads below use opt
                                // calls, so absent fields become empty strings or 0.
                                JSONObject dataInfo = respObject.getJSONObject("dataInfo");
                                
                                String orderSN, memberName, memberAddress, memberPhone, memberPhoto, recycleMemberName, recycleMemberPhone, recycleMemberPhoto;
                                String submitdate, recyclePictureF, recyclePictureS;
                                int orderCount, dingsCount, digsCount ;
                                int orderState;
                                
                                orderSN = dataInfo.optString("orderSn", "");
                                memberName = dataInfo.optString("memberName", "");
                                memberAddress = dataInfo.optString("address");
                                memberPhone = dataInfo.optString("phone");
                                memberPhoto = dataInfo.optString("photo");
                                recycleMemberName = dataInfo.optString("recycleUserName");
                                recycleMemberPhone = dataInfo.optString("recycleUserPhone");
                                recycleMemberPhoto = dataInfo.optString("recycleUserPhoto", "");
                                orderCount = dataInfo.optInt("count");
                                dingsCount = dataInfo.optInt("recycleDings");
                                digsCount = dataInfo.optInt("recycleUndigs");
                                submitdate = dataInfo.optString("submitDate");
                                orderState = dataInfo.optInt("state");
                                recyclePictureF = dataInfo.optString("recyclePictureF", "");
                                recyclePictureS = dataInfo.optString("recyclePictureS", "");
                                // The receiving activity must read the values under these same
                                // extra names; the counts and state travel as ints, the rest as
                                // strings.
                                Intent intent = new  Intent(GetContext(),PersonCenterOrderInfo.class);
                                intent.putExtra("orderSN", orderSN);
                                intent.putExtra("memberName", memberName);
                                intent.putExtra("memberAddress", memberAddress);
                                intent.putExtra("memberPhone", memberPhone);
                                intent.putExtra("memberPhoto", memberPhoto);
                                intent.putExtra("recycleMemberName", recycleMemberName);
                                intent.putExtra("recycleMemberPhone", recycleMemberPhone);
                                intent.putExtra("recycleMemberPhoto", recycleMemberPhoto);
                                intent.putExtra("orderCount", orderCount);
                                intent.putExtra("dingsCount", dingsCount);
                                intent.putExtra("digsCount", digsCount);
                                intent.putExtra("submitdate", submitdate);
                                intent.putExtra("orderState", orderState);
                                intent.putExtra("recyclePictureF", recyclePictureF);
                                intent.putExtra("recyclePictureS", recyclePictureS);
                                GetContext().startActivity(intent);
                                
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e(TAG, data.toString());
                                Toast.makeText(GetContext(), "订单信息获取失败，" + infoText + "[" + infoCode + "]", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                
                return;
            }
        }
    }
    
    /**
     * Handles the operate button. The action depends on the button's current text, which getView
     * set from the order state.
     */
    class lvOnClickListener implements View.OnClickListener {
        private Map<String, Object> mListInfoItem;
        private Context mKParentActivity;
        
        public lvOnClickListener(Context context, Map<String, Object> info) {
            mListInfoItem = info;
            mKParentActivity = context;
        }
        @Override
        public void onClick(View v) {
            // A null view, or a click refused by Common.isEffectiveClick, does nothing.
            if(v == null)
            {
                return;
            }else if (false == Common.isEffectiveClick()) {
                return;
            }
            switch (v.getId()) {
            case R.id.personcenter_recycle_operte:
                // Labels other than "评价" and "取消", such as "已完成" or "已结束", lead to no action.
                String trans = ((TextView) v).getText().toString();
                if(trans.equals("评价")){
                    Intent intent = new Intent(mKParentActivity, PersonCenterOrderCommentActivity.class); 
                    // The comment screen gets the order number and the recycler's name, id, phone
                    // and photo from the row's map; each key must be present and non-null.
                    intent.putExtra("order_sn", mListInfoItem.get("order_num").toString());
                    intent.putExtra("order_recycleusername", mListInfoItem.get("order_recycleusername").toString());
                    intent.putExtra("recycleUserId", mListInfoItem.get("order_recycleuserid").toString());
                    intent.putExtra("recycle_phone", mListInfoItem.get("order_recycleuserphone").toString());
                    intent.putExtra("recycle_photo", mListInfoItem.get("order_recycleuserphoto").toString());
                    mKParentActivity.startActivity(intent);      
                }else if(trans.equals("取消")){
                    
                    // One listener serves both dialog buttons and tells them apart by the which
                    // argument.
                    CancelDialogClickListener lst = new CancelDialogClickListener(mKParentActivity, mListInfoItem);
                    
                    // An AlertDialog needs a context that can host windows, such as an Activity,
                    // so the adapter's context must be one.
                    AlertDialog.Builder cancelBuilder = new AlertDialog.Builder(PersonCenterRecycleOrderAdapter.this.getContext());
                    cancelBuilder.setTitle("");
                    cancelBuilder.setMessage("是否确定将此订单取消？");
                    cancelBuilder.setPositiveButton("我要取消此订单", lst);
                    cancelBuilder.setNegativeButton("我再等一下", lst);
                    
                    cancelBuilder.setCancelable(true);
                    
                    AlertDialog ad = cancelBuilder.show();
                    // These calls must come after show(), because the buttons exist only once the
                    // dialog is created. Turning off focus in touch mode lets the first tap run
                    // the button's action instead of only focusing it.
                    ad.getButton(DialogInterface.BUTTON_POSITIVE).setFocusableInTouchMode(false);
                    ad.getButton(DialogInterface.BUTTON_NEGATIVE).setFocusableInTouchMode(false);
                }
                
            default: break;
            }
        }
    }
    
    /**
     * Sends the cancel request when the positive button is pressed; the negative button matches no
     * case, so it only closes the dialog.
     */
    private class CancelDialogClickListener implements android.content.DialogInterface.OnClickListener {
        private final static String TAG = "CancelDialogClickListener";
        private Context mKParentActivity;
        private Map<String, Object> mListInfoItem;
        
        public CancelDialogClickListener(Context ct, Map<String, Object> item) {
            mKParentActivity = ct;
            mListInfoItem = item;
        }
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Log.d(TAG, "onclick");
            // A click refused by Common.isEffectiveClick is logged and ignored.
            if(!Common.isEffectiveClick())
            {
                Log.d(TAG, "to fast, is not effective click!!");
                return;
            }
            
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                final String orderSN = mListInfoItem.get("order_num").toString();
                // memberId is read from the "UserInfo" preferences and is an empty string when not
                // stored.
                SharedPreferences spt = mKParentActivity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                final String memberId = spt.getString("memberId", "");
                
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("orderSn",orderSN);
                map.put("memberId", memberId);
                
                String infoUrl =  "http://203.0.113.10:8888/soundrecycle/app/orderApp!cancelOrder.action";
                Http.request(infoUrl,map, new Http.ProgressableJsonHttpEventHandler(mKParentActivity, R.string.login_titile, R.string.cancel_order_progress,R.string.data_update_faile) {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            // infoCode is read with optInt, so a reply of "0000" compares as 0,
                            // unlike the string check in the row handler. After either toast the
                            // list is refreshed through freshActivityList, which requires
                            // GetContext() to be a RecycleOrderActivity.
                            int infoCode = data.getJSONObject("resp").optInt("infoCode");
                            if(infoCode == 0){
                                Toast.makeText(GetContext(), "订单取消成功", Toast.LENGTH_SHORT).show(); 
                            }else{
                                Toast.makeText(GetContext(), "订单取消失败", Toast.LENGTH_SHORT).show(); 
                            }
                            ((RecycleOrderActivity)GetContext()).freshActivityList();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFail(Exception ex) {
                        // Failure handling is passed unchanged to the base handler.
                        super.onFail(ex);
                    }
                }); 
                break;
            }
        }
    }
}
