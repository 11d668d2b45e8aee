/*
 * Draws an animated icon with OpenGL ES 1.0 immediate-mode calls. update moves a swinging angle
 * and a growing phase, and draw builds the picture from translated, rotated and scaled rectangles
 * and outline polygons in one of two colours. All geometry sits inside a matrix pushed at the
 * start of draw and popped at its end, so the caller's transform is left as it was. Blending is
 * switched on only for the stretch of drawing whose pieces fade to transparent.
 */
package com.cytaza.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer10;

final class VehicleIcon
{
	/**
	 * Either +1 or -1; it sets which way angle moves on each update.
	 */
	float direction = 1;
	float angle = -8.99f;
	float phase = 0;
	final Color primaryColor = new Color(0.08f, 0.03f, 0.0f, 1.0f);
	final Color secondaryColor = new Color(0.18f, 0.13f, 0.05f, 1.0f);

    static final float frontOutline[] = {
        11.5f, 	-92.5f,
        17.5f, 	-87.5f,
        29.5f, 	-63.5f,
        30.5f, 	-54.5f,
        1.5f, 	87.5f,
        -1.5f, 	92.5f,
        -12.5f, 92.5f,
        -21.5f, 70.5f,
        -29.5f, 36.5f,
        -30.5f, -22.5f,
        -20.5f, -70.5f,
        -11.5f, -91.5f,
        -6.5f, 	-91.5f,
    };
    
    static final float rearOutline[] = {
        8,      1,
        37,    -97.5f,
        41,    -93.5f,
        35,    -42.5f,
        32,    -35.5f,
        20,    -29.5f,
        22,    -23.5f,
        31,    -21.5f,
        30,    -13.5f,
        39,     -4.5f,
        40,      8.5f,
        32,     17.5f,
        25,     17.5f,
        24,     24.5f,
        14,     24.5f,
        10,     27.5f,
        20,     38.5f,
        21,     43.5f,
        12,     95.5f,
        1,     98.5f,
       -9,     96.5f,
       -17,     89.5f,
       -32,     60.5f,
       -39,     32.5f,
       -32,     29.5f,
       -28,     20.5f,
       -41,     14.5f,
       -41,    -10.5f,
       -34,    -31.5f,
       -22,    -30.5f,
       -20,    -33.5f,
       -19,    -37.5f,
       -26,    -50.5f,
       -18,    -64.5f,
        1,    -85.5f,
        19,   -97.5f,
        37,   -97.5f,
    };
    
    static final float bodyOutline[] = {
        -32.5f, -43.5f,
        55.5f,   26.5f,
        71.5f,   30.5f,
        73.5f,   33.5f,
        71.5f,   44.5f,
        66.5f,   49.5f,
        44.5f,   48.5f,
       -44.5f,   7.5f,
       -66.5f,  -5.5f,
       -73.5f,  -14.5f,
       -72.5f,  -32.5f,
       -60.5f,  -44.5f,
       -48.5f,  -48.5f,
    };

    final void update( float delta )
	{
	    // angle moves 0.1 per unit of delta and flips direction once it passes 11 or -9, so it can
	    // overshoot by one step; from 10.95 with direction 1 it reaches 11.05 and turns back.
	    angle += 0.1 * delta * direction;
	
	    if ( angle > 11 ) direction = -1;
	    if ( angle < -9 ) direction = 1;
	
	    // phase only grows, by 0.9 per unit of delta, and is used as degrees of rotation, so it is
	    // never wrapped.
	    phase += 1.8 * delta / 2;
	}

