/*
 * Draws a fixed rectangle of a bitmap at any position at 1:1 scale, using the paint given at
 * construction.
 */
package com.cytaza.bridgearchitect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

final class ImageSprite {
    
    /**
     * The right and bottom arguments are edges of the source rectangle, not sizes: x=10, right=40
     * selects columns 10 to 40.
     */
    public ImageSprite(Bitmap bmap, float x, float y, float right, float bottom, Paint paint) {
              
        bitmap = bmap;
        source = new Rect((int)x, (int)y, (int)right, (int)bottom);
        
        this.paint = paint;
        
        target = new Rect();
    }
    
    /**
     * The one target Rect is overwritten on every call, so draws are unscaled: a 30x20 source
     * drawn at (5,8) fills columns 5 to 35 and rows 8 to 28.
     */
    final void draw(Canvas canvas, float x, float y) {
    	
    	target.top = (int)y;
    	target.left = (int)x;
    	target.right = (int)x + source.right - source.left;
    	target.bottom = (int)y + source.bottom - source.top;
    	
    	canvas.drawBitmap(bitmap, source, target, paint);
    }
    
    Rect source;
    Bitmap bitmap;
    Paint paint;
    Rect target;
}
