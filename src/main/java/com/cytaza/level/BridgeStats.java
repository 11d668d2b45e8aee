package com.cytaza.level;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ShortArray;
import com.cytaza.support.GameSettings;

import java.util.ArrayList;

/**
 * The editor's picture of the level's ground, in world coordinates and the bridge colour: a
 * translucent filled mesh for each ground polygon, and the two roads LevelBuilder lays at the
 * spawn height. It reads BridgeEditor's groundAnchors, spawnPoint and bridgeWidth, so it is built
 * after they are loaded.
 */
final class BridgeStats {

	ArrayList meshes = new ArrayList();
	/**
	 * One entry per mesh, added in the same order with the polygon's index, so the two lists stay
	 * aligned.
	 */
	ArrayList axles = new ArrayList();
	Mesh leftMesh;
	Mesh rightMesh;
	// No level needs a label; the editor draws whatever [Vector2, String] entries are here.
	ArrayList labels = new ArrayList();

	BridgeStats(int level, boolean lowRes) {
		// Dividing by 256 maps 0xFF to 255/256, just under 1.
		float red = (GameSettings.drawColor >> 16 & 0xff) / 256.0F;
		float green = (GameSettings.drawColor >> 8 & 0xff) / 256.0F;
		float blue = (GameSettings.drawColor & 0xff) / 256.0F;
		// The ground is filled at 0.3 alpha; the roads below are opaque.
		float fillColor = Color.toFloatBits(red, green, blue, 0.3F);
		float roadColor = Color.toFloatBits(red, green, blue, 1.0F);
		EarClippingTriangulator triangulator = new EarClippingTriangulator();
		// With no ground polygons there are no meshes, but the roads are still built.
		for (int idx = 0; idx < BridgeEditor.groundAnchors.size(); idx++) {
			ArrayList polygon = (ArrayList) BridgeEditor.groundAnchors.get(idx);
			float[] points = new float[polygon.size() * 2];
			// Three floats per vertex, x, y and the packed colour, matching the two attributes.
			float[] vertices = new float[polygon.size() * 3];
			for (int n = 0; n < polygon.size(); n++) {
				Vector2 point = (Vector2) polygon.get(n);
				points[n * 2] = point.x;
				points[n * 2 + 1] = point.y;
				vertices[n * 3] = point.x;
				vertices[n * 3 + 1] = point.y;
				vertices[n * 3 + 2] = fillColor;
			}
			ShortArray triangles = triangulator.computeTriangles(points);
			// The index count is triangles.size, three per triangle: a 5-point polygon gives 3
			// triangles and 9 indices.
			Mesh mesh = new Mesh(true, polygon.size(), triangles.size, new VertexAttribute(Usage.Position, 2, "a_position"),
					new VertexAttribute(Usage.ColorPacked, 4, "a_color"));
			mesh.setVertices(vertices);
			mesh.setIndices(triangles.toArray());
			meshes.add(mesh);
			// The sensor bit makes the editor draw this mesh as GL_TRIANGLES.
			axles.add(new Axle(0.0F, 0x800000, idx));
		}
		// The roads are LevelBuilder's 2 px high boxes: the left one 1200 wide, ending at x 0 and
		// centred 1 px above the spawn line; the right one starting at bridgeWidth, on the line.
		float spawnY = BridgeEditor.spawnPoint.y;
		float endX = BridgeEditor.bridgeWidth;
		leftMesh = createRoad(-1200.0F, spawnY, 0.0F, spawnY + 2.0F, roadColor);
		rightMesh = createRoad(endX, spawnY - 1.0F, endX + 1200.0F, spawnY + 1.0F, roadColor);
	}

	private static Mesh createRoad(float x1, float y1, float x2, float y2, float color) {
		Mesh mesh = new Mesh(true, 4, 6, new VertexAttribute(Usage.Position, 2, "a_position"),
				new VertexAttribute(Usage.ColorPacked, 4, "a_color"));
		// Corners are 0 (x1,y1), 1 (x1,y2), 2 (x2,y1) and 3 (x2,y2). Indices 0-1-2 and 2-1-3 cover
		// the rectangle.
		mesh.setVertices(new float[] { x1, y1, color, x1, y2, color, x2, y1, color, x2, y2, color });
		mesh.setIndices(new short[] { 0, 1, 2, 2, 1, 3 });
		return mesh;
	}
}
