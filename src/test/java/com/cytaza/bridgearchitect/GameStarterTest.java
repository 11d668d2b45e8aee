/*
 * Robolectric tests for GameStarter on a 1280x800 dp landscape configuration. Each test builds and
 * sets up the activity with the level number as text in "data", as MainMenu sends it. The tutorial
 * helpers treat each visible child of rootLayout after the first as a card whose first grandchild
 * is a TextView. expected inflates fresh copies of the named layouts, so texts are compared rather
 * than view instances. GameSettings.forceLowRes is static and is changed by the tests without
 * being restored.
 */
package com.cytaza.bridgearchitect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.cytaza.support.GameSettings;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** The level screen host, started as MainMenu starts it: the level number as text in "data". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class GameStarterTest {

	static GameStarter start(int level) {
		// Set before the build so libGDX does not try to load its native libraries on the JVM.
		GdxNativesLoader.disableNativesLoading = true;
		return Robolectric.buildActivity(GameStarter.class,
				new Intent().putExtra("data", String.valueOf(level))).setup().get();
	}

	static String text(View card) {
		// Reads child 0 of the card's child 0. A card with another layout fails here with a
		// ClassCastException.
		return ((TextView) ((ViewGroup) ((ViewGroup) card).getChildAt(0)).getChildAt(0)).getText().toString();
	}

	/** The texts of the tutorial cards shown over the level (child 0 is the game view). */
	static List<String> cards(GameStarter g) {
		List<String> shown = new ArrayList<String>();
		// Starts at 1 to skip the game view at child 0.
		for (int i = 1; i < g.rootLayout.getChildCount(); i++) {
			if (g.rootLayout.getChildAt(i).getVisibility() == View.VISIBLE) shown.add(text(g.rootLayout.getChildAt(i)));
		}
		return shown;
	}

	static List<String> expected(GameStarter g, int... layouts) {
		List<String> texts = new ArrayList<String>();
		for (int id : layouts) texts.add(text(LayoutInflater.from(g).inflate(id, null)));
		return texts;
	}

	@Test
	public void levelOneChainsThreeTutorialCards() {
		GameStarter g = start(1);
		for (int id : new int[] { R.layout.tut, R.layout.tut2, R.layout.tut3 }) {
			// Each click of button1 on tutorialView should replace the card with the next one, and
			// after the third no card is visible.
			assertEquals(expected(g, id), cards(g));
			g.tutorialView.findViewById(R.id.button1).performClick();
		}
		assertEquals(expected(g), cards(g));
	}

	@Test
	public void otherLevelsShowTheirOneCard() {
		// Each row is a level followed by the cards it should show; level 2 expects none.
		int[][] cases = { { 2 }, { 3, R.layout.tut4 }, { 9, R.layout.tut5 }, { 16, R.layout.tut6 },
				{ 18, R.layout.tut7 }, { 25, R.layout.tuts } };
		for (int[] c : cases) {
			GameStarter g = start(c[0]);
			// copyOfRange from 1 gives an empty array for a row with only a level.
			assertEquals(expected(g, Arrays.copyOfRange(c, 1, c.length)), cards(g));
		}
	}

	@Test
	public void menuResetsHidesInterfaceOpensOptionsAndTips() {
		GameStarter g = start(2);
		RoboMenu menu = new RoboMenu(g);
		g.onPrepareOptionsMenu(menu);
		assertEquals(g.getString(R.string.menuHideInterface), menu.findItem(4).getTitle());
		// Item 1 starts the simulation.
		assertTrue(shadowOf(g).clickMenuItem(1));
		assertTrue(g.editor.simulating);
		// Item 4 hides the interface, and its title then switches to Show.
		assertTrue(shadowOf(g).clickMenuItem(4));
		assertFalse(g.editor.showUi);
		g.onPrepareOptionsMenu(menu);
		assertEquals(g.getString(R.string.menuShowInterface), menu.findItem(4).getTitle());
		assertEquals(4, menu.size());
		// The overlay is built by create(), which needs the GL surface: before it, Options does nothing.
		assertTrue(shadowOf(g).clickMenuItem(2));
		assertNull(g.editor.options);

		assertFalse(g.isMenuOpen());
		// Runs twice to show the tips page reopens after being closed. Calling openMenu while the
		// page is open closes it once the main looper is idled.
		for (int open = 0; open < 2; open++) {
			assertTrue(shadowOf(g).clickMenuItem(3));
			assertTrue(g.isMenuOpen());
			// The tips page must be the last child so it draws above the cards.
			assertEquals(g.tipsView, g.rootLayout.getChildAt(g.rootLayout.getChildCount() - 1));
			g.openMenu();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(g.isMenuOpen());
		}
	}

	@Test
	public void eachSaveSlotIsItsOwnFile() throws Exception {
		GameStarter g = start(2);
		// Writes 30 to slot 3 and 250 to slot 25. Slot 4 is never written, so opening it throws.
		for (int slot : new int[] { 3, 25 }) {
			DataOutputStream out = g.openSaveStream(slot);
			out.writeInt(slot * 10);
			out.close();
		}
		assertEquals(30, g.openLoadStream(3).readInt());
		assertEquals(250, g.openLoadStream(25).readInt());
		assertThrows(FileNotFoundException.class, () -> g.openLoadStream(4));
	}

	@Test
	public void finishedLevelReturnsOkAndToastsShow() {
		GameStarter g = start(2);
		// RESULT_OK is the code MainMenu needs to start the next level.
		g.onLevelFinished();
		assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
		g.showToast("Magnet on", 1);
		// The toast is only recorded once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Magnet on", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lowResolutionFollowsTheSetting() {
		GameStarter g = start(2);
		for (boolean lowRes : new boolean[] { true, false }) {
			// Set on an activity already built: isLowRes must read the setting each time it is
			// called.
			GameSettings.forceLowRes = lowRes;
			assertEquals(lowRes, g.isLowRes());
		}
	}

	@Test
	@Config(qualifiers = "w470dp-h320dp-land")
	public void smallScreensAlwaysUseLowResolution() {
		GameSettings.forceLowRes = false;
		assertTrue(start(2).isLowRes());
	}
}
