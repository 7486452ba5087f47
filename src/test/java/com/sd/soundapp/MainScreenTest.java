/*
 * Exercises the main screen's five tabs and the login gate on some of them. main() empties the
 * queue of started activities before starting MainActivity on tab 0. tab() can then read the next
 * started Intent to tell whether a tab asked for LoginActivity. The gate's state lives in
 * preferences (is_sell, last_login, memberId, username), which the tests write directly to set up
 * each case. logIn pauses and resumes the main screen around a login and waits for the person
 * centre to show the new member.
 */
package com.sd.soundapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sd.soundapp.activity.LoginActivity;
import com.sd.soundapp.activity.MainActivity;
import com.sd.soundapp.recycle.activities.MainRecycleActivity;
import com.sd.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;

public class MainScreenTest extends AppHarness {
	private MainActivity main() {
		// Without this, intents left over from earlier starts would be read by tab() as a login
		// request.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return start(MainActivity.class, new Intent().putExtra("tab", 0));
	}

	/** Taps a tab; checks the title and the page, and whether a login screen was asked for (for that tab). */
	private void tab(MainActivity m, int id, String title, int page, boolean login) {
		click(m, id);
		assertEquals(title, text(m, R.id.tv_title_middle));
		assertEquals(page, m.getViewPager().getCurrentItem());
		// This is null when the tab started nothing. Otherwise it must be LoginActivity carrying
		// the tab index, so the login can lead back to that tab.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (login) {
			assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(page, i.getIntExtra("tab", -1));
		} else
			assertNull(i);
	}

	@Test
	public void theTabsTurnThePagerAndTheLoginTabsAskForALogin() {
		// With no saved login, tabs 1, 2 and 4 require one and tabs 0 and 3 do not.
		prefs().edit().clear().commit();
		MainActivity m = main();
		tab(m, R.id.main_page_tab_mall, "快速预约", 1, true);
		tab(m, R.id.main_page_tab_quickexpress, "寄包裹", 2, true);
		tab(m, R.id.main_page_tab_price, "好嘞", 3, false);
		tab(m, R.id.main_page_tab_personcenter, "个人中心", 4, true);
		tab(m, R.id.main_page_tab_home, "好嘞", 0, false);
	}

	@Test
	public void iWantToCollectOpensTheRecyclersSide() {
		// With is_sell true the right title text offers the recycler's side. Tapping it opens that
		// side and turns is_sell to false.
		prefs().edit().putBoolean("is_sell", true).commit();
		MainActivity m = main();
		assertEquals("我要收废品", text(m, R.id.tv_right_text));
		click(m, R.id.tv_right_text);
		next(MainRecycleActivity.class);
		assertFalse(prefs().getBoolean("is_sell", true));
	}

	@Test
	public void aLoginHoldsSevenDaysThenIsAskedAgain() {
		loginSeller();
		MainActivity m = main();
		tab(m, R.id.main_page_tab_mall, "快速预约", 1, false);
		// The test expects a login dated 7 days ago to still hold and one dated 8 days ago to be
		// asked for again.
		prefs().edit().putString("last_login", LocalDate.now().minusDays(7).toString()).commit();
		tab(m, R.id.main_page_tab_quickexpress, "寄包裹", 2, false);
		prefs().edit().putString("last_login", LocalDate.now().minusDays(8).toString()).commit();
		tab(m, R.id.main_page_tab_personcenter, "个人中心", 4, true);
	}

	/** Logs a new seller in on the login screen main opened, main paused meanwhile; waits for the person centre to show him. */
	private static void logIn(ActivityController<MainActivity> main) {
		LoginActivity login = next(LoginActivity.class);
		// The main screen is paused for the login and resumed after it. The test then waits for
		// the person centre to pick up the new name after that resume.
		main.pause();
		String name = (String) StubServer.member(loginSeller(login)).get("memberName");
		main.resume();
		waitFor(() -> name.equals(text(main.get(), R.id.personcenter_username)));
		assertEquals(4, main.get().getViewPager().getCurrentItem());
	}

	@Test
	public void aSellerLogsInFromThePersonCentreAndLogsOffForTheNext() {
		prefs().edit().clear().commit();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent(context(), MainActivity.class).putExtra("tab", 0)).setup();
		// setup() may already have queued started activities. They are dropped so the tab click's
		// LoginActivity is the next one found.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		click(c.get(), R.id.main_page_tab_personcenter);
		logIn(c);
		click(c.get(), R.id.logoff_btn);
		// Logging off leaves memberId as an empty string but removes username altogether; the two
		// asserts pin both forms.
		assertEquals("", prefs().getString("memberId", null));
		assertNull(prefs().getString("username", null));
		// A second login on the same controller checks that the person centre can be filled again
		// after logging off.
		logIn(c);
	}
}
