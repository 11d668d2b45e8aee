/*
 * Loads polygon outlines and anchor points from binary level assets and runs geometry queries on
 * them. Polygons are raw ArrayLists of Vector2 vertices, the shape that isInsidePolygon and
 * findNearestAnchorY read. Legacy anchor files store plain points whose y is flipped against a
 * height of 480, the same bound isInsidePolygon uses for the screen. Load errors are only logged,
 * so callers keep whatever was read before the failure.
 */
package com.cytaza.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LevelGeometry {
    static int loadCount = 0;
    static float zoomScale = 1.0f;

    /**
     * Included levels sit in the 1024 subfolder. No extension is added, so level 3 gives
     * data/levels/liv3.
     */
    public static String levelPath(int levelNum, boolean included) {
        if (included) {
            return "data/levels/1024/liv"+levelNum;
        }
        return "data/levels/liv"+levelNum;
    }

    /**
     * The file starts with an int polygon count. Each polygon is an int point count followed by that
     * many x,y float pairs. With a null list the whole file is still read and then discarded. On
     * any read error only a log line is written, and polygons already added stay in the list.
     */
    static void loadLevelAnchors(int idx, ArrayList polygons) {
        int numPolygons;
        String str = "liv"+idx+".bin";
        DataInputStream dins = null;
        try {
            FileHandle fh = Gdx.files.internal("data/anchors/" + str);
            dins = new DataInputStream(fh.read());
            numPolygons = dins.readInt();
            for (int q = 0; q < numPolygons; q++) {
                int numPoints = dins.readInt();
                ArrayList polygon = new ArrayList();
                for(int i=0;i<numPoints;i++) {
                    float fx = dins.readFloat();
                    float fy = dins.readFloat();
                    polygon.add(new Vector2(fx,fy));
                }
                if (polygons != null) {
                    polygons.add(polygon);
                }
            }
            dins.close();
        } catch(Exception e) {
            StreamUtils.closeQuietly(dins);
            Gdx.app.log("Error", "AssetManager levels/"+str);
        }
    }

    /**
     * The file holds an int count, then that many x,y float pairs. Each y is stored as 480 minus
     * the file value, so 100 becomes 380. On a read error, points already added stay in anchors.
     */
    static void loadLegacyAnchors(List anchors, int idx) {
        String str = "anchor"+idx+".bin";
        DataInputStream dins = null;
        try {
            FileHandle fh = Gdx.files.internal("data/anchors/" + str);
            dins = new DataInputStream(fh.read());
            int arrCount = dins.readInt();
            for (int i = 0; i < arrCount; i++) {
                float fx = dins.readFloat();
                float fy = dins.readFloat();
                anchors.add(new Vector2(fx, 480.0f - fy));
            }
            dins.close();
        } catch (Exception e) {
            StreamUtils.closeQuietly(dins);
            Gdx.app.log("Error", "AssetManager levels/"+str);
        }
    }

    /**
     * Rounding can push cos just past -1 or 1, where acos would give NaN, so the result is clamped
     * there. A zero-length vector makes cos NaN, which fails both checks and is returned as NaN.
     */
    public static float angleBetween(final Vector2 first, final Vector2 second) {
        final double cos = (first.x * second.x + first.y * second.y) / (Math.sqrt(first.x * first.x + first.y * first.y) * Math.sqrt(second.x * second.x + second.y * second.y));
        if (cos <= -1.0) {
            return MathUtils.PI;
        }
        if (cos >= 1.0) {
            return 0.0f;
        }
        return (float)Math.acos(cos);
    }

    // Ray casting test against every polygon; points above or below the screen also count as inside
    static boolean isInsidePolygon(final ArrayList polygons, final float x, final float y) {
        for (int i = 0; i < polygons.size(); ++i) {
            final ArrayList polygon = (ArrayList)polygons.get(i);
            final int size = polygon.size();
            boolean inside = false;
            int index = 0;
            // j starts at the last vertex so the closing edge is tested first. After that it
            // trails index by one.
            int j = size - 1;
            while (index < size) {
                final Vector2 vertex = (Vector2)polygon.get(index);
                final Vector2 previous = (Vector2)polygon.get(j);
                // The half-open y test counts a shared vertex once. It also guarantees that the
                // two y values differ, so the division is never reached for a horizontal edge.
                if (((vertex.y <= y && y < previous.y) || (previous.y <= y && y < vertex.y)) && x < vertex.x + (previous.x - vertex.x) * (y - vertex.y) / (previous.y - vertex.y)) {
                    inside = !inside;
                }
                j = index++;
            }
            if (inside) {
                return true;
            }
        }
        return y > 480.0f || y < 0.0f;
    }
    
    static double normalizeAngle(final double x, final double y) {
        // atan2(0, -1) is PI. So (0, 1) gives PI/2 - PI = -PI/2, and (1, 0) gives -PI, which the
        // loops keep because they move only values outside -PI..PI.
        final double angle = Math.atan2(0.0, -1.0);
        double n;
        for (n = Math.atan2(y, x) - angle; n > Math.PI; n -= 2 * Math.PI) {}
        while (n < -Math.PI) {
            n += 2 * Math.PI;
        }
        return n;
    }

    private static float distance(final float x1, final float y1, final float x2, final float y2) {
        final Vector2 delta = new Vector2();
        delta.x = x2 - x1;
        delta.y = y2 - y1;
        return (float)Math.sqrt(delta.x * delta.x + delta.y * delta.y);
    }

    static float distanceToSegment(final float px, final float py, final float x1, final float y1, final float x2, final float y2) {
        final float length = distance(x2, y2, x1, y1);
        // t places the point's projection along the segment, 0 at the first end and 1 at the
        // second. Outside that range 10000 is returned instead of an endpoint distance. Point
        // (5,3) against (0,0)-(10,0): t = 50/100 = 0.5, foot (5,0), result 3.
        final float t = ((px - x1) * (x2 - x1) + (py - y1) * (y2 - y1)) / (length * length);
        if (t < 0.0f || t > 1.0f) {
            return 10000.0f;
        }
        return distance(px, py, (x2 - x1) * t + x1, t * (y2 - y1) + y1);
    }

    public static Vector2 findNearestAnchorY(final ArrayList polygons, final List anchors) {
        // max is the highest vertex y with x below 5. It stays 0 when no such vertex lies above 0.
        float max = 0.0f;
        for (int i = 0; i < polygons.size(); ++i) {
            final ArrayList polygon = (ArrayList)polygons.get(i);
            for (int j = 0; j < polygon.size(); ++j) {
                final Vector2 point = (Vector2)polygon.get(j);
                if (point.x < 5.0f && point.y > max) {
                    max = point.y;
                }
            }
        }
        // The strict < keeps the first of equally close anchors. Anchors 10000 or more away are
        // never chosen, and an empty list returns null.
        float bestDiff = 10000.0f;
        Vector2 nearest = null;
        final Iterator<Vector2> iterator = (Iterator<Vector2>)anchors.iterator();
        while (iterator.hasNext()) {
            final Vector2 anchor = iterator.next();
            final float diff = Math.abs(anchor.y - max);
            if (diff < bestDiff) {
                nearest = anchor;
                bestDiff = diff;
            }
        }
        return nearest;
    }
}
