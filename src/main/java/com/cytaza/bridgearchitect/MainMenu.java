/*
 * Shows a fullscreen landscape GameView with a hidden tips page stacked above it in a FrameLayout,
 * and redraws the view every 30 ms through a self-reposting Runnable while the activity is
 * resumed. Touches go straight to the view, and on release the view's inSubMenu and onMenu flags
 * decide whether the tap is read as a high-score entry, a main menu entry or a level cell. A level
 * tap only records pendingId, and the redraw loop starts that level later. Finished levels report
 * back through onActivityResult, which reloads the unlocks and may start the next level.
 */
package com.cytaza.bridgearchitect;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * The launcher: shows GameView's animated main menu and level selection and starts the screens
 * they name. Levels unlock from the scores that ScoreStore keeps in "BridgeScores".
 */
public class MainMenu extends Activity implements View.OnTouchListener, View.OnClickListener {

	GameView view;
	View tipsView;
	/** 0-based id of the level whose loading text is shown, started once it has been drawn. */
	int pendingId = -1;
	/**
	 * Built with no Looper argument while the activity is constructed, so redraw runs on the main
	 * thread.
	 */
	final Handler handler = new Handler();
	final Runnable redraw = new Runnable() {
		@Override
		public void run() {
			// pendingId is 0-based, so the +1 gives the 1-based level number that startLevel
			// sends; nothing starts until consumePending returns true.
			if (view.consumePending()) {
				startLevel(pendingId + 1);
			}
			view.invalidate();
			// Reposting keeps the loop going, and onPause removes it. Without that removal, each
			// onResume would add a second loop.
			handler.postDelayed(this, 30);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Taking the longer side as width and the shorter as height gives the view a landscape
		// size, whatever orientation the metrics report.
		view = new GameView(this, Math.max(metrics.widthPixels, metrics.heightPixels),
				Math.min(metrics.widthPixels, metrics.heightPixels));
		view.setOnTouchListener(this);
		// The tips page is added after the view, so it draws on top once made visible.
		tipsView = LayoutInflater.from(this).inflate(R.layout.tips, null);
		tipsView.setOnClickListener(this);
		tipsView.setVisibility(View.GONE);
		FrameLayout root = new FrameLayout(this);
		root.addView(view);
		root.addView(tipsView);
		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume lets scores saved while a level screen was open unlock new
		// levels.
		readUnlocks();
		handler.post(redraw);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(redraw);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		view.release();
		super.onDestroy();
	}

	/** Regular levels unlock one past the highest scored one; the bonus level once level 24 has a score. */
	final void readUnlocks() {
		SharedPreferences scores = getSharedPreferences("BridgeScores", MODE_PRIVATE);
		// The highest scored level wins, and gaps are ignored: scores for only levels 1 and 3 give
		// 4, and no scores give 1.
		view.unlockedLevels = 1;
		for (int level = 1; level <= 24; level++) {
			if (scores.contains("L" + level + "Score")) {
				view.unlockedLevels = level + 1;
			}
		}
		// The bonus depends only on level 24's key, not on the earlier levels.
		view.bonusUnlocked = scores.contains("L24Score");
	}

	final void startLevel(int level) {
		Intent intent = new Intent(this, GameStarter.class);
		intent.putExtra("data", String.valueOf(level));
		// The request code is the level number, so onActivityResult gets it back as its level
		// parameter.
		startActivityForResult(intent, level);
	}

	/** A level won and left with Next starts the one after it, when that one is unlocked. */
	@Override
	protected void onActivityResult(int level, int resultCode, Intent data) {
		// The unlocks are reloaded first, because the level just played may have saved the score
		// that unlocks the next one.
		readUnlocks();
		int next = level + 1;
		// Levels up to 24 must be unlocked, 25 needs the bonus flag, 26 to 31 always follow, and
		// nothing follows 31. For example, winning 24 starts 25 only once L24Score exists.
		if (resultCode == RESULT_OK && (next <= 24 ? next <= view.unlockedLevels
				: next == 25 ? view.bonusUnlocked : next <= 31)) {
			startLevel(next);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			view.onTouchDown(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			view.onTouchMove(x, y);
			break;
		case MotionEvent.ACTION_UP:
			// Only ACTION_UP acts on a choice; DOWN and MOVE just feed the view.
			if (view.inSubMenu) {
				int entry = view.hitSubMenuAt(x, y);
				// Clears the highlighted submenu entry, whether or not the tap hit one.
				view.selectedIndex = -1;
				if (entry == 0) {
					startActivity(new Intent(this, HighscoresLocal.class));
				} else if (entry == 1) {
					startActivity(new Intent(this, HighscoresGlobal.class));
				}
			} else if (view.onMenu) {
				// Any index other than 0 to 5 does nothing.
				switch (view.onTouchUp(x, y)) {
				case 0:
					view.onMenu = false;
					break;
				case 1:
					startActivity(new Intent(this, Options.class));
					break;
				case 2:
					view.inSubMenu = true;
					break;
				case 3:
					tipsView.setVisibility(View.VISIBLE);
					break;
				case 4:
					finish();
					break;
				case 5:
					AppUtils.openStore(this, getPackageName());
					break;
				}
			} else {
				int id = view.hitLevel(x, y);
				// A hit is recorded only while showLoading is set, and the start is left to the
				// redraw loop.
				if (id >= 0 && view.showLoading) {
					pendingId = id;
				}
			}
			break;
		}
		// Returning true keeps the MOVE and UP events of the gesture coming.
		return true;
	}

	/** A tap on the tips page closes it. */
	@Override
	public void onClick(View v) {
		tipsView.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// Back closes one layer at a time: tips, then the submenu, then the level grid back to the
		// menu, and only then the activity.
		if (tipsView.getVisibility() == View.VISIBLE) {
			tipsView.setVisibility(View.GONE);
		} else if (view.inSubMenu) {
			view.inSubMenu = false;
		} else if (!view.onMenu) {
			view.onMenu = true;
		} else {
			super.onBackPressed();
		}
	}
}
