package com.cytaza.level;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

public final class BridgeJoint
{
   BridgeSegment leftAnchor, rightAnchor, topAnchor;
   Body bodyA, bodyB;
   int rowIndex, columnIndex;
   float startX, startY;
   float endX, endY;
   float load;
   float stiffness;
   int state;
   BridgeJoint prev, next;
   Vector2 position, velocity;
   int index;

   BridgeJoint(float startX, float startY, float endX, float endY, float length, float angle, BridgeJoint leftNeighbor, BridgeJoint rightNeighbor, int materialType)
   {
      this.startX = startX;
      this.startY = startY;
      this.endX = endX;
      this.endY = endY;
      // The length argument is stored in load, and the angle (in degrees) in stiffness.
      this.load = length;
      this.stiffness = angle;
      // Neighbours form a doubly linked chain, and either end may be null.
      this.prev = leftNeighbor;
      this.next = rightNeighbor;
      this.index = materialType;
   }
}
