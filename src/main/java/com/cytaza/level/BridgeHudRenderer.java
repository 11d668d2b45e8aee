/*
 * Draws the bridge editor's heads-up screen: a shaded backdrop mesh built once, gradient border
 * lines, framed material panels, dial and pulse shapes, material and vehicle sprites, and text for
 * limits, headings and an estimated total weight. The constructor picks the level's LevelSettings
 * and builds the mesh. render then draws all GL shapes first and opens the SpriteBatch only for
 * sprites and text, so those land on top. Each immediate-mode shape goes through the shared
 * renderer inside a push/pop of the GL matrix. render reads leftSprite, rightSprite and
 * centerSprite, which the constructor does not set, so they must be assigned before render runs.
 */
package com.cytaza.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer10;
import com.cytaza.bridgearchitect.R;

public final class BridgeHudRenderer
{
   /**
    * Supplies the localized strings for the two headings and the weight label.
    */
   BridgeEditor.EditorHost textResolver;
   ImmediateModeRenderer10 renderer;
   BitmapFont font;
   Sprite sprite0Left;
   Sprite sprite0Right;
   Sprite sprite1Left;
   Sprite sprite1Right;
   Sprite sprite2Left;
   Sprite leftSprite;
   Sprite rightSprite;
   Sprite centerSprite;
   Mesh gridMesh = null;
   LevelSettings load;

   BridgeHudRenderer(ImmediateModeRenderer10 renderer, BridgeEditor.EditorHost host, BitmapFont font, Sprite sprite0Left, Sprite sprite0Right, Sprite sprite1Left, Sprite sprite1Right, Sprite sprite2Left)
   {
      this.textResolver = host;
      this.renderer = renderer;
      this.font = font;
      // savedLevel is 1-based, so level 1 reads layouts[0]. Every limit, upgrade flag and vehicle
      // that render shows comes from this entry.
      load = VehicleType.layouts[BridgeEditor.savedLevel - 1];
      this.sprite0Left = sprite0Left;
      this.sprite0Right = sprite0Right;
      this.sprite1Left = sprite1Left;
      this.sprite1Right = sprite1Right;
      this.sprite2Left = sprite2Left;
      buildGridMesh();
   }

   private void buildGridMesh()
   {
		// Создаем буфер вершин для сетки.
		float[] array = new float[75 * 25];

		int i = 0;
		for (int j = 0; j < 25; j++)
		{
			for (int k = 0; k < 25; k++)
			{
				// Columns run from x 14.4 to 705.6 and rows from y 16.8 to 463.2, so the grid
				// spans 691.2 × 446.4, the same extents that drawBackground borders.
				float x = 14.399994f + k * 28.800001f;
				float y = 16.800003f + j * 18.6f;
				array[i + 0] = x;
				array[i + 1] = y;
				
				// Определение зоны для создания фона
				float diffX = x - (360);
				float diffY = y - (-70);
				// Distance from (360, -70) in units of 200, folded into a triangle wave so the
				// shading rises and falls in rings. Example: vertex (14.4, 16.8) is about 356.3
				// away, giving 1.78, folded to 0.22, then 0.22 × 0.6 + 0.3 ≈ 0.43 gray. The
				// farthest vertex gives about 3.18, so the folded value stays within 0 to 1.
				float radius = (float)Math.sqrt(diffX * diffX + diffY * diffY) / 200;
				if (radius > 3)
				{
					radius = 1 - (radius - 3);
				}
				else if (radius > 2)
				{
					radius = radius - 2;
				}
				else if (radius > 1)
				{
					radius = 1 - (radius - 1);
				}
				radius = radius * 0.6f + 0.3f;
				array[i + 2] = Color.toFloatBits(radius, radius, radius, 0.45f);
				i += 3;
			}
		}
		// Создание сетки (позиция и упакованный цвет)
		gridMesh = new Mesh(true, 25 * 25, (25 * 2) * 24 + 24 * 2,
				new VertexAttribute(Usage.Position, 2, "a_position"),
				new VertexAttribute(Usage.ColorPacked, 4, "a_color"));
		gridMesh.setVertices(array);

		// Создаем буфер индексов для сетки.
		short[] arrayIndex = new short[(25 * 2) * 24 + 24 * 2];

		for (short i1 = 0; i1 < 25 - 1; i1++)
		{
			for (short j = 0; j < 25; j++)
			{
				// The strip for rows i1 and i1+1 alternates a vertex of the lower row with the one
				// above it. Each strip starts at offset i1 × 52.
				arrayIndex[i1 * 25 * 2 + i1 * 2 + j * 2 + 0] = (short)(i1 * 25 + j);
				arrayIndex[i1 * 25 * 2 + i1 * 2 + j * 2 + 1] = (short)(i1 * 25 + j + 25);
			}

			if (i1 < 25 - 1)
			{
				// Repeating the last vertex of row i1+1 and then jumping to that row's first
				// vertex yields zero-area triangles. This lets all 24 strips render as one
				// GL_TRIANGLE_STRIP without visible joining faces. For i1 = 0, these are indices
				// 49 and 25 at offsets 50 and 51, and the next strip opens with 25.
				arrayIndex[(i1 + 1) * 25 * 2 + (i1 * 2)] = (short)(i1 * 25 + 24 + 25);
				arrayIndex[(i1 + 1) * 25 * 2 + (i1 * 2) + 1] = (short)((i1 + 1) * 25);
			}
		}
		gridMesh.setIndices(arrayIndex);
   }

