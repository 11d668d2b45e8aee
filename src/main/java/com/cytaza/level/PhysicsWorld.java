/*
 * Builds a Box2D world with gravity (0, -5) and sleeping allowed, then adds one static ground body
 * at the origin. The width and height fields and the two lists are held alongside the world.
 */
package com.cytaza.level;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;

// Физический мир уровня с неподвижным основанием.

public final class PhysicsWorld
{
    final short category_static 	= 0x0001;
    final short category_dynamic 	= 0x0002;
    final short mask_static			= 0x0001;
    final short mask_dynamic		= 0x0002;
    
    
    final short category_trailer	= 0x0003;
    final short category_wheel		= 0x0004;
    
    float width;
    float height;    
    
    World world;
    Body ground;
    
    ArrayList parts     	= new ArrayList();
    ArrayList vehicles  	= new ArrayList();
    
    PhysicsWorld()
    {
        // 12*60 by 8*60 gives 720 by 480.
        width   = 12*60;
        height  = 8*60;
        world   = new World( new Vector2(0, -5), true );
        // createGround uses the world field, so it must run after the world is assigned.
        createGround();
    }

    final void createGround()
    {
        PolygonShape ground_shape = new PolygonShape();
        ground_shape.setAsBox( 72, -48 );
        
        BodyDef ground_def = new BodyDef();
        ground_def.type = BodyDef.BodyType.StaticBody;
        ground_def.position.x = 0;
        ground_def.position.y = 0;
        ground = world.createBody( ground_def );
        
        FixtureDef fixture = new FixtureDef();
        fixture.shape = ground_shape;
        // Group index 0 leaves collision to the category and mask bits of the filter.
        fixture.filter.groupIndex = 0;
        ground.createFixture(fixture);
        // The fixture keeps its own copy of the shape, so the native shape can be freed once the
        // fixture exists.
        ground_shape.dispose();        
    }
}
