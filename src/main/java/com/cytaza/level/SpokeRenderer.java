package com.cytaza.level;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer10;

public final class SpokeRenderer {
    public static void drawSpokes(GL10 gl, ImmediateModeRenderer10 renderer, float segments, float direction, float diameter, Color tint, boolean full) {
        // Quad half-height scales with diameter; for example, diameter 60 gives a quad 4 units
        // tall.
        float height = diameter / 30.0F;
        for (int i = 0; i < segments; i++) {
            // When full is false, spokes with index strictly inside the middle third are skipped.
            // With 30 segments, indices 11 to 19 are left out.
            if (full || !(i > segments / 3.0F) || !(i < (2.0F * segments / 3.0F))) {
                // Spokes are 7.2 apart with an offset of 4, so spoke 3 sits at 25.6 before the
                // direction multiplier.
                float angle = 7.2F * i + 4.0F;
                gl.glPushMatrix();
                gl.glRotatef(angle * direction, 0.0F, 0.0F, 1.0F);
                gl.glTranslatef(diameter / 2.0F, 0.0F, 0.0F);
                renderer.begin(GL10.GL_TRIANGLE_FAN);
                renderer.color(tint.r, tint.g, tint.b, 0.7F);
                renderer.vertex(-1.0F, -height, 0.0F);
                renderer.color(tint.r, tint.g, tint.b, 0.7F);
                renderer.vertex(-1.0F, height, 0.0F);
                renderer.color(tint.r, tint.g, tint.b, 0.7F);
                renderer.vertex(1.0F, height, 0.0F);
                // The fourth corner uses a fixed light grey instead of the tint, which shades the
                // quad toward that corner.
                renderer.color(0.8F, 0.8F, 0.8F, 0.7F);
                renderer.vertex(1.0F, -height, 0.0F);
                renderer.end();
                gl.glPopMatrix();
            }
        }
    }

    public static void drawTick(GL10 gl, ImmediateModeRenderer10 renderer, float rotation, float angle, float anchor, Color tint) {
        gl.glPushMatrix();
        gl.glRotatef(rotation, 0.0F, 0.0F, 1.0F);
        // The tick is pushed 75 units out along the rotated axis before its own angle is applied.
        gl.glTranslatef(75.0F, 0.0F, 0.0F);
        gl.glRotatef(angle, 0.0F, 0.0F, 1.0F);
        renderer.begin(GL10.GL_TRIANGLE_FAN);

        renderer.color(tint.r, tint.g, tint.b, 0.7F);
        // anchor shifts the 15-unit-tall quad along y: anchor 0 centres it on the axis, and anchor
        // 1 places it from 0 to 15.
        renderer.vertex(-1.0F, -7.5F + (7.5F * anchor), 0.0F);
        renderer.color(tint.r, tint.g, tint.b, 0.7F);
        renderer.vertex(-1.0F, 7.5F + (7.5F * anchor), 0.0F);
        renderer.color(tint.r, tint.g, tint.b, 0.7F);
        renderer.vertex(1.0F, 7.5F + (7.5F * anchor), 0.0F);

        renderer.color(tint.r, tint.g, tint.b, 0.7F);
        renderer.vertex(1.0F, -7.5F + (7.5F * anchor), 0.0F);
        renderer.end();
        gl.glPopMatrix();
    }

    public static void drawBeam(GL10 gl, ImmediateModeRenderer10 renderer, float rotation, float length, float shift, Color tint) {
        gl.glPushMatrix();
        gl.glRotatef(rotation, 0.0F, 0.0F, 1.0F);
        gl.glTranslatef(1.5F, 0.0F, 0.0F);
        renderer.begin(GL10.GL_TRIANGLE_FAN);
        renderer.color(tint.r, tint.g, tint.b, 0.7F);
        // shift moves both ends, so the quad spans from shift - length to shift + length and is
        // always 3 units thick.
        renderer.vertex(-length + shift, -1.5F, 0.0F);
        renderer.color(tint.r, tint.g, tint.b, 0.7F);
        renderer.vertex(-length + shift, 1.5F, 0.0F);
        renderer.color(tint.r, tint.g, tint.b, 0.7F);
        renderer.vertex(length + shift, 1.5F, 0.0F);
        renderer.color(tint.r, tint.g, tint.b, 0.7F);
        renderer.vertex(length + shift, -1.5F, 0.0F);
        renderer.end();
        gl.glPopMatrix();
    }
}
