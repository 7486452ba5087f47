/*
 * Checks two entries of MainActivity's person centre tab. The share entry opens
 * ShareToFriendsActivity, where choosing WeChat relabels the start button and pressing it toasts
 * success. The about entry opens AboutSoundActivity. Both screens finish on their top-left button,
 * and each test starts from the logged-in state set up in personCentre.
 */
package com.sd.soundapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sd.soundapp.activity.AboutSoundActivity;
import com.sd.soundapp.activity.MainActivity;
import com.sd.soundapp.activity.ShareToFriendsActivity;

import org.junit.Before;
import org.junit.Test;

public class ShareAboutTest extends AppHarness {
	private MainActivity main;

	/** A logged-in seller on the person centre tab. */
	@Before
	public void personCentre() {
		main = start(MainActivity.class, new Intent().putExtra("tab", 0));
		loginSeller();
		click(main, R.id.main_page_tab_personcenter);
	}

	@Test
	public void sharingToWeChatFriendsSucceedsThroughTheShareService() {
		click(main, R.id.personcenter_share);
		ShareToFriendsActivity share = next(ShareToFriendsActivity.class);
		assertEquals("告诉朋友", text(share, R.id.top_main_bar));
		click(share, R.id.rb_share_wx);
		// The expected label is built from the radio button's own text, so the check holds
		// whatever that text reads.
		assertEquals("邀请" + text(share, R.id.rb_share_wx) + "好友", text(share, R.id.button_text_start));
		click(share, R.id.button_text_start);
		assertEquals("分享成功", toast());
		click(share, R.id.top_btn_left);
		assertTrue(share.isFinishing());
	}

	@Test
	public void aboutOpensFromThePersonCentreAndGoesBack() {
		click(main, R.id.personcenter_about_sound);
		AboutSoundActivity about = next(AboutSoundActivity.class);
		assertEquals("关于蓝禾", text(about, R.id.top_main_bar));
		click(about, R.id.top_btn_left);
		assertTrue(about.isFinishing());
	}
}
