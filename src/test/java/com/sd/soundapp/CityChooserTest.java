/*
 * Checks the province chooser list against the raw cities file: every entry appears, entries run
 * in index-letter order, the index bar's sections are those letters, and touching the bar scrolls
 * to a letter's first entry.
 */
package com.sd.soundapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sd.soundapp.activity.MainChoosePrivinceActivity;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

public class CityChooserTest extends AppHarness {
	@Test
	public void theCitiesShowByIndexLetterAndTheIndexBarJumpsToALetter() throws Exception {
		List<String> cities = new ArrayList<String>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(context().getResources().openRawResource(R.raw.cities), "UTF-8"))) {
			for (String l; (l = r.readLine()) != null;)
				cities.add(l);
		}
		MainChoosePrivinceActivity a = start(MainChoosePrivinceActivity.class, null);
		ListView list = (ListView) a.findViewById(R.id.index_choose_privince);
		SectionIndexer index = (SectionIndexer) list.getAdapter();
		List<String> shown = new ArrayList<String>();
		TreeSet<String> letters = new TreeSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String name = ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
			// A file line starts with the shown name and a space; the character right after that
			// space is the entry's letter.
			String letter = cities.stream().filter(c -> c.startsWith(name + " ")).findFirst().get().substring(name.length() + 1, name.length() + 2);
			// Letters must never fall below the largest one seen so far.
			assertTrue("sorted by letter", shown.isEmpty() || letters.last().compareTo(letter) <= 0);
			letters.add(letter);
			shown.add(name + " " + letter);
		}
		assertEquals(cities.size(), shown.size());
		assertEquals(new ArrayList<String>(letters), Arrays.asList((String[]) index.getSections()));

		int k = letters.size() / 2;
		String letter = new ArrayList<String>(letters).get(k);
		// Touches the middle of the k-th letter's band of the bar: with 20 letters on a 1000 px
		// list, k is 10 and y is 10.5 × 50 = 525.
		float y = (k + 0.5f) * list.getHeight() / letters.size();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 2, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		int first = list.getFirstVisiblePosition();
		assertTrue(shown.get(first).endsWith(" " + letter));
		// The first visible row must have that letter and be the first such row.
		assertTrue(first == 0 || !shown.get(first - 1).endsWith(" " + letter));
	}
}