   final void drawBackground(GL10 gl)
   {
		// Four 2-unit-thick gradient lines trace the grid's extents: the top and bottom lines are
		// 691.2 long and centred at x 360, the left and right ones 446.4 tall and centred at y
		// 240.
		drawShadowRect(gl, 691.2f, 2.0f, 360.0f, 464.2f);
		drawShadowRect(gl, 691.2f, 2.0f, 360.0f, 16.800003f);
		drawShadowRect(gl, 2.0f, 446.4f, 706.6f, 240);
		drawShadowRect(gl, 2.0f, 446.4f, 13.399994f, 240);
		// The grid is drawn after the border lines, so its 0.45 alpha blends over them.
		if (gridMesh != null) gridMesh.render(GL10.GL_TRIANGLE_STRIP);
   }

   final void render(GL10 gl, SpriteBatch batch)
   {
		// Blending must be on before any shape is drawn: the grid's alpha and every per-vertex
		// gradient depend on it.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		drawBackground(gl);

		// Рисуем боковые рамки
		drawPanel(gl, 219, 339, 32, 32, false); // Главная рамка
		// A panel is drawn pressed, with a fainter outline, when its material's limit is zero or
		// less. The matching sprite and count text below use the same test.
		drawPanel(gl, 219, 239, 32, 32, load.ropeLimit <= 0); // Rope frame
		drawPanel(gl, 219, 139, 32, 32, load.prefabLimit <= 0); // Prefab frame
		if (load.hasGirderUpgrade)
		{
			drawPanel(gl, 409, 339, 32, 32, false); // Upgraded girder frame
		}
		if (load.hasRopeUpgrade)
		{
			drawPanel(gl, 409, 239, 32, 32, false); // Upgraded rope frame
		}
		// A panel 1 unit high, centred at (360, 131) and spanning x 14.4 to 705.6, divides the
		// materials area from the vehicles heading drawn at y 130.
		drawPanel(gl, 14.399994f, 130, 345.6f, 1, false);

       // Рисуем переключатели
       if (load.hasGirderUpgrade)
       {
           drawDial(gl, 370); // Upgraded girder switch
       }
       if (load.hasRopeUpgrade)
       {
           drawDial(gl, 270); // Upgraded rope switch
       }

       batch.begin();
       // Рисуем изображения материалов
       drawMaterialSprite(batch, sprite0Left, 220, 0, false); // Главная рамка
       drawMaterialSprite(batch, sprite1Left, 220, 1, load.ropeLimit <= 0); // Rope frame
       drawMaterialSprite(batch, sprite2Left, 220, 2, load.prefabLimit <= 0); // Prefab frame
       if (load.hasGirderUpgrade)
       {
           drawMaterialSprite(batch, sprite0Right, 410, 0, false); // Upgraded girder frame
       }
       if (load.hasRopeUpgrade)
       {
           drawMaterialSprite(batch, sprite1Right, 410, 1, false); // Upgraded rope frame
       }

       // Заголовки
       font.setColor(0.992f, 0.823f, 0.152f, 1);
       font.setScale(0.9f);

       // Заголовки в боковой части
       font.draw(batch, textResolver.getString2(R.string.BRIMaterials), 74.399994f, 460);
       font.draw(batch, textResolver.getString2(R.string.BRIVehicles), 74.399994f, 130);

       // Вывод общего веса
       font.setScale(0.8f);
       StringBuilder sb = new StringBuilder(String.valueOf(textResolver.getString2(R.string.BRIWeight))).append(" ");

       // Sprite areas (width × height) act as mass factors for the weight estimate.
       float mMaterial = leftSprite.getWidth() * leftSprite.getHeight();
       float mSpecial = rightSprite.getWidth() * rightSprite.getHeight();
       float mPlatform = centerSprite.getWidth() * centerSprite.getHeight();
       float materialWeight;
       float specialWeight;
       float platformWeight;
       // Tank leaders scale each area by its vehicle's mass. Trucks take 0.8 of the area for
       // CAMION and 0.6 otherwise. Other leaders use a flat 32000 if isTrain2, else 52000. Front
       // and rear vehicles of non-tank leaders take 0.8 of their area.
       if (load.leadVehicle.isTank())
       {
           materialWeight = load.leadVehicle.getMass() * mMaterial;
           specialWeight = mSpecial * (load.frontWagon.getMass() * 0.8f);
           platformWeight = load.rearWagon.getMass() * 0.8f * mPlatform;
       }
       else
       {
           if (load.leadVehicle.isTruck())
           {
               materialWeight = load.leadVehicle == VehicleType.CAMION ? mMaterial * 0.8f : mMaterial * 0.6f;
           }
           else
           {
               materialWeight = load.leadVehicle.isTrain2() ? 32000 : 52000;
           }
           specialWeight = 0.8f * mSpecial;
           platformWeight = 0.8f * mPlatform;
       }

       // Общий тоннаж
       float sum = specialWeight * load.frontCount + materialWeight + 0.0f;
       // Truncated to int after dividing by 40. rearCount counts the third vehicle type only when
       // it is positive.
       float w = (int)((load.rearCount > 0 ? platformWeight * load.rearCount + sum : sum) / 40);

       // Level 18 always shows 2540 / 10 = 254.0 T. Otherwise, take a train2 leader (32000),
       // frontCount 2, a 64×32 front sprite (1638.4 each) and no rear vehicles: (3276.8 + 32000) /
       // 40 = 881.92, truncated to 881, shows 88.1 T.
       sb.append((BridgeEditor.savedLevel == 18 ? 2540.0f : w) / 10).append(" T");
       font.draw(batch, sb.toString(), 440, 130);
       // Количество материалов
       font.setScale(0.9f);
       // The girder count is always shown. Rope and prefab counts appear only when positive,
       // matching the undimmed panels.
       font.draw(batch, load.girderLimit + " X", 130, 382);
       if (load.ropeLimit > 0)
       {
           font.draw(batch, load.ropeLimit + " X", 130, 282);
       }

       // Prefabs
       if (load.prefabLimit > 0)
       {
           font.draw(batch, load.prefabLimit + " X", 130, 182);
       }

       // Upgraded girder frame
       if (load.hasGirderUpgrade)
       {
           // Upgraded frames show half the limit by integer division, so a limit of 7 shows 3.
           font.draw(batch, "X " + (load.girderLimit / 2) + " ", 500, 382);
           font.setScale(0.8f);
           font.draw(batch, "/2", 335, 404);
       }

       // Upgraded rope frame
       if (load.hasRopeUpgrade)
       {
           // After these blocks the font scale is 0.8 if either upgrade is present, else 0.9. The
           // vehicle count text below is measured and drawn at that scale.
           font.setScale(1f);
           font.draw(batch, "X " + (load.ropeLimit / 2) + " ", 500, 282);
           font.setScale(0.8f);
           font.draw(batch, "/2", 335, 304);
       }

       // These are the defaults for non-truck leaders: lead sprite at 0.8, the others at 0.4, no
       // shift. Truck leaders use 1 and 0.7, move the second vehicle 100 left and raise its count
       // by 100 / 5 = 20.
       float leftScale = 0.8f;
       float scale = 0.4f;
       float spaceIndex = 0f;

       if (load.leadVehicle.isTruck())
       {
           leftScale = 1f;
           scale = 0.7f;
           spaceIndex = 100;
       }

       // Третий тип транспорта и его количество
       if (load.rearCount > 0)
       {
           BitmapFont.TextBounds bounds = font.getBounds(load.rearCount + " X");
           font.draw(batch, load.rearCount + " X", 560 - bounds.width / 2 + centerSprite.getWidth() * scale / 2, 96);
           // Offsetting by size × (1 - scale) / 2 cancels scaling about a centred origin, so the
           // scaled image's lower-left corner lands at (560, 40). Example: width 100 at scale 0.4
           // gives x 530, an image spanning 560 to 600, and count text centred at 580.
           centerSprite.setPosition(560 - centerSprite.getWidth() * (1.0f - scale) / 2, 40 - centerSprite.getHeight() * (1.0f - scale) / 2);
           centerSprite.setRotation(0f);
           centerSprite.setScale(scale);
           centerSprite.draw(batch);
           // Scale is reset to 1 so later users of this sprite get its unscaled size.
           centerSprite.setScale(1);
       }
       // Основной транспорт
       leftSprite.setScale(leftScale);
       leftSprite.setPosition(130 - leftSprite.getWidth() * (1.0f - leftScale) / 2, 40 - (1.0f - leftScale) * leftSprite.getHeight() / 2);
       leftSprite.setRotation(0f);
       leftSprite.draw(batch);
       leftSprite.setScale(1);
       // Второй тип транспорта и его количество
       BitmapFont.TextBounds bounds = font.getBounds(load.frontCount + " X");
       // The count is centred over the scaled rightSprite by the same formula as the third
       // vehicle, shifted by spaceIndex.
       font.draw(batch, load.frontCount + " X", 410 - spaceIndex - bounds.width / 2 + rightSprite.getWidth() * scale / 2, 96 + spaceIndex / 5);
       rightSprite.setPosition(410 - spaceIndex - rightSprite.getWidth() * (1.0f - scale) / 2, 40 - rightSprite.getHeight() * (1.0f - scale) / 2);
       rightSprite.setRotation(0f);
       rightSprite.setScale(scale);
       rightSprite.draw(batch);
       rightSprite.setScale(1);
       batch.end();
       Gdx.gl.glDisable(GL10.GL_BLEND);
	}

