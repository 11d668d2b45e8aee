/*
 * Groups a drawable part with four joint references for front, rear, left and right, a flipped
 * flag, an index and an active flag; the constructor only stores them.
 */
package com.cytaza.level;

import com.badlogic.gdx.physics.box2d.Joint;

final class VehicleUnit
{
    BodyPart        part;        
    Joint           jointFront;
    Joint           jointRear;
    Joint           jointLeft;
    Joint           jointRight;
    boolean         flipped;
    int             index;
    boolean         active;
    
    VehicleUnit( BodyPart part, Joint jointFront, Joint jointRear, Joint jointLeft, Joint jointRight, boolean flipped, int index, boolean active )
    {
        this.jointFront = jointFront;
        this.jointRear  = jointRear;
        this.jointLeft  = jointLeft;
        this.jointRight = jointRight;
        this.part       = part;
        this.flipped    = flipped;
        this.index      = index;
        this.active     = active;
    }
}
