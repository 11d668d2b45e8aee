package com.cytaza.level;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Joint;

/**
 * A single vehicle: its chassis, two wheels and cargo bodies, the parts that draw them, and the
 * link, hitch and axle joints that connect them.
 */
final class Vehicle
{
    float 						linkLengthSq;
    float 						stallTimer = 10.0f;
    Vector2 					position;
    Body   						chassis;                                                    // Тележка.
    Body   						wheelFront;
    Body   						wheelRear;
    Body   						cargo;                                                      // Груз.
    BodyPart   					chassisPart;                                                // Тележка.
    BodyPart   					frontPart;
    BodyPart   					rearPart;    
    BodyPart   					cargoPart;                                                  // Груз.
    Joint 						link;
    Joint 						hitch;														// Сцепка.
    Joint 						axleFront;                                                    // Ось.
    Joint 						axleRear;                                                     // Ось.
}
