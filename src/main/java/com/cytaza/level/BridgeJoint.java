/*
 * Holds one bridge link's data. The constructor records start and end coordinates, length, angle,
 * two neighbour references and an int. The body, marker, index, state and point fields stay at
 * their defaults for other code to fill.
 */
package com.cytaza.level;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

public final class BridgeJoint
{
   BridgeSegment endMarker, startMarker, segment;
   Body bodyA, bodyB;
   int prevIndex, nextIndex;
   float startX, startY;
   float endX, endY;
   float length;
   float angle;
   int state;
   BridgeJoint prev, next;
   Vector2 endPoint, startPoint;
   int index;

   BridgeJoint(float startX, float startY, float endX, float endY, float length, float angle, BridgeJoint leftNeighbor, BridgeJoint rightNeighbor, int materialType)
   {
      this.startX = startX;
      this.startY = startY;
      this.endX = endX;
      this.endY = endY;
      this.length = length;
      this.angle = angle;
      this.prev = leftNeighbor;
      this.next = rightNeighbor;
      // The materialType argument is stored in index.
      this.index = materialType;
   }
}
