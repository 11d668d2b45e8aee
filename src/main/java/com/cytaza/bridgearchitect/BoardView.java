package com.cytaza.bridgearchitect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The custom colour board of the Options screen: a row of swatches for the editor's background
 * colour (primaryColor), a row for its drawing colour (secondaryColor) and a preview of the
 * drawing colour on the background. Touches arrive from Options in the board's coordinates.
 */
public final class BoardView extends View {
    /**
     * A swatch's index is its slot across the board's width. The first entry has the same value as
     * GameSettings' default backColor.
     */
    static final int[] SWATCHES = { -13089140, 0xFF000000, 0xFFFFFFFF, 0xFF808080,
            0xFFC03030, 0xFF30A040, 0xFF3070D0, 0xFFF0C020 };
    int primaryColor;
    int secondaryColor;
    private int width, height;
    private int touchRow = -1;
    private Paint paint;

    /** The board takes the given area less a row for the Cancel and OK buttons below it. */
    BoardView(Context context, int width, int height, float scaledDensity, int primaryColor, int secondaryColor) {
        super(context);
        this.width = width;
        // At scaledDensity 2 this takes 96 px off the bottom.
        this.height = height - (int) (48 * scaledDensity);
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(16 * scaledDensity);
    }

    /** A touch picks the swatch under it in the row (0 background, 1 drawing) it began on. */
    void onTouchDown(int x, int y) {
        // Only the top two thirds are rows. With height 300, y 0–99 is row 0, 100–199 is row 1,
        // and 200 and more is the preview (-1). Below 3 px there is no row, and the range test
        // stops the division by zero from running.
        touchRow = y >= 0 && y < height / 3 * 2 ? y / (height / 3) : -1;
        onTouchMove(x, y);
    }

    void onTouchMove(int x, int y) {
        // A touch that began outside the rows is ignored until the next down. The x test keeps the
        // index inside the array.
        if (touchRow < 0 || x < 0 || x >= width) return;
        // With width 800, x 799 gives 799 * 8 / 800 = 7, the last swatch.
        int color = SWATCHES[x * SWATCHES.length / width];
        if (touchRow == 0) primaryColor = color; else secondaryColor = color;
        invalidate();
    }

    void onTouchUp(int x, int y) {
        onTouchMove(x, y);
        // Cleared so that moves after the up change nothing.
        touchRow = -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cells are whole pixels: width 805 gives cell 100 and leaves 5 px unfilled at the right.
        int cell = width / SWATCHES.length, band = height / 3, gap = band / 8;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(0, 0, width, band * 2, paint);
        for (int row = 0; row < 2; row++) {
            int chosen = row == 0 ? primaryColor : secondaryColor;
            for (int i = 0; i < SWATCHES.length; i++) {
                // The chosen swatch of each row is framed in yellow; alpha is ignored, as in the editor.
                if ((SWATCHES[i] & 0xFFFFFF) == (chosen & 0xFFFFFF)) {
                    paint.setColor(Color.YELLOW);
                    // The frame is inset by gap / 2 and the swatch by gap, so the yellow shows as
                    // a border gap / 2 wide.
                    canvas.drawRect(i * cell + gap / 2, row * band + gap / 2, (i + 1) * cell - gap / 2, (row + 1) * band - gap / 2, paint);
                }
                paint.setColor(SWATCHES[i]);
                canvas.drawRect(i * cell + gap, row * band + gap, (i + 1) * cell - gap, (row + 1) * band - gap, paint);
            }
        }
        // Alpha is forced opaque, so the preview looks the same whatever alpha is stored.
        paint.setColor(primaryColor | 0xFF000000);
        canvas.drawRect(0, band * 2, width, height, paint);
        paint.setColor(secondaryColor | 0xFF000000);
        paint.setStrokeWidth(gap);
        // A small truss in the drawing colour on the right of the preview.
        float top = band * 2 + gap * 2, bottom = height - gap, step = (width / 2 - gap) / 4;
        // Each pass draws one peak of width step. With width 800 and gap 12, step is (400 - 12) /
        // 4 = 97.
        for (int i = 0; i < 4; i++) {
            float x = width / 2 + i * step;
            canvas.drawLine(x, bottom, x + step / 2, top, paint);
            canvas.drawLine(x + step / 2, top, x + step, bottom, paint);
        }
        // The chord under the four peaks.
        canvas.drawLine(width / 2, bottom, width / 2 + step * 4, bottom, paint);
        // Six hex digits each with alpha dropped, drawn in the drawing colour with the baseline
        // one text height below top.
        canvas.drawText(String.format("#%06X / #%06X", primaryColor & 0xFFFFFF, secondaryColor & 0xFFFFFF), gap, top + paint.getTextSize(), paint);
    }
}
