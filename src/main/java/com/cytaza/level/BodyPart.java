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
    
    float height;
    float width;
    
    float minX;
    float minY;

    float maxX;
    float maxY;
    
    float red;                                                        // Red tint of the sprite.
    float green;                                                      // Green tint of the sprite.
    float blue;                                                       // Blue tint of the sprite.

    float offsetX;                                                      // Смещение по x.
    float offsetY;                                                      // Смещение по y.

    BodyPart( float width, float height, Sprite sprite )
    {
        this.sprite         = sprite;
        
        this.height         = height;
        this.width          = width;
        
        this.red            = 1.0f;
        this.green          = 1.0f;
        this.blue           = 1.0f;
        
        this.offsetX        = 0.0f;
        this.offsetY        = 0.0f;        
    }
    
    /**
     * A part built from a body has no sprite, and its width is fixed at 2.
     */
    BodyPart( Body body, float height )
    {
        this.body           = body;
        this.height         = height;
        this.width          = 2.0f;
        
        this.red            = 1.0f;
        this.green          = 1.0f;
        this.blue           = 1.0f;
        
        this.offsetX        = 0.0f;
        this.offsetY        = 0.0f;        
    }
    
    final void setOffset( float offsetX, float offsetY )
    {
        this.offsetX        = offsetX;
        this.offsetY        = offsetY;        
    }
    
    final void setTint( float red, float green, float blue )
    {
        this.red            = red;
        this.green          = green;
        this.blue           = blue;
    }
    
    final void setBounds( float minX, float minY, float maxX, float maxY )
    {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }
}
