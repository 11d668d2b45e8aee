package com.cytaza.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Level ground data as BridgeEditor.create loads it, and the rules its placement checks rest on. */
@RunWith(RobolectricTestRunner.class)
public class LevelGeometryTest {
    private static ArrayList points(float... xy) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < xy.length; i += 2) {
            list.add(new Vector2(xy[i], xy[i + 1]));
        }
        return list;
    }

    @Test
    public void everyLevelLoadsBanksAnchorsAndRoadHeight() {
        Gdx.files = new AndroidFiles(RuntimeEnvironment.getApplication().getAssets());
        for (int level = 1; level <= 31; level++) {
            if (level == 25) {
                continue;
            }
            String at = "level " + level;
            List anchors = new ArrayList();
            LevelGeometry.loadLegacyAnchors(anchors, level);
            ArrayList ground = new ArrayList();
            LevelGeometry.loadLevelAnchors(level, ground);
            Vector2 road = LevelGeometry.findNearestAnchorY(ground, anchors);
            assertEquals(at, 2, ground.size());
            // create() fixes these heights; the data agrees with them
            if (level == 7 || level == 8) {
                assertEquals(at, 200f, road.y, 0f);
            }
            if (level == 19) {
                assertEquals(at, 120f, road.y, 0f);
            }
            // LevelBuilder's left road ends at x 0 on the spawn height: the bank's top is there
            float spawn = level == 7 ? 254f : level == 31 ? 205f : road.y;
            assertTrue(at, LevelGeometry.isInsidePolygon(ground, 2f, spawn - 1f));
            assertFalse(at, LevelGeometry.isInsidePolygon(ground, 2f, spawn + 1f));
            // the road anchor is the near bank's edge, the far edge is an anchor at the same height,
            // and the gap between costs at most four girders per 120-wide truss panel
            float far = road.x;
            for (Object o : anchors) {
                Vector2 a = (Vector2) o;
                far = a.y == road.y ? Math.max(far, a.x) : far;
            }
            assertTrue(at, LevelGeometry.isInsidePolygon(ground, road.x - 1f, road.y - 1f));
            assertFalse(at, LevelGeometry.isInsidePolygon(ground, road.x + 1f, road.y - 1f));
            assertFalse(at, LevelGeometry.isInsidePolygon(ground, far - 1f, road.y - 1f));
            assertTrue(at, LevelGeometry.isInsidePolygon(ground, far + 1f, road.y - 1f));
            int girders = VehicleType.layouts[(level == 7 ? 25 : level) - 1].girderLimit;
            assertTrue(at, far - road.x >= 240f && far - road.x <= girders * 30f);
        }
    }

    @Test
    public void groundAndAngleRules() {
        ArrayList ground = new ArrayList();
        ground.add(points(0, 0, 100, 0, 100, 100, 0, 100));
        assertTrue(LevelGeometry.isInsidePolygon(ground, 50, 50));
        assertFalse(LevelGeometry.isInsidePolygon(ground, 150, 50));
        // the top edge is outside; off the 480-high screen counts as ground
        assertFalse(LevelGeometry.isInsidePolygon(ground, 50, 100));
        assertTrue(LevelGeometry.isInsidePolygon(ground, 150, 481));
        assertTrue(LevelGeometry.isInsidePolygon(ground, 150, -1));
        // perpendicular distance within the segment, 10000 past its ends
        assertEquals(5f, LevelGeometry.distanceToSegment(50, 5, 0, 0, 100, 0), 1e-4f);
        assertEquals(10000f, LevelGeometry.distanceToSegment(-1, 5, 0, 0, 100, 0), 0f);
        assertEquals(Math.PI / 2, LevelGeometry.angleBetween(new Vector2(0, 3), new Vector2(1, 0)), 1e-6);
        assertEquals(3.1415927f, LevelGeometry.angleBetween(new Vector2(-2, 0), new Vector2(1, 0)), 0f);
        assertEquals(0.0, LevelGeometry.normalizeAngle(-1, 0), 1e-9);
        assertEquals(Math.PI / 2, LevelGeometry.normalizeAngle(0, -1), 1e-9);
        // road height: the anchor nearest the highest vertex left of x 5; no anchor gives null
        ArrayList banks = new ArrayList();
        banks.add(points(0, 200, 3, 250, 10, 300));
        List anchors = points(0, 200, 40, 240);
        assertEquals(240f, LevelGeometry.findNearestAnchorY(banks, anchors).y, 0f);
        assertNull(LevelGeometry.findNearestAnchorY(banks, new ArrayList()));
        assertEquals("data/levels/1024/liv7", LevelGeometry.levelPath(7, true));
    }

    @Test
    public void penStrokeRules() {
        // a corner beyond the tolerance stays, a wiggle within it goes
        ArrayList keep = new ArrayList();
        PolylineSimplifier.simplify(points(0, 0, 40, 5, 80, 0, 80, 80), 0, 3, 18, keep);
        assertEquals(Arrays.asList(2), keep);
        // duplicates and points on a straight or vertical run go, however many in a row
        ArrayList path = points(0, 0, 0, 0, 0, 0, 40, 0, 80, 0, 120, 0, 120, 40, 120, 80);
        PointListUtils.removeRedundantPoints(path);
        assertEquals(points(0, 0, 120, 0, 120, 80), path);
        // a stroke back through its start loses the middle point, not the start
        path = points(120, 120, 240, 120, 240, 240, 120, 120, 80, 80);
        PointListUtils.removeRedundantPoints(path);
        assertEquals(points(120, 120, 240, 120, 240, 240, 80, 80), path);
        assertEquals(40f, PointListUtils.snapToGrid(31), 0f);
        assertEquals(20f, PointListUtils.snapToGrid(29), 0f);
        assertTrue(PointListUtils.isOnGridLine(60, 0));
        assertFalse(PointListUtils.isOnGridLine(40, 80));
    }

    @Test
    public void editorMeshesTakeTheirVertexAttributes() {
        BridgeEditor.savedLevel = 2;
        BridgeEditor.groundAnchors = new ArrayList();
        BridgeEditor.groundAnchors.add(points(0, 0, 100, 0, 100, 100));
        BridgeEditor.spawnPoint = new Vector2(0, 100);
        // with the attributes accepted, only the absent natives may stop a mesh
        try {
            new BridgeStats(2, false);
        } catch (UnsatisfiedLinkError natives) {
        }
        try {
            new BridgeHudRenderer(null, null, null, null, null, null, null, null);
        } catch (UnsatisfiedLinkError natives) {
        }
    }
}
