/*
 * Tests the tabs of HighscoresLocal against scores stored with ScoreStore.saveLevelScore. A
 * GameStarter is created first so the Gdx preferences exist. win saves a level as a won one would,
 * tab opens a fresh HighscoresLocal and returns the indicator label followed by the cell texts,
 * and cell builds the text expected in a level's cell.
 */
package com.cytaza.bridgearchitect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.cytaza.level.LevelSettings;
import com.cytaza.score.ScoreStore;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HighscoresLocalTest {
	HighscoresLocal hs;

	@Before
	public void setUp() {
		GdxNativesLoader.disableNativesLoading = true;
		Robolectric.buildActivity(GameStarter.class, new Intent().putExtra("data", "2")).create();
	}

	// Saves as LevelScreen does when a level is won: the limits are VehicleType.layouts[level - 1]
	// (a package-private class, hence reflection).
	static void win(int level, int score, int maxLoad, int breaks, int girders, int cables, int decks, int difficulty)
			throws Exception {
		Field layouts = Class.forName("com.cytaza.level.VehicleType").getField("layouts");
		layouts.setAccessible(true);
		ScoreStore.saveLevelScore(level, score, maxLoad, breaks, ((LevelSettings[]) layouts.get(null))[level - 1],
				girders, cables, decks, difficulty);
	}

	// The texts of the cells on the tab at this index, after its indicator label.
	String[] tab(int index) {
		hs = Robolectric.buildActivity(HighscoresLocal.class).setup().get();
		hs.tabHost.setCurrentTab(index);
		ViewGroup row = (ViewGroup) ((ViewGroup) hs.tabHost.getCurrentView()).getChildAt(0);
		// One slot more than the row has, for the label at index 0. Row child 0 is a header, so on
		// tab 1 level n lands at index n + 1.
		String[] cells = new String[row.getChildCount() + 1];
		cells[0] = shadowOf(shadowOf(hs.tabHost).getCurrentTabSpec()).getIndicatorLabel();
		for (int i = 1; i < cells.length; i++) cells[i] = ((TextView) row.getChildAt(i - 1)).getText().toString();
		return cells;
	}

	String cell(int level, String text) {
		return hs.getString(R.string.Level) + level + "\n" + text;
	}

	@Test
	public void savedScoreShowsInItsLevelCellAndOnlyAHigherOneReplacesIt() throws Exception {
		// Only the first save counts: the second ties at 1500 and the third is lower, so the cell
		// keeps 410, 2 breaks and hard.
		win(3, 1500, 410, 2, 9, 3, 0, 3);
		win(3, 1500, 100, 0, 5, 1, 0, 1);
		win(3, 1499, 100, 0, 5, 1, 0, 1);
		String[] cells = tab(1);
		assertEquals(" 1-4", cells[0]);
		assertEquals(cell(1, hs.getString(R.string.HighscoreLocal4)), cells[2]);
		// The lines are score, max load, breaks, then girders, cables and decks over level 3's
		// limits of 28, 4 and 0, then the difficulty.
		assertEquals(cell(3, "1500\n410\n2\n9/28\n3/4\n0/0\n" + hs.getString(R.string.HighscoreHard)), cells[4]);

		// 1501 is higher, so it replaces every field of the record, difficulty included.
		win(3, 1501, 100, 0, 5, 1, 0, 1);
		win(14, 900, 320, 1, 18, 4, 3, 2);
		assertEquals(cell(3, "1501\n100\n0\n5/28\n1/4\n0/0\n" + hs.getString(R.string.HighscoreEasy)), tab(1)[4]);
		// Tab 4 covers levels 13 to 16, so level 14 is its second cell, at index 3.
		assertEquals(cell(14, "900\n320\n1\n18/20\n4/4\n3/3\n" + hs.getString(R.string.HighscoreNormal)), tab(4)[3]);
	}

	@Test
	public void totalTabCountsPlayedLevelsAndSumsTheirRecords() throws Exception {
		win(1, 700, 200, 1, 12, 0, 0, 2);
		win(14, 900, 320, 2, 18, 4, 3, 2);
		win(31, 1200, 500, 3, 90, 4, 2, 3);
		String[] cells = tab(0);
		assertEquals("Total ", cells[0]);
		assertEquals(hs.getString(R.string.HighscoreLocal), cells[1]);
		// Trace: 3 of 31 levels played, breaks 1+2+3 = 6, girders 12+18+90 = 120, cables 0+4+4 =
		// 8, decks 0+3+2 = 5, and score 700+900+1200 = 2800. Max load is not summed.
		assertEquals("3/31\n6\n120\n8\n5\n2800\n", cells[2]);
	}
}
