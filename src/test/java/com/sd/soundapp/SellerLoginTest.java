/*
 * Tests the seller's SMS-code login on LoginActivity, which MainActivity's booking tab opens when
 * prefs hold no seller. A successful login stores the member id, the phone and today's date, and
 * turns MainActivity's pager to page 1. The code button counts down in seconds and then comes
 * back. Wrong codes, malformed or empty phones, an empty code and a stopped server are refused
 * with toasts, and nothing is stored.
 */
package com.sd.soundapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sd.soundapp.activity.LoginActivity;
import com.sd.soundapp.activity.MainActivity;
import com.sd.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

public class SellerLoginTest extends AppHarness {
	/** The login screen as the quick booking tab opens it for a seller nobody has logged in yet. */
	private LoginActivity loginFromTab() {
		// Clearing prefs first means no seller is logged in, so the tab opens the login screen.
		prefs().edit().clear().commit();
		MainActivity m = start(MainActivity.class, new Intent().putExtra("tab", 0));
		// the update check's reply is in before a test makes the server fail
		waitFor(() -> RecycleApplication.getInstance().isNeedUpdate());
		click(m, R.id.main_page_tab_mall);
		return next(LoginActivity.class);
	}

	/** Taps "start" and waits for the toast the screen answers with. */
	private String startAndToast(LoginActivity login) {
		// Resetting the toasts makes toast() return only the one this tap causes.
		ShadowToast.reset();
		click(login, R.id.button_text_start);
		waitFor(() -> toast() != null);
		return toast();
	}

	@Test
	public void aSellerGetsACodeAndLogsInWithIt() {
		LoginActivity login = loginFromTab();
		String phone = newPhone();
		type(login, R.id.login_edit_account, phone);
		click(login, R.id.re_getcode_button);
		TextView button = (TextView) login.findViewById(R.id.re_getcode_button);
		// The button disables and shows a count of seconds. Sixty-one seconds of looper time let
		// the countdown end, so the button is enabled again and its label no longer ends in 秒.
		waitFor(() -> !button.isEnabled());
		assertTrue(button.getText().toString().matches("\\d+秒"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(button.isEnabled());
		assertFalse(button.getText().toString().endsWith("秒"));

		type(login, R.id.login_edit_verfy, StubServer.smsCode(phone));
		click(login, R.id.button_text_start);
		waitFor(login::isFinishing);
		assertEquals(StubServer.member(phone).get("id").toString(), prefs().getString("memberId", ""));
		assertEquals(phone, prefs().getString("phone", ""));
		assertEquals(LocalDate.now().toString(), prefs().getString("last_login", ""));
		assertEquals(1, MainActivity.instance.getViewPager().getCurrentItem());
	}

	@Test
	public void aWrongCodeIsRefused() {
		LoginActivity login = loginFromTab();
		String phone = newPhone();
		type(login, R.id.login_edit_account, phone);
		click(login, R.id.re_getcode_button);
		waitFor(() -> StubServer.smsCode(phone) != null);
		// This picks a code that cannot match the one sent: 111111 if the server sent 000000,
		// otherwise 000000.
		type(login, R.id.login_edit_verfy, StubServer.smsCode(phone).equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", startAndToast(login));
		assertFalse(login.isFinishing());
		assertEquals("", prefs().getString("memberId", ""));
		assertNull(StubServer.member(phone));
	}

	@Test
	public void anEmptyOrWrongPhoneOrAnEmptyCodeIsRefused() {
		LoginActivity login = loginFromTab();
		// An empty phone, an 11-digit one starting with 2 and a 10-digit one are each refused with
		// the same toast.
		for (String phone : new String[] { "", "23800000000", "1380000000" }) {
			type(login, R.id.login_edit_account, phone);
			type(login, R.id.login_edit_verfy, "123456");
			assertEquals("请输入正确的电话号码", startAndToast(login));
		}
		ShadowToast.reset();
		// The code button checks the phone as well, and its toast appears at once, without a wait.
		click(login, R.id.re_getcode_button);
		assertEquals("请输入正确的电话号码", toast());

		type(login, R.id.login_edit_account, newPhone());
		type(login, R.id.login_edit_verfy, "");
		assertEquals("请输入验证码", startAndToast(login));
		assertFalse(login.isFinishing());
	}

	@Test
	public void theServerFailingLeavesTheSellerOut() {
		LoginActivity login = loginFromTab();
		type(login, R.id.login_edit_account, newPhone());
		type(login, R.id.login_edit_verfy, "123456");
		// With the server stopped, both the code request and the login fail with their own toasts.
		// The finally block restarts the server for later tests.
		StubServer.stop();
		try {
			ShadowToast.reset();
			click(login, R.id.re_getcode_button);
			waitFor(() -> ShadowToast.showedToast("获取验证码失败, 请检查网络是否连接!"));
			assertTrue(login.findViewById(R.id.re_getcode_button).isEnabled());
			assertEquals("提交失败：网络 超时", startAndToast(login));
			assertFalse("the progress dialog stays up", ShadowDialog.getLatestDialog().isShowing());
			assertFalse(login.isFinishing());
			assertEquals("", prefs().getString("memberId", ""));
		} finally {
			StubServer.start();
		}
	}
}
