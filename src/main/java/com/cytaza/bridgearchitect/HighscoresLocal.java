/*
 * Shows locally saved high scores in a tabbed layout: a total tab followed by eight tabs of four
 * levels each. Every figure is read from the "BridgeScores" shared preferences, using keys made of
 * "L", the level number and a field name. createTabContent turns a tab tag into the first level of
 * its group, or into the special value -3 for the total tab. totalCell adds up readScore results
 * over several levels, and scoreCell formats the result for a single level.
 */
package com.cytaza.bridgearchitect;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

/** Shows the locally stored high scores in tabs. */
public class HighscoresLocal extends android.app.Activity implements
		TabHost.OnTabChangeListener, TabHost.TabContentFactory {
	TabHost tabHost;
	RelativeLayout selectedLayout;

	String easyLabel, normalLabel, hardLabel, unknownLabel, localLabel,
			localHeader, levelLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localLabel = getResources().getString(R.string.HighscoreLocal);
		localHeader = getResources().getString(R.string.HighscoreLocal2);
		levelLabel = getResources().getString(R.string.Level);
		easyLabel = getResources().getString(R.string.HighscoreEasy);
		normalLabel = getResources().getString(R.string.HighscoreNormal);
		hardLabel = getResources().getString(R.string.HighscoreHard);
		unknownLabel = getResources().getString(R.string.HighscoreLocal4);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// The TabHost comes from this layout, not from a TabActivity.
		setContentView(R.layout.scoretabs);

		selectedLayout = null;

		tabHost = (TabHost) findViewById(R.id.tabhost);
		// setup must run on a TabHost loaded from a layout before any tab is added.
		tabHost.setup();

		// The tag "tab-1" is parsed like the others, and it is what turns into the total tab in
		// createTabContent.
		tabHost.addTab(tabHost
				.newTabSpec("tab-1")
				.setIndicator("Total ",
						getResources().getDrawable(R.drawable.ic_trophy))
				.setContent(this));

		for (int i = 0; i < 8; i += 1) {
			int lid = i * 4 + 1;
			// A leading space pads the single-digit groups, 1-4 and 5-8, in the tab labels.
			String prefix = "";
			if (lid < 10)
				prefix = " ";
			tabHost.addTab(tabHost
					.newTabSpec("tab" + i)
					.setIndicator(prefix + lid + "-" + (lid + 3),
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

		if (selectedLayout == null) {
			setSelectedLayout(baseLayout);
		}

		// "tab-1" leaves "-1", which gives -1*4+1 = -3 for the total tab; "tab0" gives level 1 and
		// "tab7" gives level 29.
		int id = Integer.parseInt(text.substring(3, text.length()));
		id = id * 4 + 1;

		if (id == -3) {
			TextView tv = new TextView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			tv.setLayoutParams(lp);
			tv.setText(localLabel);
			tv.setWidth(0);
			scoreView.addView(tv);
			TextView t6 = totalCell();
			scoreView.addView(t6);
		} else {
			TextView t1 = scoreCell(id);
			TextView t2 = scoreCell(id + 1);
			TextView t3 = scoreCell(id + 2);
			TextView t4 = scoreCell(id + 3);
			TextView t5 = new TextView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			t5.setLayoutParams(lp);
			// The header cell comes first in the row, and its leading newline lowers its text by
			// one line.
			t5.setText("\n" + localHeader);
			t5.setWidth(0);
			scoreView.addView(t5);
			scoreView.addView(t1);
			scoreView.addView(t2);
			scoreView.addView(t3);
			scoreView.addView(t4);
		}

		return baseLayout;
	}

	private TextView scoreCell(int lvlID) {
		TextView tv = new TextView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		tv.setLayoutParams(lp);

		// Index 0 holds the score, or -1 when none is stored. Indexes 1 and 2 hold max load and
		// breakages, 3 to 8 hold three used/available part pairs, and 9 holds the difficulty.
		int[] scoreValues = new int[10];

		readScore(lvlID, scoreValues);
		if (scoreValues[0] != -1) {
			String text = scoreValues[0] + "\n" + scoreValues[1] + "\n"
					+ scoreValues[2] + "\n" + scoreValues[3] + "/"
					+ scoreValues[4] + "\n" + scoreValues[5] + "/"
					+ scoreValues[6] + "\n" + scoreValues[7] + "/"
					+ scoreValues[8] + "\n";
			// Only difficulty values 1, 2 and 3 add a label; any other value leaves the cell
			// without one.
			if (scoreValues[9] == 1)
				text += easyLabel;
			if (scoreValues[9] == 2)
				text += normalLabel;
			if (scoreValues[9] == 3)
				text += hardLabel;
			tv.setText(levelLabel + lvlID + "\n" + text);
		} else {
			// With no stored score the cell shows the level number and the unknown text.
			tv.setText(levelLabel + lvlID + "\n" + unknownLabel);
		}
		tv.setWidth(0);
		return tv;
	}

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
		View currentTab = tabHost.getCurrentView();

		if (currentTab instanceof RelativeLayout) {
			setSelectedLayout((RelativeLayout) currentTab);
		}

	}

	/**
	 * Fills scoreValues from keys such as "L5Score" or "L5maxLoad". A missing score reads as -1
	 * and any other missing field reads as 0, and if anything throws, the score is set to -1 so
	 * callers treat the level as unsaved.
	 */
	private void readScore(int levelID, int[] scoreValues) {
		String prefix = "L";
		String key = prefix + levelID;

		try {
			SharedPreferences scores = getSharedPreferences("BridgeScores",
					MODE_PRIVATE);
			scoreValues[0] = scores.getInt(key + "Score", -1);
			scoreValues[1] = scores.getInt(key + "maxLoad", 0);
			scoreValues[2] = scores.getInt(key + "Breakages", 0);
			scoreValues[3] = scores.getInt(key + "usedParts", 0);
			scoreValues[4] = scores.getInt(key + "numParts", 0);
			scoreValues[5] = scores.getInt(key + "usedParts2", 0);
			scoreValues[6] = scores.getInt(key + "numParts2", 0);
			scoreValues[7] = scores.getInt(key + "usedParts3", 0);
			scoreValues[8] = scores.getInt(key + "numParts3", 0);
			scoreValues[9] = scores.getInt(key + "Difficulty", 0);

		} catch (Exception e) {
			scoreValues[0] = -1;
			Log.d("Error opening score file ", "BridgeScores");
		}
	}

	private TextView totalCell() {

		int[] totals = new int[10];
		int[] localscores = new int[10];

		for (int i = 0; i < 10; i++)
			totals[i] = 0;

		int count = 0;
		// Reads levels 0 to 31, counting only those with a stored score and adding all ten of
		// their fields into totals.
		for (int curLevel = 0; curLevel < 32; curLevel++) {
			readScore(curLevel, localscores);
			if (localscores[0] != -1) {
				count++;
				for (int i = 0; i < 10; i++) {
					totals[i] += localscores[i];
				}
			}
		}

		TextView tv = new TextView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		tv.setLayoutParams(lp);
		if (totals[0] != -1) {
			// The total cell lists summed breakages, the three summed used-part counts, and then
			// the summed score, in that order.
			String text =
					+totals[2] + "\n" + totals[3] + "\n" + totals[5] + "\n"
							+ totals[7] + "\n" + totals[0] + "\n";

			// count is the number of levels that have a stored score, shown over the fixed figure
			// 31.
			tv.setText(count + "/31" + "\n" + text);
		} else {
			tv.setText("N.A.");
		}

		tv.setWidth(0);
		return tv;
	}
}
