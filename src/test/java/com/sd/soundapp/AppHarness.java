package com.sd.soundapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sd.stub.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Shared steps of the app's tests: the server stand-in, waiting for replies, logging in as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	private static int phones = (int) (System.nanoTime() % 1000000);

	@Before
	public void startServer() {
		StubServer.start();
		// A phone's screen is in touch mode: no view takes the focus when a screen is first drawn.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/** A phone number no earlier test has used. */
	public static String newPhone() {
		return String.format("138%08d", ++phones);
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static SharedPreferences prefs() {
		return context().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	}

	/** Runs the main looper until cond holds: server replies arrive from a background thread. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent == null ? new Intent(context(), cls) : intent.setClass(context(), cls));
		return c.setup().get();
	}

	/** The next activity the app started, started for real, or fails when there is none. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Class<T> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		assertTrue("started " + intent.getComponent(), cls.getName().equals(intent.getComponent().getClassName()));
		return start(cls, intent);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs a seller in through LoginActivity with the code the server "sent"; returns the phone. */
	public static String loginSeller() {
		return loginSeller(start(com.sd.soundapp.activity.LoginActivity.class, new Intent().putExtra("tab", 0)));
	}

	/** Logs a new seller in on the given login screen; returns the phone. */
	public static String loginSeller(com.sd.soundapp.activity.LoginActivity login) {
		String phone = newPhone();
		type(login, R.id.login_edit_account, phone);
		click(login, R.id.re_getcode_button);
		waitFor(() -> StubServer.smsCode(phone) != null);
		type(login, R.id.login_edit_verfy, StubServer.smsCode(phone));
		click(login, R.id.button_text_start);
		waitFor(() -> phone.equals(prefs().getString("phone", "")));
		return phone;
	}
}
