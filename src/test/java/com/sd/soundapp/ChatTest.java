/*
 * Tests the seller's chat opened from a parcel's detail screen: sending a message, the refusal
 * without a chat login, and both sides' history. CHAT is the one chat manager shared by the app
 * and the tests, so each test logs it in or out as it needs.
 */
package com.sd.soundapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.sd.soundapp.activity.PersonCenterExpressSingleInfo;
import com.sd.soundapp.chat.activity.ChatActivity;

import org.junit.Test;

import java.util.List;

public class ChatTest extends AppHarness {
	private static final EMChatManager CHAT = EMChatManager.getInstance();

	/** A parcel's detail screen as My parcels opens it, then its chat button tapped. */
	private static PersonCenterExpressSingleInfo tapChat() {
		PersonCenterExpressSingleInfo info = start(PersonCenterExpressSingleInfo.class, new Intent().putExtra("orderSN", "201501011001")
				.putExtra("order_date", "2015-01-01 10:00:00").putExtra("order_status", "1").putExtra("order_expressusername", "张师傅")
				.putExtra("user_phone", "13900000001").putExtra("user_id", "1001"));
		click(info, R.id.personcenter_info_express_single_chat);
		return info;
	}

	/** The text of each row of the chat, "A:" for the seller's side, "B:" for the other's. */
	private static String rows(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh through the adapter, so rows are read even when the list has
			// not laid them out.
			View row = list.getAdapter().getView(i, null, list);
			boolean a = row.findViewById(R.id.layoutA).getVisibility() == View.VISIBLE;
			s.append(a ? "A:" : "B:").append(text(row, a ? R.id.messageA : R.id.messageB)).append('\n');
		}
		return s.toString();
	}

	@Test
	public void aLoggedInSellerChatsFromAParcelsDetail() {
		String phone = loginSeller();
		// The seller's chat login is "u" plus the phone and completes after loginSeller returns,
		// so the test waits for it.
		waitFor(() -> ("u" + phone).equals(CHAT.getCurrentUser()));
		tapChat();
		ChatActivity chat = next(ChatActivity.class);
		type(chat, R.id.chat_edit, "几点来取包裹？");
		click(chat, R.id.chat_send);
		assertEquals("A:几点来取包裹？\n", rows(chat));
		assertEquals("", text(chat, R.id.chat_edit));
		List<EMMessage> sent = CHAT.getMessages(null);
		assertEquals(1, sent.size());
		assertEquals("u" + phone, sent.get(0).getFrom());
		assertEquals(chat.getIntent().getStringExtra("userId"), sent.get(0).getTo());
		assertEquals("几点来取包裹？", sent.get(0).getText());
	}

	@Test
	public void withoutTheChatServerTheDetailToastsInsteadOfChatting() {
		CHAT.logout();
		tapChat();
		assertEquals("您还没有登录聊天服务器.", toast());
		assertNull(shadowOf(RecycleApplication.getInstance()).getNextStartedActivity());
	}

	@Test
	public void theChatShowsBothSidesHistoryAndSendsNoEmptyMessage() {
		String me = "u" + newPhone();
		CHAT.login(me, "psw");
		tapChat();
		// peekNextStartedActivity reads the chat intent without taking it, so next(ChatActivity)
		// below can still start it; its userId is the other side of the chat.
		String other = shadowOf(RecycleApplication.getInstance()).peekNextStartedActivity().getStringExtra("userId");
		CHAT.sendTextMessage(other, "在吗");
		// Logging in as the other user sends the reply from that side; logging back in as me makes
		// the history hold both directions.
		CHAT.login(other, "psw");
		CHAT.sendTextMessage(me, "在");
		CHAT.login(me, "psw");
		ChatActivity chat = next(ChatActivity.class);
		assertEquals("A:在吗\nB:在\n", rows(chat));
		// The edit box is empty here, so the send must add no message: the count stays 2 and the
		// rows stay the same.
		click(chat, R.id.chat_send);
		assertEquals(2, CHAT.getMessages(null).size());
		assertEquals("A:在吗\nB:在\n", rows(chat));
	}
}
