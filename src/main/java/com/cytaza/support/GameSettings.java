/*
 * Holds the settings as mutable statics whose initial values match the defaults readSettings uses,
 * so they read the same before any load as after loading empty preferences. loadSettings and
 * saveSettings reach the libGDX "BridgePrefs" store through Gdx.app, which must already be set.
 * readSettings and writeSettings accept any Preferences object. Each key is spelled as its field's
 * name, so renaming a key strands values saved under the old one.
 */
package com.cytaza.support;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * The game's settings, shared as static fields by the Options screen and the level screen and
 * kept in the "BridgePrefs" preferences.
 */
public final class GameSettings {
    public static boolean soundOn = true;
    public static boolean forceLowRes;
    public static boolean saveToSd;
    /**
     * Same value as the first swatch on the Options colour board.
     */
    public static int backColor = -13089140;
    /**
     * As an ARGB int, -1 is 0xFFFFFFFF, opaque white.
     */
    public static int drawColor = -1;
    /** 1 easy, 2 normal, 3 hard. */
    public static int difficulty = 2;
    /** Divides the editor's grid of 40; 2 is high precision. */
    public static int gridSize = 1;
    public static boolean viewfinder;
    public static boolean drawingInfo;
    public static boolean stressTest;
    public static boolean stopMotion;
    /** The stylus hint is shown until it has been shown once. */
    public static boolean spenHelp = true;

    public static void loadSettings() {
        readSettings(Gdx.app.getPreferences("BridgePrefs"));
    }

    public static void saveSettings() {
        writeSettings(Gdx.app.getPreferences("BridgePrefs"));
    }

    /**
     * A missing key falls back to the same default as the field's initialiser.
     */
    public static void readSettings(Preferences prefs) {
        soundOn = prefs.getBoolean("soundOn", true);
        forceLowRes = prefs.getBoolean("forceLowRes", false);
        saveToSd = prefs.getBoolean("saveToSd", false);
        backColor = prefs.getInteger("backColor", -13089140);
        drawColor = prefs.getInteger("drawColor", -1);
        difficulty = prefs.getInteger("difficulty", 2);
        gridSize = prefs.getInteger("gridSize", 1);
        viewfinder = prefs.getBoolean("viewfinder", false);
        drawingInfo = prefs.getBoolean("drawingInfo", false);
        stressTest = prefs.getBoolean("stressTest", false);
        stopMotion = prefs.getBoolean("stopMotion", false);
        spenHelp = prefs.getBoolean("spenHelp", true);
    }

    public static void writeSettings(Preferences prefs) {
        prefs.putBoolean("soundOn", soundOn);
        prefs.putBoolean("forceLowRes", forceLowRes);
        prefs.putBoolean("saveToSd", saveToSd);
        prefs.putInteger("backColor", backColor);
        prefs.putInteger("drawColor", drawColor);
        prefs.putInteger("difficulty", difficulty);
        prefs.putInteger("gridSize", gridSize);
        prefs.putBoolean("viewfinder", viewfinder);
        prefs.putBoolean("drawingInfo", drawingInfo);
        prefs.putBoolean("stressTest", stressTest);
        prefs.putBoolean("stopMotion", stopMotion);
        prefs.putBoolean("spenHelp", spenHelp);
        // libGDX Preferences keep puts in memory until flush, so without this call nothing reaches
        // storage.
        prefs.flush();
    }
}