   /**
    * Fills a width × height quad centred at (cx, cy), shaded from alpha 0.1 at the bottom to 0.6
    * at the top. Push/pop keeps the translation out of the caller's matrix.
    */
   private void drawShadowRect(GL10 gl, float width, float height, float cx, float cy)
   {
      float cx0 = width / 2.0f, cy0 = height / 2.0f;

		gl.glPushMatrix();
		gl.glTranslatef(cx, cy, 0);

		// Тень
		renderer.begin(GL10.GL_TRIANGLE_STRIP);

		// Нижний левый угол
		renderer.color(0.1f, 0.1f, 0.1f, 0.1f); renderer.vertex(-cx0, -cy0, 0.0f);

		// Нижний правый угол
		renderer.color(0.1f, 0.1f, 0.1f, 0.1f); renderer.vertex(cx0, -cy0, 0.0f);

		// Верхний левый угол
		renderer.color(0.1f, 0.1f, 0.1f, 0.6f); renderer.vertex(-cx0, cy0, 0.0f);

		// Верхний правый угол
		renderer.color(0.1f, 0.1f, 0.1f, 0.6f); renderer.vertex(cx0, cy0, 0.0f);
		renderer.end();
		gl.glPopMatrix();
   }
   
   /**
    * Draws a bar 70 wide and 4 tall spanning x 315 to 385 on row cy, then two tabs 20 long at ±30°
    * from (385, cy) that form a right-pointing arrowhead at the bar's end.
    */
   private void drawDial(GL10 gl, float cy)
   {
		gl.glPushMatrix();
		gl.glTranslatef(360 - 12.0f, cy, 0);
		drawTab(gl, renderer, 0, 0, 35, 2, 0);
		// glLoadIdentity drops the translation above, so the next translate is absolute. This
		// relies on the modelview being identity on entry; the final pop restores the caller's
		// matrix.
		gl.glLoadIdentity();
		gl.glTranslatef(360 + 25.0f, cy - 10, 0);
		drawTab(gl, renderer, 90, 30, 1.75f, 10, 1);
		drawTab(gl, renderer, 90, -30, 1.75f, 10, 1);
		gl.glLoadIdentity();
		gl.glTranslatef(360 - 45.0f, cy - 10, 0);
		gl.glPopMatrix();
   }
   
