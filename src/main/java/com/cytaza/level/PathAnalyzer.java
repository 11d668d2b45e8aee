/*
 * Chooses how many pieces to split a cubic Bezier path into: 4 if the control points run in nearly
 * one direction toward p3, otherwise a count derived from the control polygon length.
 */
package com.cytaza.level;

import com.badlogic.gdx.math.Vector2;

public final class PathAnalyzer {

	private static float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
	}

	// Nearly straight paths get 4 subdivisions, others one per 10 units of control polygon length
	static int countSubdivisions(float p0x, float p0y, float p1x, float p1y,
			float p2x, float p2y, float p3x, float p3y) {
		boolean collinear = false;
		Vector2 dirTotal = new Vector2(p3x - p0x, p3y - p0y);
		dirTotal.nor();
		Vector2 dirPartial = new Vector2(p3x - p1x, p3y - p1y);
		dirPartial.nor();
		// Directions are unit vectors compared per component within 0.1; p2 is checked only after
		// p1 passes.
		if (!(Math.abs(dirTotal.x - dirPartial.x) > 0.1f) && !(Math.abs(dirTotal.y - dirPartial.y) > 0.1f)) {
			Vector2 dirSecond = new Vector2(p3x - p2x, p3y - p2y);
			// A p2 within 0.1 of p3 has no usable direction, so the path counts as straight.
			if (dirSecond.len() >= 0.1f) {
				dirSecond.nor();
				if (Math.abs(dirTotal.x - dirSecond.x) > 0.1f || Math.abs(dirTotal.y - dirSecond.y) > 0.1f) {
					collinear = false;
				} else {
					collinear = true;
				}
			} else {
				collinear = true;
			}
		}
		if (collinear) {
			return 4;
		}
		float totalDistance = distance(p0x, p0y, p1x, p1y) + distance(p1x, p1y, p2x, p2y) + distance(p2x, p2y, p3x, p3y);
		// The cast applies before the division: 57.9 becomes 57/10 = 5, and 15 gives 1, which is
		// raised to 2.
		int segments = (int) totalDistance / 10;
		if (segments < 2) {
			segments = 2;
		}
		return segments;
	}
}
