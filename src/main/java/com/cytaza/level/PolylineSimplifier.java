/*
 * Recursively finds the vertex between indices s and e that lies farthest from the chord joining
 * them and, if it lies farther than tol, appends its index and repeats on both halves,
 * Douglas-Peucker style.
 */
package com.cytaza.level;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

// Класс упрощения полигонов, использует алгоритм Дугласа-Пекера.
final class PolylineSimplifier
{
    public static void simplify(List vertices, int s, int e, double tol, ArrayList simplifiedVertices)
    {    
        double maxd = 0;
        int maxi = 0;    

        double d;
        double totalLength = 0;
        double det = 0;

        for (int i = s  ; i < e; i++ )
        {
            Vector2 a = (Vector2)vertices.get(s);
            Vector2 b = (Vector2)vertices.get(e);
            Vector2 c = (Vector2)vertices.get(i);
                
            det = ((a.x*b.y)+(b.x*c.y)+(c.x*a.y)-(b.x*a.y)-(c.x*b.y)-(a.x*c.y));            
            det = Math.abs(0.5*det);        
            totalLength = Math.pow(a.x - b.x,2) + Math.pow(a.y - b.y,2);
            totalLength = Math.sqrt(totalLength);
            // Twice the triangle area over the chord length gives the perpendicular distance of c
            // from line a-b; for a=(0,0), b=(4,0), c=(2,3), det is 12, area 6, d=3.
            d = det / totalLength * 2;
            
            if (d > maxd)
            {
                maxi = i;
                maxd = d;
            }
        }

        // Indices are appended as they are found, before the halves are searched, so the list is
        // not in vertex order.
        if (maxd > tol && maxi != 0 )
        {
            simplifiedVertices.add( maxi );
            simplify(vertices, s, maxi, tol, simplifiedVertices);
            simplify(vertices, maxi , e, tol, simplifiedVertices);
        }
    }
}