   /**
    * Quad 2x wide and 2y tall, placed by rotating by rotation, moving y along the rotated x axis,
    * then turning by angle about that point. anchor 0 centres it on the point. anchor 1 runs it
    * from the point out to 2y: y = 10 spans local y 0 to 20.
    */
   private static void drawTab(GL10 gl, ImmediateModeRenderer10 renderer, float rotation, float angle, float x, float y, float anchor)
   {
       gl.glPushMatrix();
       gl.glRotatef(rotation, 0, 0, 1);
       gl.glTranslatef(y, 0, 0);
       gl.glRotatef(angle, 0, 0, 1);
       renderer.begin(GL10.GL_TRIANGLE_FAN);

       renderer.color(0f, 0.01f, 0.01f, 1);
       renderer.vertex(-x, -y + y * anchor, 0.0f);

       renderer.color(0f, 0.01f, 0.01f, 1);
       renderer.vertex(-x, y + y * anchor, 0.0f);

       renderer.color(0f, 0.01f, 0.01f, 1);
       renderer.vertex(x, y + y * anchor, 0.0f);

       renderer.color(0f, 0.01f, 0.01f, 1);
       renderer.vertex(x, -y + y * anchor, 0.0f);

       renderer.end();
       gl.glPopMatrix();
   }
   
