/*
 * Samples cubic Bezier curves in 2D and picks a segment count from their length.
 * approximateSegments walks t = 0.1 to 0.9 through evaluateBezier, summing chord lengths into a
 * caller-supplied array. evaluateBezier writes into a passed Vector2, so sampling reuses one
 * point.
 */
package com.cytaza.level;

import com.badlogic.gdx.math.Vector2;

final class BezierUtil {

	// Point on a cubic Bezier curve at parameter t
	static void evaluateBezier(Vector2 outPoint, float p0x, float p0y, float p1x, float p1y,
			float p2x, float p2y, float p3x, float p3y, float t) {
		float t2 = t * t;
		float t3 = t2 * t;
		// Power-basis coefficients are c1 = 3(p1-p0), c2 = 3(p2-p1)-c1 and c3 = p3-p0-c1-c2, so t
		// = 0 gives p0 and t = 1 gives p3.
		float dx1 = 3.0f * (p1x - p0x);
		float dx2 = 3.0f * (p2x - p1x) - dx1;
		float dx3 = p3x - p0x - dx1 - dx2;
		outPoint.x = dx1 * t + (dx2 * t2 + dx3 * t3) + p0x;
		float dy1 = 3.0f * (p1y - p0y);
		float dy2 = 3.0f * (p2y - p1y) - dy1;
		float dy3 = p3y - p0y - dy1 - dy2;
		outPoint.y = dy3 * t3 + dy2 * t2 + dy1 * t + p0y;
	}

	// Fills cumulative lengths at t = 0.0 .. 0.9 and derives a segment count from them
	static int approximateSegments(float[] outSegments, float p0x, float p0y, float p1x, float p1y,
			float p2x, float p2y, float p3x, float p3y) {
		Vector2 prevPoint = new Vector2(p0x, p0y);
		Vector2 currentPoint = new Vector2();
		float totalLength = 0;
		// outSegments needs at least 10 slots; slot i holds the length up to t = i/10.
		outSegments[0] = 0;
		for (int i = 1; i < 10; ++i) {
			float t = i / 10.0f;
			evaluateBezier(currentPoint, p0x, p0y, p1x, p1y, p2x, p2y, p3x, p3y, t);
			float segLen = (float) Math.sqrt(((prevPoint.x - currentPoint.x) * (prevPoint.x - currentPoint.x))
					+ ((prevPoint.y - currentPoint.y) * (prevPoint.y - currentPoint.y)));
			totalLength += segLen;
			outSegments[i] = totalLength;
			prevPoint.set(currentPoint.x, currentPoint.y);
		}
		// The length is read at t = 0.9, so the last tenth is left out: 20 gives 20/4+1 = 6, while
		// 6 gives 2 and is raised to 3.
		int segCount = (int) (outSegments[9] / 4) + 1;
		if (segCount < 3) {
			segCount = 3;
		}
		return segCount;
	}
}
