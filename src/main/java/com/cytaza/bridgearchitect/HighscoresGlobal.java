/*
 * Shows online high scores in eight tabs of four levels each, taking each level's text from
 * ScoreLogger.fetchLevelScores. onCreate registers the tabs with this class as their content
 * factory, and createTabContent turns each tab tag back into the first level of its group and
 * builds a row of equal-width cells. selectedLayout follows the tab that is currently shown.
 */
package com.cytaza.bridgearchitect;

import android.app.TabActivity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cytaza.support.ScoreLogger;

public class HighscoresGlobal extends TabActivity implements
		TabHost.OnTabChangeListener, TabHost.TabContentFactory {
	TabHost tabHost;
	RelativeLayout selectedLayout;
	String serverErrorText, lostText, levelLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		serverErrorText = getResources().getString(R.string.SSInternetServerError);
		lostText = getResources().getString(R.string.HighscoreOnlineLost);
		levelLabel = getResources().getString(R.string.Level);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		selectedLayout = null;

		tabHost = this.getTabHost();

		// Tab i covers levels 4i+1 to 4i+4, so the labels run from 1-4 to 29-32 and the tags from
		// tab0 to tab7.
		for (int i = 0; i < 8; i += 1) {
			int lid = i * 4 + 1;
			tabHost.addTab(tabHost
					.newTabSpec("tab" + i)
					.setIndicator(lid + "-" + (lid + 3),
							getResources().getDrawable(R.drawable.ic_trophy))
					.setContent(this));
		}
		tabHost.setOnTabChangedListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// Tab Content Factory method
	@Override
	public View createTabContent(String text) {
		RelativeLayout baseLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		LinearLayout scoreView = new LinearLayout(this);
		baseLayout.addView(scoreView, lp1);

		// Drops the "tab" prefix of the tag, so "tab2" gives 2 and first level 2*4+1 = 9.
		int id = Integer.parseInt(text.substring(3, text.length()));
		id = id * 4 + 1;

		TextView t1 = scoreCell(id);

		// The first tab whose content gets built becomes the selected layout until the tab
		// changes.
		if (selectedLayout == null) {
			setSelectedLayout(baseLayout);
		}

		// If the group's first level returns no text, the whole row is replaced by one
		// server-error message and the other three levels are never fetched.
		if (t1 == null) {
			TextView t5 = new TextView(this);
			t5.setText(serverErrorText);
			scoreView.addView(t5);
		} else {
			TextView t2 = scoreCell(id + 1);
			TextView t3 = scoreCell(id + 2);
			TextView t4 = scoreCell(id + 3);
			
			scoreView.addView(t1);
			// Once the first level has loaded, any later level with no text shows the lost-score
			// text, so the row still has four cells.
			if (t2 == null) {
				t2 = lostCell();
			}
			if (t3 == null) {
				t3 = lostCell();
			}
			if (t4 == null) {
				t4 = lostCell();
			}

			scoreView.addView(t2);
			scoreView.addView(t3);
			scoreView.addView(t4);
		}
		return baseLayout;
	}

	/**
	 * A weight of 1 with a width of 0 makes every cell take an equal share of the row.
	 */
	private TextView lostCell() {
		TextView tv = new TextView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		tv.setLayoutParams(lp);
		tv.setText(lostText);
		tv.setWidth(0);
		return tv;
	}

	/**
	 * Returns null when no text could be fetched for the level, so the caller decides which
	 * fallback to show.
	 */
	private TextView scoreCell(int lvlID) {
		TextView tv = new TextView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		tv.setLayoutParams(lp);

		String text = ScoreLogger.fetchLevelScores(lvlID);

		if (text != null) {
			tv.setText(levelLabel + lvlID + "\n" + text);
			tv.setWidth(0);
		} else {
			tv = null;
		}
		return tv;
	}

	/**
	 * Records rl as the layout of the tab now shown.
	 */
	private void setSelectedLayout(RelativeLayout rl) {
		selectedLayout = rl;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

	}

	@Override
	public void onTabChanged(String tabId) {
		// Only a RelativeLayout, which is what createTabContent returns, updates the selection.
		View currentTab = tabHost.getCurrentView();

		if (currentTab instanceof RelativeLayout) {
			setSelectedLayout((RelativeLayout) currentTab);
		}

	}

}