	final void draw( ImmediateModeRenderer10 renderer, GL10 gl, float x, float y, float scale, int color )
	{
		Color c;
		// Only 1 selects the primary colour; any other value gets the secondary one.
		if( color == 1 )
			c = primaryColor;
		else
			c = secondaryColor;
		
		gl.glPushMatrix();
		{
			gl.glTranslatef( x, y, 0 );
			// A z scale of 0 flattens depth; every coordinate below is in half-scale units around
			// (x, y).
			gl.glScalef( scale*0.5f, scale*0.5f, 0 );
		    
		    // Both calls pivot at (100, 80) with angle+90 and a radius shift of 10: type 0 draws a
		    // rectangle of half size 10 by 120, type 1 the front outline and its block.
		    drawSection(gl, renderer, angle+90, 10, 120, 30+70, 30+50, 10, 0, c);
		    drawSection(gl, renderer, angle+90, 10, 120, 30+70, 30+50, 10, 1, c);
		    
		    drawSection(gl, renderer, 14, 3.5f, 100, 90+30, 50-50, 0, 0, c);
		    drawSection(gl, renderer, -14, 3.5f, 100, 50+30, 50-50, 0, 0, c);
		
		    // This section turns with phase around (220, -40) and draws the rear outline.
		    drawSection(gl, renderer, phase, 6, 30, 220, -40, 0, 2, c);
		    drawSection(gl, renderer, 0, 150, 4, 180, -100, 0, 0, c);
		
		    drawSection(gl, renderer, 0, 40, 20, 200, -80, 0, 0, c);
		    drawSection(gl, renderer, 0, 30, 10, 200, -60, 0, 0, c);
		
		    drawPolygon(gl, renderer, bodyOutline, 0.65f, 0, 260, -70, c);
		    
		    // The faded pieces have end vertices with alpha 0, which only show as a fade while
		    // blending is on.
		    gl.glEnable(GL10.GL_BLEND);
		    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		    
		    drawSection(gl, renderer, 0, 1, 100, -37, 50-50, 0, 3, c);
		    // This square's y follows angle: at angle 0 it sits at -5, and each degree lowers it 5
		    // units.
		    drawSection(gl, renderer, 0, 4, 4, -37, 50-50-angle * 5-5, 0, 0, c);
		    
		    gl.glPushMatrix();
		    gl.glTranslatef( 100, 0, 0 );
		    drawRect(gl, renderer, 1, 100, -10, 0, c, true);
		    drawRect(gl, renderer, 1, 100, 10, 0, c, true);
		
		    // Twenty bars of half size 10 by 1, stepped 10 apart from y=-100 to y=90, inside the
		    // translate of 100 in x.
		    for( int j = 0; j < 20; j++ )
		    {
		        drawRectAt(gl, renderer, 10, 1, j * 10 -100, c);
		    }
		    gl.glPopMatrix();
		    
		    Gdx.gl.glDisable(GL10.GL_BLEND);
		    
		    // (x1, y1) lies on a radius-40 circle around (220, -40) at phase-90 degrees, (x2, y2)
		    // on a radius-120 circle around (100, 80) at angle degrees; phase 90 gives (260, -40).
		    float x1		= 220 + ( (float)Math.cos( (phase-90) * Math.PI / 180) * 40 );
		    float y1 		= -40 + ( (float)Math.sin( (phase-90) * Math.PI / 180) * 40 );
		    float x2		= 100 + ( (float)Math.cos( angle * Math.PI / 180) * 120 );
		    float y2 		= 80  + ( (float)Math.sin( angle * Math.PI / 180) * 120 );
		    
		    float dx		= x2 - x1;
		    float dy		= y2 - y1;
		
		    float mag		= (float)Math.sqrt( dx * dx + dy * dy );
		    
		    // (nx, ny) is the unit normal of the segment, so the fan below fills a band 7 units
		    // wide joining the two points.
		    float nx		= dy / mag;
		    float ny		= -dx / mag;		
			
			renderer.begin( GL10.GL_TRIANGLE_FAN );
			{
				renderer.color( c.r, c.g, c.b, c.a );
				renderer.vertex( x1, y1, 0 );

				renderer.color( c.r, c.g, c.b, c.a );
				renderer.vertex( x2, y2, 0 );

				renderer.color( c.r, c.g, c.b, c.a );
				renderer.vertex( x2+7*nx, y2+7*ny, 0 );

				renderer.color( c.r, c.g, c.b, c.a );
				renderer.vertex( x1+7*nx, y1+7*ny, 0 );
			}
			renderer.end();
		}
		gl.glPopMatrix();
	}
	
	/**
	 * Flat pairs in p are read as (x, y) with y negated and multiplied by scale; an odd trailing
	 * value is ignored. The outline is filled as a fan from its first vertex, so it must be
	 * star-shaped around that vertex.
	 */
	private static void drawPolygon( GL10 gl, ImmediateModeRenderer10 renderer, float p[], float scale, float rotation, float x, float y, Color c )
	{
		gl.glPushMatrix(); {
			gl.glTranslatef( x, y, 0 );
			// Rotation follows the translate, so the outline turns about (x, y), while scale is
			// applied to each vertex rather than to the matrix.
			gl.glRotatef( rotation, 0, 0, 1 );
			
			renderer.begin(GL10.GL_TRIANGLE_FAN); 
			{
				for( int i = 0; i < p.length/2; i++ )
				{
					renderer.color( c.r, c.g, c.b, c.a );
					renderer.vertex( p[i*2+0]*scale, -p[i*2+1]*scale, 0 );
				}
			}
			renderer.end();
		}
		gl.glPopMatrix();
	}

	private static void drawRectAt( GL10 gl, ImmediateModeRenderer10 renderer, float halfWidth, float halfHeight, float y, Color c )
	{		
	    // Centres the rectangle on x=0 at the given y, never faded.
	    drawRect(gl, renderer, halfWidth, halfHeight, 0, y, c, false);
	}
	