   private void drawPanel(GL10 gl, float cx, float cy, float width, float height, boolean pressed)
   {
      float cx0 = 1.6f;

		gl.glPushMatrix();
		if (pressed)
			drawOutline(gl, width, height, cx + width, cy + height, 0.1f);
		else
			drawOutline(gl, width, height, cx + width, cy + height, 0.2f);
		// The stripe coordinates are given relative to (cx, cy). This shift by (width, height)
		// centres them on the outline's centre.
		gl.glTranslatef(width, height, 0);
		drawStripeMirror(gl, cx, cy - height, width, cx0, 0, true);
		drawStripeMirror(gl, cx, cy + height, width, cx0, 1, true);
		drawStripe(gl, cx - width, cy, cx0, height, 0, true);
		drawStripe(gl, cx + width, cy, cx0, height, 1, true);
		gl.glPopMatrix();
   }

   final void drawFrame(GL10 gl, float cx, float cy, float width)
   {
      // Like drawPanel with a fixed half-height of 14, but the outer stripes are light. A second,
      // dark ring of half-thickness 0.8 is inset by 1.6.
      float cx0 = 1.6f, cy0 = 0.8f;

		gl.glPushMatrix();
		drawOutline(gl, width, 14.0f, cx + width, cy + 14.0f, 0.2f);
		gl.glTranslatef(width, 14.0f, 0);
		
		drawStripeMirror(gl, cx, cy - 14.0f, width, cx0, 0, false);
		drawStripeMirror(gl, cx, cy + 14.0f, width, cx0, 1, false);
		drawStripe(gl, cx - width, cy, cx0, 14.0f, 0, false);
		drawStripe(gl, cx + width, cy, cx0, 14.0f, 1, false);
		
		drawStripeMirror(gl, cx, cy - 14.0f + cx0, width - cx0, cy0, 0, true);
		drawStripeMirror(gl, cx, cy + 14.0f - cx0, width - cx0, cy0, 1, true);
		drawStripe(gl, cx - width + cx0, cy, cy0, 14.0f - cx0, 0, true);
		drawStripe(gl, cx + width - cx0, cy, cy0, 14.0f - cx0, 1, true);
		gl.glPopMatrix();
   }

