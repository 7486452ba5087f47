/*
 * Drives recycler registration and login, and provides the helpers the other recycler tests build
 * on. register fills LoginRecycleActivity with a fresh phone and the SMS code StubServer recorded.
 * recycler adds a wait for the chat login. drop empties the queue of started activities, so later
 * next calls see only new screens. The tests cover person and company accounts, the audit screen a
 * company passes through, and refusals for an unknown phone, a wrong code, an empty name and a
 * stopped server.
 */
package com.sd.soundapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.easemob.chat.EMChatManager;
import com.sd.soundapp.activity.RecycleDetailOrderSuccessActivity;
import com.sd.soundapp.activity.RegistrationAuditActivity;
import com.sd.soundapp.recycle.activities.LoginRecycleActivity;
import com.sd.soundapp.recycle.activities.MainRecycleActivity;
import com.sd.soundapp.recycle.activities.RecyclePersonCenterModifyActivity;
import com.sd.soundapp.recycle.activities.RecyclingLoginActivity;
import com.sd.stub.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class RecyclerLoginTest extends AppHarness {
	/** Fills LoginRecycleActivity as a new recycler does (typeButton picks 个人/公司) and applies; returns the phone. */
	static String register(String name, int typeButton) {
		String phone = newPhone();
		LoginRecycleActivity reg = start(LoginRecycleActivity.class, new Intent().putExtra("tab", 0));
		click(reg, typeButton);
		type(reg, R.id.login_edit_name, name);
		type(reg, R.id.login_edit_account, phone);
		click(reg, R.id.re_getcode_button);
		// The code is read only after StubServer has recorded one for this phone, which shows that
		// the request reached it.
		waitFor(() -> StubServer.smsCode(phone) != null);
		type(reg, R.id.login_edit_verfy, StubServer.smsCode(phone));
		click(reg, R.id.button_text_start);
		// Registration counts as done once the screen finishes.
		waitFor(reg::isFinishing);
		return phone;
	}

	/** A newly registered person recycler, logged in (chat too), with the screens registration opened dropped. */
	static String recycler(String name) {
		String phone = register(name, R.id.radiobutton_personal);
		// Chat logs in after the screen finishes, under u plus the phone. Waiting here keeps later
		// chat checks from racing that login.
		waitFor(() -> ("u" + phone).equals(EMChatManager.getInstance().getCurrentUser()));
		drop();
		return phone;
	}

	/** Drops the activities the app has started so far. */
	static void drop() {
		// Each getNextStartedActivity call removes one queued intent, so the loop needs no body;
		// it ends when the queue is empty.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
	}

	/** Asks RecyclingLoginActivity for a code for phone and logs in with code (null: the code the server sent). */
	static RecyclingLoginActivity login(String phone, String code) {
		// Keeping the previous code lets the wait below tell a newly sent code from one left by
		// registration.
		String old = StubServer.smsCode(phone);
		RecyclingLoginActivity a = start(RecyclingLoginActivity.class, null);
		type(a, R.id.recycling_login_et1, phone);
		click(a, R.id.re_getcode_button);
		waitFor(() -> StubServer.smsCode(phone) != null && !StubServer.smsCode(phone).equals(old));
		type(a, R.id.recycling_login_et2, code != null ? code : StubServer.smsCode(phone));
		// The toast count is taken before the tap, so the wait ends on whichever comes first:
		// success, which finishes the screen, or a refusal toast.
		int toasts = ShadowToast.shownToastCount();
		click(a, R.id.button_text_start);
		waitFor(() -> a.isFinishing() || ShadowToast.shownToastCount() > toasts);
		return a;
	}

	@Test
	public void aRegisteredRecyclerLogsInToTheMainScreen() {
		String phone = register("王师傅", R.id.radiobutton_personal);
		// Clearing prefs, logging chat out and dropping the registration's screens makes the login
		// start from a logged-out state.
		prefs().edit().clear().commit();
		EMChatManager.getInstance().logout();
		drop();
		assertTrue(login(phone, null).isFinishing());
		assertEquals(StubServer.recycler(phone).get("id"), prefs().getString("memberId_recycle", ""));
		MainRecycleActivity main = next(MainRecycleActivity.class);
		assertFalse(main.isFinishing());
		assertEquals("回收订单", text(main, R.id.tv_title_middle));
		waitFor(() -> ("u" + phone).equals(EMChatManager.getInstance().getCurrentUser()));
	}

	@Test
	public void anUnknownPhoneAWrongCodeAndAFailingServerAreRefused() {
		String unknown = newPhone();
		assertFalse(login(unknown, null).isFinishing());
		assertEquals("该手机号未注册", toast());

		String phone = register("刘师傅", R.id.radiobutton_personal);
		prefs().edit().clear().commit();
		// Putting x in front makes the code wrong, whatever its digits are.
		RecyclingLoginActivity a = login(phone, "x" + StubServer.smsCode(phone));
		assertFalse(a.isFinishing());
		assertEquals("验证码错误", toast());
		assertEquals("", prefs().getString("memberId_recycle", ""));

		// With the server stopped, the code request must fail with a toast and leave the button
		// usable. The finally block restarts the server for the tests that follow.
		StubServer.stop();
		try {
			RecyclingLoginActivity b = start(RecyclingLoginActivity.class, null);
			type(b, R.id.recycling_login_et1, newPhone());
			click(b, R.id.re_getcode_button);
			waitFor(() -> ShadowToast.showedToast("获取验证码失败, 请检查网络是否连接!"));
			assertTrue(b.findViewById(R.id.re_getcode_button).isEnabled());
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void aCompanyRegistersWaitsForTheAuditThenReachesTheMainScreen() {
		String phone = register("绿色回收公司", R.id.radiobutton_compant);
		assertEquals("绿色回收公司", StubServer.recycler(phone).get("recycleusername"));
		// The server records this account with type 2, the value the company radio button leads
		// to.
		assertEquals(2, StubServer.recycler(phone).get("type"));
		RegistrationAuditActivity audit = next(RegistrationAuditActivity.class);
		assertEquals("手机验证", text(audit, R.id.top_main_bar));
		// No screen follows the audit screen at first. Only after three seconds of main-looper
		// time does the main screen open.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		MainRecycleActivity main = next(MainRecycleActivity.class);
		assertFalse(main.isFinishing());
		assertEquals("回收订单", text(main, R.id.tv_title_middle));
		RecyclePersonCenterModifyActivity profile = start(RecyclePersonCenterModifyActivity.class, null);
		waitFor(() -> phone.equals(text(profile, R.id.recycle_personcenter_modify_info_menber_phone)));
		assertEquals("绿色回收公司", text(profile, R.id.recycle_personcenter_modify_info_menber_name));
	}

	@Test
	public void registrationRefusesAnEmptyNameAndAWrongCode() {
		LoginRecycleActivity reg = start(LoginRecycleActivity.class, new Intent().putExtra("tab", 0));
		String phone = newPhone();
		type(reg, R.id.login_edit_account, phone);
		// The phone and code are filled but the name is empty, so the start button is refused
		// before any code has been sent.
		type(reg, R.id.login_edit_verfy, "123456");
		click(reg, R.id.button_text_start);
		assertEquals("请输入名称", toast());
		type(reg, R.id.login_edit_name, "赵师傅");
		click(reg, R.id.re_getcode_button);
		waitFor(() -> StubServer.smsCode(phone) != null);
		type(reg, R.id.login_edit_verfy, "x" + StubServer.smsCode(phone));
		click(reg, R.id.button_text_start);
		waitFor(() -> "验证码错误".equals(toast()));
		assertFalse(reg.isFinishing());
		// A refused registration leaves no record for the phone on the server.
		assertNull(StubServer.recycler(phone));
	}

	@Test
	public void theOrderSuccessScreenShowsItsRecycler() {
		RecycleDetailOrderSuccessActivity a = start(RecycleDetailOrderSuccessActivity.class, null);
		assertEquals("好嘞", text(a, R.id.top_main_bar));
		// Each of the four fields must show text, even though the screen was started without
		// extras.
		for (int id : new int[] { R.id.tv_recycle_man, R.id.tv_recycle_phone, R.id.tv_good_cnt, R.id.tv_bad_cnt })
			assertFalse(text(a, id).isEmpty());
	}
}
