/*
 * Applies a color filter to an ImageButton's image through setColorFilter.
 */
package com.cytaza.bridgearchitect;

import android.widget.ImageButton;

public class ImageButtons {

	public static void setTint(ImageButton b, int tint) {
		b.setColorFilter(tint);
	}
	
}
