package com.cytaza.level;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

public final class PointListUtils
{
	static void removeRedundantPoints(ArrayList points)
	{
		// Удаляем точки с одинаковыми координатами
		for (int i = 0; i < points.size() - 1; ++i)
		{
			Vector2 p0 = (Vector2)points.get(i);
			Vector2 p1 = (Vector2)points.get(i + 1);
			if (p0.x == p1.x && p0.y == p1.y)
			{
				points.remove(i + 1);
				--i;
			}
		}

		// Удаляем точки на одной линии
		for (int i = 0; i < points.size() - 2; ++i)
		{
			Vector2 p0 = (Vector2)points.get(i);
			Vector2 p1 = (Vector2)points.get(i + 1);
			Vector2 p2 = (Vector2)points.get(i + 2);
			// Проверяем вертикальный случай
			if (p1.x > p0.x - 0.0001f && p1.x < p0.x + 0.0001f)
			{
				if(p2.x > p0.x - 0.0001f && p2.x < p0.x + 0.0001f)
				{
					// After a removal, i is stepped back, so the new triple that starts at i is
					// rechecked.
					points.remove(i + 1);
					--i;
				}
			}
			else
			{
				// Если три точки на общей линии
				float l01 = (p1.y - p0.y) / (p1.x - p0.x);
				float l12 = (p2.y - p1.y) / (p2.x - p1.x);
				if (l01 > l12 - 0.0001f && l01 < l12 + 0.0001f)
				{
					points.remove(i + 1);
					--i;
				}
			}
		}
	}
	
	static final float snapToGrid(float f)
	{
		// Rounds to the nearest multiple of 20; for example, 31 becomes 40 and 29 becomes 20.
		return Math.round(f / 20.0f) * 20;
	}

	static final boolean isOnGridLine(float x, float y)
	{
		// True when either coordinate is an odd multiple of 20, such as 20 or 60. Negative values
		// give a negative remainder and never match.
		return x % 40.0f == 20.0f || y % 40.0f == 20.0f;
	}
}
