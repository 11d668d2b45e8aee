package com.cytaza.level;

import com.badlogic.gdx.graphics.g2d.Sprite;

/**
 * One drawn piece of the editor's bridge: a girder, cable or deck piece, or a joint marker.
 */
final class BridgeSegment {

	float x;
	float y;
	float width;
	float height;
	/**
	 * The constructor leaves this at 0; callers set it separately.
	 */
	float rotation;
	Sprite sprite;

	BridgeSegment(float x, float y, float width, float height, Sprite sprite) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.sprite = sprite;
	}
}