   private void drawOutline(GL10 gl, float cx0, float cy0, float cx, float cy, float opacity)
   {
      gl.glPushMatrix();
      gl.glTranslatef(cx, cy, 0);
      renderer.begin(GL10.GL_TRIANGLE_STRIP);

      // Нижний левый угол
      renderer.color(0.4f, 0.4f, 0.1f, opacity); renderer.vertex(-cx0, -cy0, 0.0f);

      // Нижний правый угол
      renderer.color(0.4f, 0.4f, 0.1f, opacity); renderer.vertex(cx0, -cy0, 0.0f);

      // Верхний левый угол
      renderer.color(0.4f, 0.4f, 0.1f, opacity); renderer.vertex(-cx0, cy0, 0.0f);

      // Верхний правый угол
      renderer.color(0.4f, 0.4f, 0.1f, opacity); renderer.vertex(cx0, cy0, 0.0f);
      renderer.end();
      gl.glPopMatrix();
   }
   
   private void drawStripe(GL10 gl, float cx, float cy, float cx0, float cy0, int incr, boolean dark)
   {
      // Quad of half-size cx0 × cy0 at (cx, cy) that fades horizontally: incr 1 makes the left
      // side 0.8 alpha and the right side clear, and incr 0 does the reverse.
      float r, g, b;
		if (dark)
		{
			b = 0.15f;
			g = 0.15f;
			r = 0.15f;
		}
		else
		{
			r = 0.96f;
			g = 0.96f;
			b = 0.74f;
		}
		gl.glPushMatrix();
		gl.glTranslatef(cx, cy, 0);
		renderer.begin(GL10.GL_TRIANGLE_STRIP);

		// Нижний левый угол
		renderer.color(r, g, b, 0.8f * incr);
		renderer.vertex(-cx0, -cy0, 0.0f);

		// Нижний правый угол
		renderer.color(r, g, b, 0.8f * (1 - incr));
		renderer.vertex(cx0, -cy0, 0.0f);

		// Верхний левый угол
		renderer.color(r, g, b, 0.8f * incr);
		renderer.vertex(-cx0, cy0, 0.0f);

		// Верхний правый угол
		renderer.color(r, g, b, 0.8f * (1 - incr));
		renderer.vertex(cx0, cy0, 0.0f);
		renderer.end();
		gl.glPopMatrix();
   }
   
