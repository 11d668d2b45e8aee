package com.cytaza.support;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * The client of the online score server: plain HTTP with URL-encoded parameters and plain-text
 * answers. POST /register nick gives the new id, POST /submit user, level, score gives the rank,
 * GET /scores?level gives the level's list. Any failure gives null, or -1 for an id.
 */
public final class ScoreLogger {
    /** The score server's address; the default is this machine. */
    public static String serverUrl = System.getProperty("scorelogger.url", "http://localhost:8080");

    /**
     * Used for both the connect and each read, so a silent server fails after about 5 s at either
     * stage.
     */
    private static final int TIMEOUT_MS = 5000;

    public static int registerPlayer(String nick) {
        try {
            // trim drops a trailing newline. A non-200 answer (null) or a non-number throws and
            // becomes -1.
            return Integer.parseInt(request("POST", "/register", "nick=" + URLEncoder.encode(nick, "UTF-8")).trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public static String submitScore(int userId, int level, String score) {
        try {
            // userId and level are ints and need no encoding.
            return request("POST", "/submit", "user=" + userId + "&level=" + level + "&score=" + URLEncoder.encode(score, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    public static String fetchLevelScores(int level) {
        try {
            return request("GET", "/scores?level=" + level, null);
        } catch (Exception e) {
            return null;
        }
    }

    private static String request(String method, String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method);
            if (form != null) {
                // Must be set before getOutputStream. GET requests pass no form and send no body.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // Non-200 answers give null; the finally block still disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // "\\A" makes the whole body one token. An empty body gives "".
            Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
            return in.hasNext() ? in.next() : "";
        } finally {
            conn.disconnect();
        }
    }
}
