/*
 * A debris particle that starts near a level-specific origin with a random offset, velocity,
 * rotation and scale; its fields are package-visible for the code that moves and draws it.
 */
package com.cytaza.level;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

final class Debris {

	float x;
	float y;
	final int lifetime;
	Vector2 position;
	Vector2 velocity;
	TextureRegion region;
	float rotation;
	float scale;

	/**
	 * Levels without a listed origin use 1420,160.
	 */
	Debris(int level, TextureRegion frame) {
		this.lifetime = 25;
		float originX = 1420.0f;
		float originY = 160.0f;
		if (level == 3) {
			originX = 155.0f;
			originY = 386.0f;
		}
		if (level == 11) {
			originX = 654.0f;
			originY = 117.0f;
		}
		if (level == 21) {
			originX = 1025.0f;
			originY = 160.0f;
		}
		if (level == 23) {
			originX = 314.0f;
			originY = 46.0f;
		}
		this.x = originX;
		this.y = originY;
		// The start x gets jitter in [-12, 13) and y sits 6 below the origin, while x and y keep
		// the unjittered origin.
		float ox = originX + (float) Math.random() * 25.0f - 12.0f;
		float oy = originY - 6.0f;
		this.position = new Vector2(ox, oy);
		// vx falls in [1.6, 1.85) and vy in [0.3, 0.55); the scale below lands in [0.5, 1.2).
		float vx = (float) ((Math.random() / 4.0) + 1.6);
		float vy = (float) ((Math.random() / 4.0) + 0.3);
		this.velocity = new Vector2(vx, vy);
		this.region = frame;
		this.rotation = (float) Math.random();
		this.scale = ((float) Math.random()) * 0.7f + 0.5f;
	}
}
