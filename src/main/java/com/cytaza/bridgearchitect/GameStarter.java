/*
 * Runs the libGDX bridge editor inside a landscape, full-screen Android activity and acts as its
 * host for strings, toasts, save files, the options menu and tutorial cards. onCreate works out a
 * fixed render resolution and the screen's physical size, then builds the editor before handing it
 * to initializeForView. The game view sits inside rootLayout, which sits inside contentLayout, and
 * tutorial and tips overlays are added to rootLayout above the game. Calls that come from the
 * editor reach the UI through the handler, and the activity is constructed on the main thread, so
 * that is the thread the handler runs on.
 */
package com.cytaza.bridgearchitect;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.backends.android.surfaceview.FixedResolutionStrategy;
import com.cytaza.level.BridgeEditor;
import com.cytaza.support.GameSettings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.acra.ACRA;

/**
 * Hosts the libGDX level editor inside an Android activity and serves it menu, tutorial, toast and
 * save-file callbacks through BridgeEditor.EditorHost.
 */
public class GameStarter extends AndroidApplication implements OnClickListener,
		BridgeEditor.EditorHost {

	Context context;
	HashMap stringCache;
	RelativeLayout rootLayout, contentLayout;
	View tutorialView;
	/**
	 * Follow-up tutorial layouts waiting to be shown, in order; a slot is set to 0 once its layout
	 * has been shown, and the array stays null for levels with no follow-ups.
	 */
	int tutorialIds[];
	BridgeEditor editor = null;

	// Menu
	private final int resetMenuId = 1;
	private final int optionsMenuId = 2;
	private final int tipsMenuId = 3;
	private final int interfaceMenuId = 4;
	/**
	 * Message 2 is the only case handled: it hides and disables the tips overlay, so the change
	 * happens on the thread that owns the views.
	 */
	protected Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				tipsView.setEnabled(false);
				tipsView.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};
	/**
	 * Inflated on the first tips menu selection and then kept, so later selections reuse the same
	 * view.
	 */
	View tipsView = null;
	/**
	 * Each save slot is a private app file named by this prefix plus the slot id, so slot 3 is
	 * stored as "bridge_save3".
	 */
	String saveFilePrefix = "bridge_save";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stringCache = new HashMap();

		context = this;

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();

		// figure out desired game resolution
		DisplayMetrics display = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);
		// rez[0] and rez[1] become the fixed width and height the game renders at, whatever the
		// physical screen size.
		int[] rez = AppUtils.computeAspectLayout(display);
		int width = rez[0];
		int height = rez[1];
		cfg.resolutionStrategy = new FixedResolutionStrategy(width, height);

		cfg.useWakelock = true;
		cfg.useAccelerometer = true;

		// create level editor
		int levelIndex = Integer.parseInt(getIntent().getExtras()
				.getString("data"));
		String locale = getResources().getConfiguration().locale
				.getISO3Language();
		boolean spenDevice = AppUtils.isSpenDevice();

		// Physical width and height in inches, found by dividing pixels by dots per inch on each
		// axis.
		float x = display.widthPixels / display.xdpi;
		float y = display.heightPixels / display.ydpi;
		// diagonal size, in inches
		double size = Math.sqrt(x * x + y * y);
		// For example, 800x480 pixels at 240 dpi on both axes gives 3.33 and 2.0 inches, a
		// diagonal of about 3.89, so highdpi is true; anything at or below 3.7 inches gives false.
		boolean highdpi = size > 3.7;

		// The editor must exist before initializeForView, because it is the application that
		// libGDX drives, and it must exist before the touch listener below, which reads its
		// fields.
		editor = new BridgeEditor(levelIndex, this, locale,
				spenDevice, highdpi);

		contentLayout = new RelativeLayout(this);
		rootLayout = new RelativeLayout(this);

		// The no-title request only works before content is set, so it has to come before
		// setContentView further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		View gameView = initializeForView(editor, cfg);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rootLayout.addView(gameView, lp);

		tutorialIds = null;

		// Level 1 shows its first card now and queues two more; onClick shows them one at a time
		// as each card is dismissed. The other listed levels get a single card and no queue.
		if (levelIndex == 1) {
			tutorialIds = new int[2];
			showTutorial(rootLayout, R.layout.tut);
			tutorialIds[0] = R.layout.tut2;
			tutorialIds[1] = R.layout.tut3;
		}
		if (levelIndex == 3) {
			showTutorial(rootLayout, R.layout.tut4);
		}
		if (levelIndex == 9) {
			showTutorial(rootLayout, R.layout.tut5);
		}
		if (levelIndex == 16) {
			showTutorial(rootLayout, R.layout.tut6);
		}
		if (levelIndex == 18) {
			showTutorial(rootLayout, R.layout.tut7);
		}
		if (levelIndex == 25) {
			showTutorial(rootLayout, R.layout.tuts);
		}

		lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contentLayout.addView(rootLayout, lp);

		lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// At this point rootLayout already holds the game view and any tutorial card, and
		// contentLayout wraps it centered.
		setContentView(contentLayout);

		if (AppUtils.isSpenDevice()) {
			// forward touches to the game, marking stylus and secondary
			// button input through negated coordinates
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				gameView.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Touches that arrive before the editor reports inputReady are dropped,
						// yet the listener still returns true, so the view never handles them
						// itself.
						if (editor != null && editor.inputReady) {
							PointerInfo pointerInfo = new PointerInfo(event);
							 // A secondary-button press switches the editor's delete mode on or
							 // off once for each event that reports it, before the event is
							 // forwarded.
							 boolean secondary = pointerInfo.isSecondaryButton();
							 if (secondary) {
							 editor.toggleDeleteMode();
							 }
							AndroidInput input = (AndroidInput) Gdx.input;
							float x = event.getX();
							float y = event.getY();
							 event.setLocation(pointerInfo.isStylus() ? -x : x, secondary ? -y : y);
							// The event's location has already been changed in place, so
							// AndroidInput receives the negated coordinates and not the raw ones.
							input.onTouch(v, event);
						}
						return true;
					}
				});
				// When the hover helper fires its callback, the pen tutorial card is laid over the
				// game.
				PointerInfo.attachHoverListener(gameView, editor,
						new AppUtils.Callback() {

							@Override
							public void onAction() {
								showTutorial(rootLayout, R.layout.tutpen);
							}
						});
			}
		}
	}

	@Override
	public final void setUiVisible(final boolean show) {
		handler.sendEmptyMessage(show ? 3 : 4);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// tutorial methods

	public final void showTutorial(RelativeLayout base, int id) {
		// Inflates the given card, pins it top-center on base and wires its button1 to onClick.
		// tutorialView only tracks the card added most recently.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Inflating with a null parent leaves the view without layout params, so the lp built
		// above is passed to addView.
		tutorialView = LayoutInflater.from(this).inflate(id, null);
		Button b = (Button) tutorialView.findViewById(R.id.button1);
		b.setOnClickListener(this);
		base.addView(tutorialView, lp);
	}

	@Override
	public void onClick(View v) {
		// Expects the clicked button's grandparent to be the card's root RelativeLayout; for any
		// other parent type the click does nothing.
		ViewParent p = v.getParent().getParent();
		if (p instanceof RelativeLayout) {
			RelativeLayout card = (RelativeLayout) p;
			card.setEnabled(false);
			card.setVisibility(View.GONE);
			// Slot 0 is used before slot 1, and each is cleared after use, so on level 1 the first
			// dismissal shows tut2, the second shows tut3 and the third shows nothing more.
			if (tutorialIds != null) {
				if (tutorialIds[0] != 0) {
					showTutorial(rootLayout, tutorialIds[0]);
					tutorialIds[0] = 0;
				} else if (tutorialIds[1] != 0) {
					showTutorial(rootLayout, tutorialIds[1]);
					tutorialIds[1] = 0;
				}
			}
		}

	}

	// Menu methods
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt from scratch each time it opens, and it stays empty while the
		// editor's options dialog is active.
		menu.clear();
		if (editor.options == null
				|| (editor.options != null && !editor.options.isActive())) {
			menu.add(Menu.NONE, resetMenuId, Menu.NONE,
					this.getResources().getText(R.string.menuReset));
			// The interface item's label follows the editor's current showUi flag, offering to
			// hide the UI when it is shown and to show it when it is hidden.
			if (editor.showUi) {
				menu.add(Menu.NONE, interfaceMenuId, Menu.NONE, this.getResources()
						.getText(R.string.menuHideInterface));

			} else {
				menu.add(Menu.NONE, interfaceMenuId, Menu.NONE, this.getResources()
						.getText(R.string.menuShowInterface));
			}
			menu.add(Menu.NONE, optionsMenuId, Menu.NONE,
					this.getResources().getText(R.string.menuOptions));
			menu.add(Menu.NONE, tipsMenuId, Menu.NONE,
					this.getResources().getText(R.string.menuTips));
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The initial item set; onPrepareOptionsMenu clears and rebuilds it before every display.
		menu.add(Menu.NONE, resetMenuId, Menu.NONE,
				this.getResources().getText(R.string.menuReset));
		menu.add(Menu.NONE, interfaceMenuId, Menu.NONE,
				this.getResources().getText(R.string.menuHideInterface));
		menu.add(Menu.NONE, optionsMenuId, Menu.NONE,
				this.getResources().getText(R.string.menuOptions));
		menu.add(Menu.NONE, tipsMenuId, Menu.NONE,
				this.getResources().getText(R.string.menuTips));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		// With no editor, every item, including unknown ones, returns false.
		boolean ans = false;
		if (editor != null) {
			switch (item.getItemId()) {
			case resetMenuId:
				editor.simulating = true; // trigger level reset
				ans = true;
				break;
			case optionsMenuId:
				// The options item only calls the editor's closeDialog.
				editor.closeDialog();
				ans = true;
				break;
			case tipsMenuId:
				ans = true;
				if (rootLayout != null) {
					// The first selection creates a full-screen tips overlay and hides any
					// tutorial card. Later selections remove the overlay and add it back, which
					// puts it on top of anything added since, and then show it again.
					if (tipsView == null) {

						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.MATCH_PARENT);
						tipsView = LayoutInflater.from(this).inflate(
								R.layout.tips, null);
						rootLayout.addView(tipsView, lp);
						if (tutorialView != null) {
							tutorialView.setEnabled(false);
							tutorialView.setVisibility(View.GONE);
						}
					} else {
						rootLayout.removeView(tipsView);
						rootLayout.addView(tipsView);
						tipsView.setEnabled(true);
						tipsView.setVisibility(View.VISIBLE);
					}
				}
				break;

			case interfaceMenuId:
				editor.toggleFullUi();
				ans = true;
				break;
			default:
				ans = super.onMenuItemSelected(featureId, item);
			}
		}
		return ans;
	}

	@Override
	public final String getString2(int id) {
		// Looks up the int id in the cache, boxed as an Integer key; on a miss the string is
		// loaded from resources once and stored, so later calls skip the resource lookup.
		String ans = (String) stringCache.get(id);
		if (ans == null) {
			ans = getResources().getString(id);
			stringCache.put(id, ans);
		}
		return ans == null ? "[missing string]" : ans;
	}

	@Override
	public final void onLevelFinished() {
		// report the level as finished to the calling activity
		setResult(Activity.RESULT_OK);
	}

	@Override
	public final void showToast(final CharSequence message, final int length) {
		// A negative length does not show a toast. It records the message for crash reports under
		// "V" plus the length, for example "V-2" for -2, along with the always-finish-activities
		// setting under "AFA", which is -1 when the setting cannot be read.
		if (length < 0) {
			ACRA.getErrorReporter().putCustomData("V" + length, message.toString());
			ACRA.getErrorReporter().putCustomData("AFA", "" + Settings.System.getInt(this.getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, -1));
		} else {
			// Posting to the handler builds the toast on the main thread, so the editor can call
			// this from its own thread.
			this.handler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context, message, length).show();
				}
			});
		}
	}

	@Override
	public final DataOutputStream openSaveStream(int id)
			throws FileNotFoundException {
		// MODE_PRIVATE replaces any existing file for this slot; the caller owns the returned
		// stream and must close it.
		String path = saveFilePrefix + id;
		FileOutputStream fout = openFileOutput(path,
				Context.MODE_PRIVATE);
		return new DataOutputStream(fout);
	}

	@Override
	public final DataInputStream openLoadStream(int id)
			throws FileNotFoundException {
		// Throws FileNotFoundException for a slot that was never saved.
		FileInputStream fin = openFileInput(saveFilePrefix + id);
		return new DataInputStream(fin);
	}

	@Override
	public final boolean isLowRes() {
		// The display metrics are read again on every call, not cached.
		DisplayMetrics display = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);
		// Small devices always use low resolution; other devices follow GameSettings.forceLowRes.
		if (AppUtils.isSmallDevice(display)) return true;
		return GameSettings.forceLowRes;
	}

	@Override
	public final boolean isMenuOpen() {
		// isShown is false when the overlay or any of its ancestors is hidden, so a tips view that
		// exists but is hidden counts as closed.
		return tipsView != null && tipsView.isShown();
	}

	@Override
	public final void openMenu() {
		// Sends message 2, so the handler hides the tips overlay on the main thread; before the
		// overlay has been created nothing is sent.
		if (tipsView != null) {
			handler.sendEmptyMessage(2);
		}
	}
}
