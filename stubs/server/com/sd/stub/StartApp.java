// The start command of the README, not a test: starts the server stand-in and runs the launcher,
// LoadingActivity, in its host (Robolectric, which stands in for the device), follows the screens a
// first launch opens (splash, guide, the seller's main screen) and writes each one's texts and a PNG
// of it to target/start/.
package com.sd.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sd.loading.LoadingActivity;
import com.sd.soundapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private final File out = new File("target/start");
	private int shown;

	@Test
	public void start() throws Exception {
		StubServer.start();
		out.mkdirs();
		// The device knows where it is, as a phone with its GPS on does.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.92);
		here.setLongitude(116.40);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		show(Robolectric.buildActivity(LoadingActivity.class).setup().get());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Activity guide = show(next());
		((ViewPager) guide.findViewById(R.id.guidance_page)).setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		show(guide).findViewById(R.id.btn_recycle_sell).performClick();
		Activity main = next();
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		show(main);
	}

	private Activity next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Writes the screen's texts and a PNG of it. */
	private Activity show(Activity a) throws Exception {
		String name = (++shown) + "-" + a.getClass().getSimpleName();
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		StringBuilder texts = new StringBuilder();
		texts(root, texts);
		try (PrintWriter w = new PrintWriter(new File(out, name + ".txt"), "UTF-8")) {
			w.print(texts);
		}
		System.out.println("== " + name + "\n" + texts);
		return a;
	}

	private void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}
}