	private static void drawRect( GL10 gl, ImmediateModeRenderer10 renderer, float halfWidth, float halfHeight, float x, float y, Color c, boolean faded )
	{		
	    gl.glPushMatrix();            
	    gl.glTranslatef( x, y, 0 );
		// Fading needs a rectangle taller than wide: the strip reaches one more halfWidth on each
		// side with alpha 0. With halfWidth 1 and halfHeight 100 it is solid from -1 to 1 and
		// clear at -2 and 2; a faded call with halfWidth at least halfHeight draws a plain
		// rectangle.
		if( faded && halfWidth < halfHeight)
		{
			renderer.begin(GL10.GL_TRIANGLE_STRIP); 
			{
				renderer.color( c.r, c.g, c.b, 0 );
				renderer.vertex( -halfWidth-halfWidth, halfHeight-0, 0 );

				renderer.color( c.r, c.g, c.b, 0 );
				renderer.vertex( -halfWidth-halfWidth, -halfHeight-0, 0 );

				renderer.color( c.r, c.g, c.b, c.a );
				renderer.vertex( -halfWidth, halfHeight, 0 );

				renderer.color( c.r, c.g, c.b, c.a );
				renderer.vertex( -halfWidth, -halfHeight, 0 );

				renderer.color( c.r, c.g, c.b, c.a );
				renderer.vertex( halfWidth, halfHeight, 0 );

				renderer.color( c.r, c.g, c.b, c.a );
				renderer.vertex( halfWidth, -halfHeight, 0 );

				renderer.color( c.r, c.g, c.b, 0 );
				renderer.vertex( halfWidth+halfWidth, halfHeight+0, 0 );

				renderer.color( c.r, c.g, c.b, 0 );
				renderer.vertex( halfWidth+halfWidth, -halfHeight+0, 0 );
			}
			renderer.end();
		}
		else
		{		
			// Plain rectangle as a four-vertex fan spanning plus and minus halfWidth by plus and
			// minus halfHeight.
			renderer.begin(GL10.GL_TRIANGLE_FAN); 
			{
				renderer.color( c.r, c.g, c.b, c.a );
				renderer.vertex( -halfWidth, -halfHeight, 0 );

				renderer.color( c.r, c.g, c.b, c.a );
				renderer.vertex( -halfWidth, halfHeight, 0 );

				renderer.color( c.r, c.g, c.b, c.a );
				renderer.vertex( halfWidth, halfHeight, 0 );

				renderer.color( c.r, c.g, c.b, c.a );
				renderer.vertex( halfWidth, -halfHeight, 0 );
			}
			renderer.end();
		}
	    gl.glPopMatrix();   
	}
	
    // type: 0 — прямоугольник, 3 — прямоугольник с прозрачными краями, 1 и 2 — составные фигуры.
    private static void drawSection( GL10 gl, ImmediateModeRenderer10 renderer, float angle, float halfWidth, float halfHeight, float x, float y, float radius, int type, Color c )
    {
        // Rotation is applied after translation, so each section turns about its own (x, y). The
        // halfWidth and halfHeight arguments are passed on to drawRect, and the
        // radius shifts the rectangle along the rotated x axis.
        gl.glPushMatrix();
            
        gl.glTranslatef( x, y, 0 );
        gl.glRotatef( angle, 0, 0, 1 );
            
        // The type checks are separate ifs; a type outside 0 to 3 draws nothing but still pushes
        // and pops the matrix.
        if( type == 0 )
            drawRect(gl, renderer, halfWidth, halfHeight, 0+radius, 0, c, false);

        if( type == 3 )
            drawRect(gl, renderer, halfWidth, halfHeight, 0+radius, 0, c, true);
        
        if( type == 1 )
        {
            // Front outline at scale 0.62, turned -90 degrees, 120 above the pivot, with a block
            // of half size 25 by 15 placed 120 below.
            drawPolygon(gl, renderer, frontOutline, 0.62f, -90, 0, 120, c);
            drawRectAt(gl, renderer, 25, 15, -120, c);
        }
            
        if( type == 2 )
        {
            // Rear outline at half scale, turned -270 degrees, 30 below the pivot, plus two small
            // blocks; halfWidth, halfHeight and radius are unused for types 1 and 2.
            drawPolygon(gl, renderer, rearOutline, 0.5f, -270, 0, -30, c);
            drawRectAt(gl, renderer, 6, 20, -20, c);
            drawRectAt(gl, renderer, 8, 8-0, 0, c);
        }
            
        gl.glPopMatrix();
    }
}
