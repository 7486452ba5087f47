/*
 * Exercises the recycler's personal centre: MainRecycleActivity's counts, links and logoff, and
 * RecyclePersonCenterModifyActivity's profile, rename and photo upload. Each test first registers
 * a recycler through RecyclerLoginTest. It then edits or reads StubServer's record for that phone,
 * so it can see what the screens loaded and what they sent. A rename goes through Common_Modify,
 * which the profile starts for a result; the test carries that result back with receiveResult. A
 * company account is checked as well: its own member fields are shown, and editing them is
 * refused.
 */
package com.sd.soundapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.sd.common.Common_Modify;
import com.sd.soundapp.activity.AboutSoundActivity;
import com.sd.soundapp.activity.ShareToFriendsActivity;
import com.sd.soundapp.recycle.activities.MainRecycleActivity;
import com.sd.soundapp.recycle.activities.RecyclePersonCenterModifyActivity;
import com.sd.soundapp.recycle.activities.RecyclingLoginActivity;
import com.sd.stub.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

public class RecyclerCentreTest extends AppHarness {
	/** The modify screen, filled in from the server (the phone field shows the phone). */
	private static RecyclePersonCenterModifyActivity profile(String phone, int phoneField) {
		RecyclePersonCenterModifyActivity a = start(RecyclePersonCenterModifyActivity.class, null);
		// The screen fills in from the server after it starts. The helper therefore waits until
		// the given phone field shows the phone before it returns.
		waitFor(() -> phone.equals(text(a, phoneField)));
		return a;
	}

	/** Opens Common_Modify from the name, types name and confirms (ok) or backs out; hands the result back. */
	private static void rename(RecyclePersonCenterModifyActivity a, String name, boolean ok) {
		click(a, R.id.recycle_personcenter_modify_info_namec);
		// The intent the name tap started for a result is reused to start Common_Modify. The code
		// and intent that the ok or back button leaves are then delivered, so backing out is
		// carried back in the same way as confirming.
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		Common_Modify m = start(Common_Modify.class, req.intent);
		type(m, R.id.common_modify_content, name);
		click(m, ok ? R.id.common_modify_ok : R.id.common_modify_back);
		shadowOf(a).receiveResult(req.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
	}

	@Test
	public void theCentreShowsTheServersCountsAndOpensItsScreens() {
		String phone = RecyclerLoginTest.recycler("郑师傅");
		Map<String, Object> r = StubServer.recycler(phone);
		// The counts are put on the server record before the screen starts, so the 7 and 2 shown
		// can only have come from the server.
		r.put("dings", 7);
		r.put("undigs", 2);
		MainRecycleActivity main = start(MainRecycleActivity.class, null);
		// The wait also covers isNeedUpdate turning true, so the version details are in place
		// before the version label is read.
		waitFor(() -> "7".equals(text(main, R.id.personal_dingcount_tv)) && RecycleApplication.getInstance().isNeedUpdate());
		assertEquals("2", text(main, R.id.personal_undingcount_tv));
		assertEquals("郑师傅", text(main, R.id.tab_personcenter_username));
		click(main, R.id.main_page_tab_personcenter);
		assertEquals("v" + RecycleApplication.getInstance().getVersionName(), text(main, R.id.recycle_personcenter_version_tv));
		assertEquals(View.VISIBLE, main.findViewById(R.id.recycle_personcenter_version_tv).getVisibility());

		click(main, R.id.recycle_personcenter_share);
		next(ShareToFriendsActivity.class);
		click(main, R.id.recycle_personcenter_about_sound);
		next(AboutSoundActivity.class);
		click(main, R.id.logoff_btn);
		next(RecyclingLoginActivity.class);
		// After logoff the stored recycler id is an empty string; the default x would be returned
		// if the key were missing.
		assertEquals("", prefs().getString("memberId_recycle", "x"));
	}

	@Test
	public void theProfileLoadsRenamesAndUploadsANewPhoto() {
		String phone = RecyclerLoginTest.recycler("冯师傅");
		RecyclePersonCenterModifyActivity a = profile(phone, R.id.recycle_personcenter_modify_info_phonec);
		assertEquals("冯师傅", text(a, R.id.recycle_personcenter_modify_info_namec));
		rename(a, "冯大师傅", true);
		// The rename is confirmed by polling the server record. A fresh profile screen must then
		// load the new name.
		waitFor(() -> "冯大师傅".equals(StubServer.recycler(phone).get("recycleusername")));
		assertEquals("冯大师傅", text(profile(phone, R.id.recycle_personcenter_modify_info_phonec), R.id.recycle_personcenter_modify_info_namec));

		click(a, R.id.recycle_person_sound_coin_photo);
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Bitmap bm = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		// The pick result carries a 20 by 20 bitmap under data. The test passes once the server's
		// photo field is no longer empty.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", bm));
		waitFor(() -> !"".equals(StubServer.recycler(phone).get("photo")));
	}

	@Test
	public void backingOutOfARenameChangesNothingAndACompanysFieldsNeedTheAudit() {
		String phone = RecyclerLoginTest.recycler("陈师傅");
		RecyclePersonCenterModifyActivity a = profile(phone, R.id.recycle_personcenter_modify_info_phonec);
		// Backing out must leave both the screen and the server record with the old name.
		rename(a, "别的名字", false);
		assertEquals("陈师傅", text(a, R.id.recycle_personcenter_modify_info_namec));
		assertEquals("陈师傅", StubServer.recycler(phone).get("recycleusername"));

		String company = RecyclerLoginTest.register("蓝天回收公司", R.id.radiobutton_compant);
		// drop clears the screens the company's registration started, so the check at the end sees
		// only what the name tap starts.
		RecyclerLoginTest.drop();
		RecyclePersonCenterModifyActivity c = profile(company, R.id.recycle_personcenter_modify_info_menber_phone);
		// For a company the personal info block is hidden, and its fields are read from the
		// member_phone and member_name views.
		assertEquals(View.GONE, c.findViewById(R.id.per_info_relativelayout).getVisibility());
		click(c, R.id.recycle_personcenter_modify_info_menber_name);
		assertEquals("加盟人员修改个人信息需联系客服审核", toast());
		// The tap only toasts; no activity is started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void theMainScreenCanOpenOnTheCentre() {
		RecyclerLoginTest.recycler("褚师傅");
		// With tab 2 in the intent, the screen opens on the centre rather than on the order list.
		MainRecycleActivity main = start(MainRecycleActivity.class, new Intent().putExtra("tab", 2));
		assertEquals("个人中心", text(main, R.id.tv_title_middle));
		waitFor(() -> "褚师傅".equals(text(main, R.id.tab_personcenter_username)));
	}
}
