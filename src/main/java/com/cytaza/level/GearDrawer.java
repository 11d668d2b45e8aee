/*
 * Draws a four-armed gear figure with fixed-function GL matrix calls and thick lines built as
 * quads. drawGear moves to the centre, scales by half the size and rotates by the rotation field
 * plus a per-call offset. It then draws each arm under its own 90-degree turn, and every push is
 * popped, so the GL matrix is left as it was. drawLine emits one four-vertex fan per line.
 */
package com.cytaza.level;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer10;

final class GearDrawer {

	float rotation;

	float rotationSpeed;

	final Color lineColor;

	final Color darkColor;

	GearDrawer() {
		this.rotationSpeed = 1.0f;
		this.rotation = 0.0f;
		this.lineColor = new Color(0.08f, 0.03f, 0.0f, 1.0f);
		this.darkColor = new Color(0.18f, 0.13f, 0.05f, 1.0f);
	}

	final void drawGear(ImmediateModeRenderer10 renderer, GL10 gl, float centerX, float centerY,
			float size, float rotationOffset) {
		// Every line is drawn with lineColor; darkColor is never drawn here.
		gl.glPushMatrix();
		gl.glTranslatef(centerX, centerY, 0.0f);
		// An arm reaches 240 local units from the centre (a 20 offset plus 220 length), so size 2
		// draws it 240 units long; z scale 0 flattens everything.
		gl.glScalef(size * 0.5f, size * 0.5f, 0.0f);
		gl.glPushMatrix();
		gl.glRotatef(this.rotation + rotationOffset, 0, 0, 1);
		// Four arms, each a ladder of rungs between two rails
		for (int i = 0; i < 4; i++) {
			gl.glPushMatrix();
			gl.glRotatef(i * 90, 0, 0, 1);
			gl.glTranslatef(-10.0f, 20.0f, 0.0f);
			// j runs from 0 to 15 inclusive, giving 16 rungs spaced 220/15 ≈ 14.67 units apart.
			for (int j = 0; j <= 15; j++) {
				drawLine(renderer, 10.0f, ((j * 220.0f) / 15.0f), 40.0f,
						((j * 220.0f) / 15.0f), 3.0f, this.lineColor);
			}
			drawLine(renderer, 0.0f, 0.0f, 0.0f, 220.0f, 10.0f, this.lineColor);
			for (int j = 0; j <= 3; j++) {
				// Four thin rails at x = 10, 20, 30 and 40 span the rung ends.
				drawLine(renderer, 10.0f + (0.0f + (j * 30.0f) / 3), 0.0f, 10.0f + (0.0f + (j * 30.0f) / 3),
						220.0f, 3.0f, this.lineColor);
			}
			gl.glPopMatrix();
		}
		gl.glPopMatrix();
		gl.glPopMatrix();
	}

	// Draws a quad of the given width along the normal of the segment
	private static void drawLine(ImmediateModeRenderer10 renderer, float x0, float y0, float x1, float y1, float width,
			Color color) {
		float dx = x1 - x0;
		float dy = y1 - y0;
		float len = (float) Math.sqrt(dx * dx + dy * dy);
		// The offset (dy, -dx)/len times width pushes a rightward segment's quad downward and an
		// upward segment's quad to the right; a zero-length segment gives len 0 and a NaN offset.
		float nx1 = (dy / len) * width;
		float ny1 = (-dx / len) * width;
		renderer.begin(GL10.GL_TRIANGLE_FAN);
		renderer.color(color.r, color.g, color.b, color.a);
		renderer.vertex(x0, y0, 0);
		renderer.color(color.r, color.g, color.b, color.a);
		renderer.vertex(x1, y1, 0);
		renderer.color(color.r, color.g, color.b, color.a);
		renderer.vertex(x1 + nx1, y1 + ny1, 0);
		renderer.color(color.r, color.g, color.b, color.a);
		renderer.vertex(x0 + nx1, y0 + ny1, 0);
		renderer.end();
	}
}
