/*
 * Tests the online high-score path end to end against a ScoreServer on a loopback port, with
 * ScoreLogger.serverUrl pointed at it. Each test first creates a GameStarter without resuming it,
 * so that Gdx.app and its preferences exist for ScoreStore. submit stands in for the game's
 * submission, and tabCells opens a fresh HighscoresGlobal and reads the cells of its current tab.
 * The tests cover ranking per level, a stopped server and the nick prompt.
 */
package com.cytaza.bridgearchitect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.cytaza.score.ScoreStore;
import com.cytaza.support.ScoreLogger;
import com.cytaza.support.ScoreServer;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HighscoresGlobalTest {
	HttpServer server;
	GameStarter game;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and the URL is built from the address actually
		// bound.
		server = ScoreServer.start(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		ScoreLogger.serverUrl = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
		GdxNativesLoader.disableNativesLoading = true;
		game = Robolectric.buildActivity(GameStarter.class,
				new Intent().putExtra("data", "2")).create().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	// Submits as LevelScreen does: the level, then the score text.
	static String submit(String nick, int level, String score) {
		if (nick != null) {
			// Clearing removes every key in BridgeScores, so the next submit starts from the given
			// nick alone. With a null nick, whatever earlier submits stored is kept.
			Preferences prefs = Gdx.app.getPreferences("BridgeScores");
			prefs.clear();
			prefs.putString("Nick", nick);
			prefs.flush();
		}
		// As the asserts show, the result is the rank as text, "" when the nick is empty and the
		// prompt opens, and null when the server is unreachable.
		return ScoreStore.resolveUserId(level, score, "Player", "Name?");
	}

	String[] tabCells() {
		HighscoresGlobal hs = Robolectric.buildActivity(HighscoresGlobal.class).setup().get();
		ViewGroup row = (ViewGroup) ((ViewGroup) hs.getTabHost().getCurrentView()).getChildAt(0);
		String[] cells = new String[row.getChildCount()];
		for (int i = 0; i < cells.length; i++) cells[i] = ((TextView) row.getChildAt(i)).getText().toString();
		return cells;
	}

	@Test
	public void showsSubmittedScoresPerLevelOrServerError() {
		// Trace: Ann scores 900 on level 1 (rank 1) and 300 on level 2 (rank 1). Bob's 500 on
		// level 1 ranks 2, and his 1200 then takes rank 1, so level 1 lists Bob 1200 above Ann
		// 900.
		assertEquals("1", submit("Ann", 1, "900"));
		assertEquals("1", submit(null, 2, "300"));
		assertEquals("2", submit("Bob", 1, "500"));
		assertEquals("1", submit(null, 1, "1200"));
		String level = game.getString(R.string.Level);
		// The first tab holds levels 1 to 4, and a level with no scores shows only its heading.
		assertEquals(String.join(",", level + "1\n1. Bob 1200\n2. Ann 900\n", level + "2\n1. Ann 300\n",
				level + "3\n", level + "4\n"), String.join(",", tabCells()));

		// Once the server is down, the tab shows the error string and submitting gives null.
		server.stop(0);
		assertEquals(game.getString(R.string.SSInternetServerError), String.join(",", tabCells()));
		assertEquals(null, submit("Cy", 1, "100"));
	}

	@Test
	public void nickPromptKeepsTwelveCharsIgnoresShortAndRegistersKept() throws Exception {
		// Each pair is a typed nick and the nick kept: 15 letters are cut to the first 12, and the
		// one-letter "Z" leaves the default "Player".
		String[][] cases = { { "ABCDEFGHIJKLMNO", "ABCDEFGHIJKL" }, { "Z", "Player" } };
		for (int level = 0; level < cases.length; level++) {
			assertEquals("", submit("", level, "70"));
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText(cases[level][0]);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The render loop, which never runs here, would run what the dialog posted.
			Field posted = AndroidApplication.class.getDeclaredField("runnables");
			posted.setAccessible(true);
			for (Runnable r : (Array<Runnable>) posted.get(game)) r.run();
			((Array<?>) posted.get(game)).clear();

			assertEquals(cases[level][1], ScoreStore.confirmNick("Player"));
			assertEquals("1", submit(null, level, "70"));
			// The fresh level holds just this one entry, under the nick that was kept.
			assertEquals("1. " + cases[level][1] + " 70\n", ScoreLogger.fetchLevelScores(level));
		}
	}
}
