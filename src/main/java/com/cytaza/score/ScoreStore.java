/*
 * Keeps per-level best results and the player's nick and ID in the BridgeScores preferences, and
 * runs the nick prompt that comes before a score can be submitted. resolveUserId either opens a
 * text prompt and returns at once, or makes sure an ID exists and submits through ScoreLogger. The
 * prompt's listener fills pendingNick and inputDone. confirmNick, called afterwards, turns that
 * answer into a stored nick and ID, so a later resolveUserId call finds the nick and submits.
 */
package com.cytaza.score;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.cytaza.level.LevelSettings;
import com.cytaza.support.ScoreLogger;

public final class ScoreStore {

    static boolean awaitingNick;
    static boolean inputDone;

    // Stores the level result only when it beats the saved score
    public static void saveLevelScore(int level, int score, int maxLoad, int breakages,
                                      LevelSettings settings, int usedParts1, int usedParts2,
                                      int usedParts3, int difficulty) {
        // Keys share a per-level prefix; for example, level 5 writes L5Score, L5maxLoad and so on.
        String levelKey = "L" + level;
        Preferences prefs = Gdx.app.getPreferences("BridgeScores");
        // The -1 default lets a first result of 0 be stored, since 0 > -1; a tie keeps the old
        // record.
        int existingScore = prefs.getInteger(levelKey + "Score", -1);

        if (score > existingScore) {
            // Part limits are taken from the level settings and stored next to the used counts.
            prefs.putInteger(levelKey + "Score", score);
            prefs.putInteger(levelKey + "maxLoad", maxLoad);
            prefs.putInteger(levelKey + "Breakages", breakages);
            prefs.putInteger(levelKey + "usedParts", usedParts1);
            prefs.putInteger(levelKey + "numParts", settings.girderLimit);
            prefs.putInteger(levelKey + "usedParts2", usedParts2);
            prefs.putInteger(levelKey + "numParts2", settings.ropeLimit);
            prefs.putInteger(levelKey + "usedParts3", usedParts3);
            prefs.putInteger(levelKey + "numParts3", settings.prefabLimit);
            prefs.putInteger(levelKey + "Difficulty", difficulty);
            prefs.flush();
        }
    }

    private static void saveNick(String nick, int userId) {
        Preferences prefs = Gdx.app.getPreferences("BridgeScores");
        prefs.putString("Nick", nick);
        prefs.putInteger("UserID", userId);
        prefs.flush();
    }

    // Returns "" while the nick prompt is open, null when registration fails
    public static String resolveUserId(int level, String userText, String message, String title) {
        awaitingNick = false;
        Preferences prefs = Gdx.app.getPreferences("BridgeScores");
        String nick = prefs.getString("Nick", null);
        // An empty stored nick is treated as missing and opens the prompt.
        if (nick != null && nick.length() == 0) nick = null;
        if (nick == null) {
            inputDone = false;
            awaitingNick = true;
            // getTextInput does not wait for the answer; the listener runs later and sets
            // inputDone either way, and a cancel leaves pendingNick null.
            Gdx.input.getTextInput(new Input.TextInputListener() {
                @Override
                public final void input(String name) {
                    pendingNick = name;
                    inputDone = true;
                }

                @Override
                public final void canceled() {
                    pendingNick = null;
                    inputDone = true;
                }
            }, title, message);
            return "";
        }
        int userId = Gdx.app.getPreferences("BridgeScores").getInteger("UserID", -1);
        if (userId < 0) {
            userId = ScoreLogger.registerPlayer(nick);
            // Nothing is saved on failure, so the next call tries to register again.
            if (userId < 0) {
                return null;
            }
            saveNick(nick, userId);
        }
        return ScoreLogger.submitScore(userId, level, userText);
    }

    static String pendingNick = null;

    public static String confirmNick(String nick) {
        if (awaitingNick && inputDone) {
            // A cancel or an answer under 2 characters keeps the nick argument; longer answers are
            // cut to 12 characters, so a 16-letter name keeps its first 12.
            if (pendingNick != null && pendingNick.length() >= 2) {
                nick = pendingNick.substring(0, Math.min(pendingNick.length(), 12));
            }
            awaitingNick = false;
            // The ID is saved unchecked; a negative one makes resolveUserId register again.
            saveNick(nick, ScoreLogger.registerPlayer(nick));
            return nick;
        }
        return null;
    }
}
