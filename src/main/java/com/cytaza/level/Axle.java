/*
 * Holds an axle's radius, stored at half the value passed in, with its flag bits and group; it
 * counts as a sensor when bit 0x800000 is set.
 */
package com.cytaza.level;

final class Axle
{
    float radius;
    int flags;
    int group;
    
    Axle( float radius, int flags, int group )
    {
        this.radius = radius / 2;
        this.flags  = flags;
        this.group  = group;
    }
    
    final boolean isSensor()
    {
        return ( flags & 0x800000 ) > 0;
    }

    final boolean isEnabled()
    {
        return this.isSensor();
    }
}
