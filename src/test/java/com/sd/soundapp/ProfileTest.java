/*
 * Tests the profile screen reached from the person centre. profile() logs a seller in and keeps
 * that member's StubServer map in m. The tests compare m with the screen and check what the app
 * saved into it. Renaming runs the Common_Modify editor by hand: the Intent the profile started is
 * used to start the editor. The editor's result code and Intent are then fed back to the profile
 * for that same request, as a return from the editor would.
 */
package com.sd.soundapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sd.common.Common_Modify;
import com.sd.soundapp.activity.MainActivity;
import com.sd.soundapp.activity.PersonCenterModifyActivity;
import com.sd.stub.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class ProfileTest extends AppHarness {
	private Map<String, Object> m;

	/** Logs a seller in and opens the profile from the person centre. */
	private PersonCenterModifyActivity profile() {
		MainActivity main = start(MainActivity.class, new Intent().putExtra("tab", 0));
		m = StubServer.member(loginSeller());
		click(main, R.id.main_page_tab_personcenter);
		click(main, R.id.personcenter_user_info);
		return next(PersonCenterModifyActivity.class);
	}

	private static String name(Activity a) {
		return text(a, R.id.personcenter_modify_info_menber_name);
	}

	/** Taps the nickname, types a new one in Common_Modify, confirms it (or backs out) and hands p the result. */
	private static void rename(PersonCenterModifyActivity p, boolean ok) {
		click(p, R.id.personcenter_modify_info_menber_name);
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Common_Modify edit = start(Common_Modify.class, request);
		// The editor opens pre-filled with the current nickname the profile shows.
		assertEquals(name(p), text(edit, R.id.common_modify_content));
		type(edit, R.id.common_modify_content, "改过的名字");
		click(edit, ok ? R.id.common_modify_ok : R.id.common_modify_back);
		// Delivers the editor's result to the profile whether it was confirmed or backed out of.
		shadowOf(p).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	@Test
	public void theProfileLoadsIsRenamedAndGetsANewPhoto() {
		PersonCenterModifyActivity p = profile();
		// The profile fills in asynchronously; the wait lasts until it shows the server's name.
		waitFor(() -> m.get("memberName").equals(name(p)));
		assertEquals(m.get("phone"), text(p, R.id.personcenter_modify_info_menber_phone));

		rename(p, true);
		waitFor(() -> "更新信息成功".equals(toast()));
		assertEquals("改过的名字", m.get("memberName"));
		waitFor(() -> "改过的名字".equals(name(p)));

		click(p, R.id.person_sound_coin_photo);
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick result carries a 216 by 236 bitmap under the data extra.
		Bitmap photo = Bitmap.createBitmap(216, 236, Bitmap.Config.ARGB_8888);
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The wait ends when the server holds a non-empty photo and the same value is cached under
		// memberPhoto.
		waitFor(() -> !"".equals(m.get("photo")) && m.get("photo").equals(prefs().getString("memberPhoto", "")));
	}

	@Test
	public void backingOutSendsNothingAndAFailingServerLeavesTheCachedProfile() {
		PersonCenterModifyActivity p = profile();
		waitFor(() -> m.get("memberName").equals(name(p)));
		String was = name(p);
		rename(p, false);
		// Tapping the phone starts no screen, so the phone cannot be edited from here.
		click(p, R.id.personcenter_modify_info_menber_phone);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		StubServer.stop();
		try {
			// A new profile screen with the server down must show the timeout toast and still show
			// the name from before.
			PersonCenterModifyActivity again = start(PersonCenterModifyActivity.class, null);
			waitFor(() -> ShadowToast.showedToast("提交失败：网络 超时"));
			assertEquals(was, name(again));
		} finally {
			StubServer.start();
		}
		// Backing out of the editor left the server-side name unchanged.
		assertEquals(was, m.get("memberName"));
	}
}
