/*
 * Holds a bitmap, its on-screen hit rectangle placed at the given position at the bitmap's own
 * size, and a multiply color filter for tinting.
 */
package com.cytaza.bridgearchitect;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

final class TouchableImage
{
	Rect sourceBounds;
	Rect hitBounds;
	Bitmap bitmap;
	PorterDuffColorFilter tintFilter;
	boolean highlighted;
	
	TouchableImage (Bitmap bmap, float x, float y) {
		
		bitmap = bmap;
		
		tintFilter = new PorterDuffColorFilter(0xFFAACCFF, PorterDuff.Mode.MULTIPLY);
		
		sourceBounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		hitBounds = new Rect((int)x, (int)y, (int)x + bitmap.getWidth(), (int)y + bitmap.getHeight());
	}
		
	/**
	 * Rect.contains includes the left and top edges but excludes the right and bottom ones.
	 */
	public final boolean contains(int x, int y) {
		return hitBounds.contains(x, y);
	}
}