   private void drawStripeMirror(GL10 gl, float cx, float cy, float cx0, float cy0, int incr, boolean dark)
   {
      // Same as drawStripe but fading vertically: incr 0 leaves the bottom clear and the top at
      // 0.8, and incr 1 reverses it.
      float r, g, b;
		if (dark)
		{
			b = 0.15f;
			g = 0.15f;
			r = 0.15f;
		}
		else
		{
			r = 0.96f;
			g = 0.96f;
			b = 0.74f;
		}
		gl.glPushMatrix();
		gl.glTranslatef(cx, cy, 0);
		renderer.begin(GL10.GL_TRIANGLE_STRIP);

		// Нижний левый угол
		renderer.color(r, g, b, 0.8f * incr);
		renderer.vertex(-cx0, -cy0, 0.0f);

		// Нижний правый угол
		renderer.color(r, g, b, 0.8f * incr);
		renderer.vertex(cx0, -cy0, 0.0f);

		// Верхний левый угол
		renderer.color(r, g, b, 0.8f * (1 - incr));
		renderer.vertex(-cx0, cy0, 0.0f);

		// Верхний правый угол
		renderer.color(r, g, b, 0.8f * (1 - incr));
		renderer.vertex(cx0, cy0, 0.0f);
		renderer.end();
		gl.glPopMatrix();
   }

   // Эффект пульсации, увеличение и уменьшение
   public final void drawPulse(GL10 gl, float cy, int dir, float fullTime)
   {
		// sin(6t) + 1 runs from 0 to 2, so alpha swings between 0.75 and 1.0 with a period of 2π/6
		// in fullTime units. The outline is drawn first, so the fill covers all of it but its
		// 1-unit border.
		double sin = Math.sin(6.0f * fullTime) + 1f;
		float paramAlpha = (((float)sin) / 8.0f) + 0.75f;
		drawArcs(gl, cy, dir, true, paramAlpha);
		drawArcs(gl, cy, dir, false, paramAlpha);
   }

   private void drawArcs(GL10 gl, float cy, int dir, boolean outline, float alpha)
   {
		// A six-vertex strip 2cx wide, centred on x 360. With dir 0 the middle vertex rises to
		// 2cy0 (28 for the fill) while the outer corners sit at 0. dir 1 swaps these, flipping the
		// shape vertically.
		float cx = 60, cy0 = 14;
		float r = 0.992f, g = 0.823f, b = 0.152f;
		if (outline)
		{
			r = 0.12f;
			g = 0.01f;
			b = 0.01f;
			// The outline arc is 1 unit larger each way, so it borders the filled one.
			cx = cx + 1;
			cy0 = cy0 + 1;
		}
		gl.glPushMatrix();
		gl.glTranslatef(360, cy, 0);
		gl.glTranslatef(-cx, 0, 0);
		renderer.begin(GL10.GL_TRIANGLE_STRIP);
		renderer.color(r, g, b, alpha);
		renderer.vertex(0, 2 * cy0 * dir, 0.0f);
		renderer.color(r, g, b, alpha);
		renderer.vertex(0, cy0, 0.0f);
		renderer.color(r, g, b, alpha);
		renderer.vertex(cx, cy0, 0.0f);
		renderer.color(r, g, b, alpha);
		renderer.vertex(cx, 2 * cy0 * (1 - dir), 0.0f);
		renderer.color(r, g, b, alpha);
		renderer.vertex(2 * cx, 2 * cy0 * dir, 0.0f);
		renderer.color(r, g, b, alpha);
		renderer.vertex(2 * cx, cy0, 0.0f);
		renderer.end();
		gl.glPopMatrix();
   }

   

   // Рисуем изображения материалов
   private void drawMaterialSprite(SpriteBatch batch, Sprite sp, float x, int row, boolean dimmed)
   {
       // Draws sp at 0.8 scale, at the row's height (340, 240, 140), just inside that row's panel,
       // with alpha 0.4 when dimmed. Afterwards it resets the scale and leaves the sprite
       // positioned at (720 - sprite0Left width, 416 - (row + 1) × 100).
       Color colBackup = sp.getColor();
       sp.setPosition(x, 340 - row * 100);
       sp.setColor(1, 1, 1, dimmed ? 0.4f : 1);
       sp.setScale(0.8f);
       sp.draw(batch);
       sp.setScale(1);
       sp.setPosition(720 - sprite0Left.getWidth(), 416 - (row + 1) * 100);
       sp.setColor(colBackup);
   }
}
