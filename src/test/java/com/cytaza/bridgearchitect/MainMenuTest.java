/*
 * Drives MainMenu on an 800x480 mdpi landscape configuration, where dp equal pixels, with native
 * graphics so GameView really draws. tap sends a DOWN and UP pair straight to onTouch at the pixel
 * position of a menu entry or level cell. frame draws one frame and then advances the main looper
 * 40 ms, past the 30 ms redraw delay. startedLevel pops the next started intent and checks that it
 * targets GameStarter, and score writes level scores into BridgeScores to unlock levels.
 */
package com.cytaza.bridgearchitect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MainMenuTest {

	ActivityController<MainMenu> controller;
	MainMenu menu;
	ShadowActivity shadow;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(MainMenu.class).setup();
		menu = controller.get();
		shadow = shadowOf(menu);
	}

	void tap(int x, int y) {
		// Both events use downTime and eventTime 0 and metaState 0; only the action and position
		// matter to onTouch.
		menu.onTouch(menu.view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		menu.onTouch(menu.view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Draws one frame, as the screen does, and lets the 30 ms redraw run. */
	void frame() {
		menu.view.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
	}

	String startedLevel() {
		Intent intent = shadow.getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		assertEquals(GameStarter.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("data");
	}

	void score(int... levels) {
		for (int level : levels) {
			// commit writes synchronously, so the next readUnlocks sees the score.
			menu.getSharedPreferences("BridgeScores", Activity.MODE_PRIVATE).edit()
					.putInt("L" + level + "Score", 100).commit();
		}
	}

	@Test
	public void playStartsAnUnlockedLevelAfterTheLoadingFrame() {
		tap(500, 100); // Play
		assertTrue(!menu.view.onMenu);
		// Level 5 is locked with no scores, so even after a frame nothing starts.
		tap(560, 140); // level 5, locked
		frame();
		assertNull(startedLevel());
		tap(50, 140); // level 1
		// Idling runs the redraw loop but draws nothing, so the loading frame has not been shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		assertNull("nothing starts before Loading was drawn", startedLevel());
		frame();
		assertEquals("1", startedLevel());

		score(1, 2, 3, 4);
		// The new scores take effect only through the readUnlocks in onResume, hence the pause and
		// resume.
		controller.pause().resume();
		tap(560, 140);
		frame();
		assertEquals("5", startedLevel());
	}

	@Test
	public void menuEntriesOpenWhatTheyName() {
		// From the top: y 180 opens Options, 300 the tips page, (45, 390) the store link, 240 the
		// score submenu, and 360 exits.
		tap(500, 180);
		assertEquals(Options.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		tap(500, 300);
		assertEquals(View.VISIBLE, menu.tipsView.getVisibility());
		menu.onBackPressed();
		assertEquals(View.GONE, menu.tipsView.getVisibility());
		tap(45, 390);
		assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
		tap(500, 240);
		assertTrue(menu.view.inSubMenu);
		// Inside the submenu, y 170 opens the local scores and 270 the global ones. The back press
		// afterwards returns to the main menu.
		tap(500, 170);
		assertEquals(HighscoresLocal.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		tap(500, 270);
		assertEquals(HighscoresGlobal.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		menu.onBackPressed();
		tap(500, 360);
		assertTrue(menu.isFinishing());
	}

	/** A low-memory device: each menu bitmap runs out of memory once, the background every time. */
	@Test
	public void theMenuCopesWithDecodesThatRunOutOfMemory() {
		final Resources base = menu.getResources();
		final Set<Integer> failed = new HashSet<>();
		final Resources lowMemory = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id, TypedValue value) {
				// Set.add is true only the first time, so each bitmap fails once, while liv2 fails
				// on every decode.
				if (id == R.drawable.liv2 || failed.add(id)) {
					throw new OutOfMemoryError();
				}
				return super.openRawResource(id, value);
			}
		};
		GameView view = new GameView(new ContextWrapper(menu) {
			@Override
			public Resources getResources() {
				return lowMemory;
			}
		}, 800, 480);
		// The view must come up without a background and still draw without throwing.
		assertFalse(view.hasBackground);
		view.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
	}

	/** Plays level n to its end with the given result; gives the level started next, if any. */
	String finish(int level, int resultCode) {
		menu.startLevel(level);
		// receiveResult hands the request code, the level number, back to onActivityResult.
		shadow.receiveResult(shadow.getNextStartedActivity(), resultCode, null);
		return startedLevel();
	}

	@Test
	public void aWonLevelStartsTheNextUnlockedOne() {
		// With levels 1 and 2 scored, 3 is unlocked and 4 is not; a cancelled result starts
		// nothing. 25 waits for L24Score, and 26 always follows 25.
		score(1, 2);
		assertEquals("3", finish(2, Activity.RESULT_OK));
		assertNull("level 4 is still locked", finish(3, Activity.RESULT_OK));
		assertNull(finish(2, Activity.RESULT_CANCELED));
		assertNull("the sandbox waits for level 24", finish(24, Activity.RESULT_OK));
		score(24);
		assertEquals("25", finish(24, Activity.RESULT_OK));
		assertEquals("26", finish(25, Activity.RESULT_OK));
	}
}
