/*
 * Chats with the user named by the "userId" extra. Past messages are loaded from the chat manager
 * into a list, each tagged by whether the current user sent it. Sending posts the text through the
 * chat manager and appends it to that list locally.
 */
package com.sd.soundapp.chat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.sd.soundapp.R;
import com.sd.soundapp.adapter.RecycleChatHistoryListAdapter;
import com.sd.soundapp.model.RecycleChatMessageModel;

import java.util.ArrayList;
import java.util.List;

//与 userId 的聊天
public class ChatActivity extends Activity implements View.OnClickListener {

	/**
	 * Used both to load history and as the recipient of each sent message.
	 */
	String userId;
	EditText et_message;
	/**
	 * Shared with the adapter, which reads it on every refresh, so changes must be followed by
	 * notifyDataSetChanged.
	 */
	List<RecycleChatMessageModel> messageList = new ArrayList<RecycleChatMessageModel>();
	RecycleChatHistoryListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_activity);
		userId = getIntent().getStringExtra("userId");
		((TextView) findViewById(R.id.tv_title_middle)).setText("聊天");
		findViewById(R.id.tv_left_image_reback).setOnClickListener(this);
		findViewById(R.id.chat_send).setOnClickListener(this);
		et_message = (EditText) findViewById(R.id.chat_edit);

		//自己（卖家）的消息显示在A
		EMChatManager chat = EMChatManager.getInstance();
		for (EMMessage msg : chat.getMessages(userId)) {
			// The second argument is true only when the sender equals the logged-in user.
			messageList.add(new RecycleChatMessageModel(msg.getText(), msg.getFrom().equals(chat.getCurrentUser())));
		}
		adapter = new RecycleChatHistoryListAdapter(this, messageList);
		((ListView) findViewById(R.id.chat_list)).setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left_image_reback:
			finish();
			break;
		case R.id.chat_send:
			String text = et_message.getText().toString();
			// An empty field sends nothing.
			if (text.length() > 0) {
				EMChatManager.getInstance().sendTextMessage(userId, text);
				// The sent text is appended with the own-message flag instead of reloading
				// history, so the list updates at once.
				messageList.add(new RecycleChatMessageModel(text, true));
				adapter.notifyDataSetChanged();
				// Cleared only after sending, so a failed send cannot lose the text earlier.
				et_message.setText("");
			}
			break;
		}
	}
}
