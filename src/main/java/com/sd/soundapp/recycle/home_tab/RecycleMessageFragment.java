/*
 * Recycler's message page: lists the chat manager's messages through
 * RecycleChatHistoryListAdapter, rebuilding the list when the view is created and each time the
 * page becomes visible.
 */
package com.sd.soundapp.recycle.home_tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.sd.soundapp.R;
import com.sd.soundapp.adapter.RecycleChatHistoryListAdapter;
import com.sd.soundapp.model.RecycleChatMessageModel;

import java.util.ArrayList;
import java.util.List;

//回收员的消息页
public class RecycleMessageFragment extends Fragment {

	private String TAG = "RecycleMessageFragment";
	ListView lv_message;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_recycle_message, container, false);
		lv_message = (ListView) view.findViewById(R.id.lv_recycle_message);
		showMessages();
		return view;
	}

	//卖家的消息显示在A，自己的显示在B
	void showMessages() {
		List<RecycleChatMessageModel> list = new ArrayList<RecycleChatMessageModel>();
		EMChatManager chat = EMChatManager.getInstance();
		// When the chat manager is not connected the list stays empty, so the page shows no rows.
		if (chat.isConnected()) {
			for (EMMessage msg : chat.getMessages(null)) {
				// The flag is true for messages sent by anyone other than the logged-in chat user.
				list.add(new RecycleChatMessageModel(msg.getText(), !msg.getFrom().equals(chat.getCurrentUser())));
			}
		}
		Log.i(TAG, "showMessages: " + list.size());
		lv_message.setAdapter(new RecycleChatHistoryListAdapter(getActivity(), list));
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint can arrive before onCreateView, while lv_message is still null; since the pager
		// keeps this page alive, this is what refreshes it on each return.
		if (isVisibleToUser && lv_message != null) {
			showMessages();
		}
	}
}
