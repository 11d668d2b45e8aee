package com.cytaza.level;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.physics.box2d.Body;

/**
 * A physics body or a sprite together with its size, tint, offset and texture region.
 */
final class BodyPart
{
    Sprite sprite;
    Body  body;
    
    float y;
    float x;
    
    float minX;
    float minY;

    float maxX;
    float maxY;
    
    float scaleX;                                                     // Red tint of the sprite.
    float scaleY;                                                     // Green tint of the sprite.
    float scaleZ;                                                     // Blue tint of the sprite.

    float offsetX;                                                      // Смещение по x.
    float offsetY;                                                      // Смещение по y.

    BodyPart( float width, float height, Sprite sprite )
    {
        this.sprite         = sprite;
        
        this.y              = height;
        this.x              = width;
        
        this.scaleX         = 1.0f;
        this.scaleY         = 1.0f;
        this.scaleZ         = 1.0f;
        
        this.offsetX        = 0.0f;
        this.offsetY        = 0.0f;        
    }
    
    /**
     * A part built from a body has no sprite, and its x is fixed at 2.
     */
    BodyPart( Body body, float y )
    {
        this.body           = body;
        this.y              = y;
        this.x              = 2.0f;
        
        this.scaleX         = 1.0f;
        this.scaleY         = 1.0f;
        this.scaleZ         = 1.0f;
        
        this.offsetX        = 0.0f;
        this.offsetY        = 0.0f;        
    }
    
    final void setOffset( float offsetX, float offsetY )
    {
        this.offsetX        = offsetX;
        this.offsetY        = offsetY;        
    }
    
    final void setScale( float red, float green, float blue )
    {
        this.scaleX         = red;
        this.scaleY         = green;
        this.scaleZ         = blue;
    }
    
    final void setBounds( float minX, float minY, float maxX, float maxY )
    {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }
}
