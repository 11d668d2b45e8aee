package com.cytaza.bridgearchitect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

// -------------------------------------------------------------------------
/**
 * Main menu and level selection view.
 * 
 */
// -------------------------------------------------------------------------
public final class GameView
    extends View
{

    /** The time of last update in milliseconds. */
    long lastFrameTime = System.currentTimeMillis();
    /** Whether the background, vehicle and bridge end bitmaps were all loaded. */
    boolean hasBackground = false;
    /** The vertical spacing between the level rows, in percent of the height. */
    final float levelSpacing = 21f;


    /** Create a new [GameView] which can be used as the interaction interface. */
    public GameView(Context context, int screenWidth, int screenHeight)
    {
        super(context);
        loadingText = context.getResources().getText(R.string.Loading)
            .toString();
        width = screenWidth;
        height = screenHeight;

        // All sprite rectangles below are given in pixels of the 480 pixel high source art;
        // dividing by scale maps them to this screen, e.g. a height of 720 gives scale 0.667 and
        // 253 becomes about 380.
        scale = 480f / height;

        menuBitmap = loadBitmap(R.drawable.menu);
        menuBitmap2 = loadBitmap(R.drawable.menu2);
        levelSelBitmap = loadBitmap(R.drawable.levelsel);
        slevelBitmap = loadBitmap(R.drawable.slevel);
        backgroundBitmap = loadScaledBitmap(R.drawable.liv2);
        // The three decorative bitmaps are all or nothing: the assignments inside the condition
        // run left to right and stop at the first null, so the animated scene is only drawn when
        // every one of them loaded.
        if (backgroundBitmap != null
            && ((vehicleBitmap = loadScaledBitmap(R.drawable.vehicle)) != null)
            && ((bridgeEndBitmap = loadScaledBitmap(R.drawable.liv2x)) != null))
        {
            hasBackground = true;
        }
        else
        {
            // On partial failure the loaded bitmaps are recycled and all three fields nulled so
            // hasBackground stays false and release() does not touch them.
            if (backgroundBitmap != null)
            {
                backgroundBitmap.recycle();
            }
            if (vehicleBitmap != null)
            {
                vehicleBitmap.recycle();
            }
            if (bridgeEndBitmap != null)
            {
                bridgeEndBitmap.recycle();
            }
            backgroundBitmap = vehicleBitmap = bridgeEndBitmap = null;
        }
        Bitmap rateBitmap = loadBitmap(R.drawable.rate);
        // The rate button sits at 5% of the width and 80% of the height, independent of scale.
        rateButton = new TouchableImage(rateBitmap, 0.05f * width,
            0.80f * height);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(16);
        paint.setColor(Color.RED);

        viewRect = new Rect(0, 0, width, height);
        // scrollX is still 0 here, so the clip starts as the left screen width of the background.
        clipRect = new Rect((int)scrollX, 0, width + (int)scrollX, height);
        // The vehicle starts half a screen left of the visible area so it drives in from off
        // screen.
        vehicleX = -width / 2;

        menuOption3 = new ImageSprite(menuBitmap, 0, 0, 253 / scale,
            61 / scale, paint);
        menuOption5 = new ImageSprite(menuBitmap, 0, 62 / scale, 253 / scale,
            121 / scale, paint);
        menuOption4 = new ImageSprite(menuBitmap, 0, 124 / scale, 253 / scale,
            182 / scale, paint);
        menuOption1 = new ImageSprite(menuBitmap, 255 / scale, 0 / scale,
            509 / scale, 61 / scale, paint);
        menuOptionSelected = new ImageSprite(menuBitmap, 255 / scale,
            61 / scale, 509 / scale, 121 / scale, paint);
        menuOption2 = new ImageSprite(menuBitmap, 255 / scale, 124 / scale,
            509 / scale, 182 / scale, paint);
        titleSprite = new ImageSprite(menuBitmap2, 0, 0, 302 / scale,
            385 / scale, paint);
        subOption1 = new ImageSprite(menuBitmap2, 0, 387 / scale, 256 / scale,
            446 / scale, paint);
        subOption2 = new ImageSprite(menuBitmap2, 0, 447 / scale, 256 / scale,
            509 / scale, paint);
        waveLeft = new ImageSprite(menuBitmap2, 261 / scale, 398 / scale,
            300 / scale, 440 / scale, paint);
        waveRight = new ImageSprite(menuBitmap2, 261 / scale, 454 / scale,
            300 / scale, 496 / scale, paint);
        backButton = new ImageSprite(menuBitmap2, 0 / scale, 508 / scale,
            126 / scale, 538 / scale, paint);
        levelHeader = new ImageSprite(levelSelBitmap, 0, 0, 723 / scale,
            92 / scale, paint);
        levelFooter = new ImageSprite(levelSelBitmap, 0, 93 / scale,
            723 / scale, 114 / scale, paint);
        lockOverlay = new ImageSprite(levelSelBitmap, 724 / scale, 0,
            770 / scale, 90 / scale, paint);
        // These sprites exist only with the background; onDraw and any other user must check
        // hasBackground first.
        if (hasBackground)
        {
            bridgeEndLeft = new ImageSprite(bridgeEndBitmap, 0, 0,
                162 / scale, 94 / scale, paint);
            bridgeEndRight = new ImageSprite(bridgeEndBitmap, 163
                / scale, 0, 292 / scale, 94 / scale, paint);
            flyingBird = new ImageSprite(vehicleBitmap, 0, 0, 185 / scale,
                75 / scale, paint);
            vehicleSprite = new ImageSprite(vehicleBitmap, 186 / scale, 0,
                464 / scale, 75 / scale, paint);
        }
        // The level sheet is a 5 by 6 grid of 100 by 83 pixel tiles; index yy * 5 + xx, e.g.
        // column 2 of row 3 is tile 17.
        levelTiles = new ImageSprite[30];
        for (int yy = 0; yy < 6; yy++)
        {
            for (int xx = 0; xx < 5; xx++)
            {
                levelTiles[yy * 5 + xx] = new ImageSprite(slevelBitmap,
                    (0 + xx * 100) / scale, (0 + yy * 83) / scale,
                    (100 + xx * 100) / scale, (83 + yy * 83) / scale, paint);
            }
        }
    }


    /** Free bitmap references held by this view. */
    public final void release()
    {
        // The background bitmaps are null when hasBackground is false, so they are only recycled
        // under that flag.
        if (hasBackground)
        {
            backgroundBitmap.recycle();
            vehicleBitmap.recycle();
            bridgeEndBitmap.recycle();
        }
        menuBitmap.recycle();
        menuBitmap2.recycle();
        levelSelBitmap.recycle();
        slevelBitmap.recycle();
        rateButton.bitmap.recycle();
    }

    /** Int value used to remember the currently selected level. */
    private int pendingLevel;
    /** Remember the level and request the loading text to be shown. */
    private void setPendingLevel(int level)
    {
        // Loading is reported in two steps: onDraw sets loadingDone after drawing the text once,
        // and consumePending then hands the level over.
        showLoading = true;
        loadingDone = false;
        pendingLevel = level;
    }
    /**
     * Returns true once after the loading text has been drawn and resets the
     * loading flags.
     */
    final boolean consumePending()
    {
        // Only true after at least one frame showed the loading text, so the text is visible
        // before the blocking level load starts.
        if (loadingDone)
        {
            // consumption is one time operation -> reset flags
            showLoading = false;
            loadingDone = false;
            return true;
        }
        else
        {
            return false;
        }
    }
    /** When true, then show the loading text. */
    boolean showLoading;
    /** Indicates whether the loading text has been rendered at least once. */
    boolean loadingDone;
    /** The localized text to show during the level load time. */
    String loadingText;


    /** Load a bitmap, retrying once after a garbage collection. */
    private Bitmap loadBitmap(int id)
    {
        try
        {
            // On the first failure, running out of memory included, a garbage collection is
            // requested and decoding tried once more; a second failure propagates to the caller.
            return decodeBitmap(id);
        }
        catch (Exception | OutOfMemoryError ex)
        {
            // Desperate try to set free some GC-able objects
            System.gc();
            return decodeBitmap(id);
        }
    }


    /** Load a optionally scaled bitmap, returns null if it could not be
     * loaded. */
    private Bitmap loadScaledBitmap(int id)
    {
        Bitmap unscaledBmp;
        try
        {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Density scaling is turned off so the bitmap keeps its source pixel size and only
            // scale decides the final size.
            opts.inScaled = false;
            unscaledBmp = BitmapFactory.decodeResource(getResources(),
                id, opts);
            // At exactly 480 pixels the source size is used unchanged.
            if (height == 480)
            {
                // no need for scaling
                return unscaledBmp;
            }
        }
        catch (Exception | OutOfMemoryError ex)
        {
            // Any decode failure yields null, which the constructor treats as a missing
            // background.
            return null;
        }
        try
        {
            // try scaling
            Bitmap scaledBmp = Bitmap.createScaledBitmap(unscaledBmp,
                (int)(unscaledBmp.getWidth() / scale),
                (int)(unscaledBmp.getHeight() / scale), true);
            // createScaledBitmap may return its input when the size already matches; recycling it
            // then would free the result.
            if (scaledBmp != unscaledBmp)
            {
                unscaledBmp.recycle();
            }
            return scaledBmp;
        }
        catch (Exception | OutOfMemoryError e)
        {
            // free image
            unscaledBmp.recycle();
            return null;
        }
    }


    /** Load a scaled bitmap. */
    private Bitmap decodeBitmap(int id)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;
        Bitmap unscaledBmp = BitmapFactory.decodeResource(getResources(), id,
            opts);
        Bitmap scaledBmp;
        // Same scaling as loadScaledBitmap, but failures are not caught here so loadBitmap can
        // retry.
        if (height != 480)
        {
            scaledBmp = Bitmap.createScaledBitmap(unscaledBmp, (int)(unscaledBmp
                .getWidth() / scale), (int)(unscaledBmp.getHeight() / scale),
                true);
            if (scaledBmp != unscaledBmp)
            {
                unscaledBmp.recycle();
                unscaledBmp = scaledBmp;
            }
        }
        return unscaledBmp;
    }

    /** Set the measured size to the width and height of this view. */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The view always claims the screen size given at construction and ignores the measure
        // specs.
        setMeasuredDimension(width, height);
    }

    /** Is called whenever the View object has to render itself. Draws either
     * the level selection or the animated main menu. */
    @Override
    protected final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        paint.setColor(Color.BLACK);
        canvas.drawRect(0, 0, width, height, paint);
        if (!onMenu)
        {
            // level selection
            for (int yy = 0; yy < 4; yy++)
            {
                for (int xx = 0; xx < 6; xx++)
                {
                    // Tiles are picked with a stride of 6 here while the sheet was cut with a
                    // stride of 5, so each id does not map to the tile with the same grid position
                    // in the sheet.
                    int levelID = yy * 6 + xx;
                    // draw level
                    levelTiles[yy * 6 + xx].draw(canvas, 16f * xx / 100f
                        * width + 0.02f * width,
                        levelSpacing * (yy + 1) / 100f * height
                            + scrollOffset);

                    // draw lock?
                    if (levelID >= unlockedLevels && levelID <= 23)
                    {
                        lockOverlay.draw(canvas, 16f * xx / 100f * width
                            + 0.06f * width, levelSpacing * yy / 100f
                            * height + scrollOffset + 0.25f * height);
                    }
                }
            }
            // The bonus level tile is drawn at 126% of the height, below the regular grid, so it
            // is only reachable by scrolling.
            levelTiles[6].draw(canvas, 0.02f * width, 1.26f * height
                + scrollOffset);
            // draw it locked?
            if (!bonusUnlocked)
            {
                // A translucent black box of one tile size darkens the bonus tile while it is
                // locked.
                paint.setColor(0x50000000);
                canvas.drawRect(0.02f * width, 1.26f * height + scrollOffset,
                    0.02f * width + 100f / scale, 1.26f * height + scrollOffset
                        + 83f / scale, paint);
                paint.setColor(Color.BLACK);
            }
            // "S"
            paint.setColor(0xfffdd227);
            paint.setTextSize(32f / scale);
            paint.setFakeBoldText(true);
            canvas.drawText("S", 0.08f * width, 1.05f * height + scrollOffset
                + 0.32f * height, paint);

            paint.setColor(Color.BLACK);
            for (int xx = 0; xx < 6; xx++)
            {
                int l = xx + 24;
                // Tiles 24..29 go below the bonus; (xx + 1) % 6 puts the first in column 1 and xx
                // / 5 moves the last to the next row at column 0.
                levelTiles[l].draw(canvas, 16f * ((xx + 1) % 6) / 100f
                    * width + 0.02f * width, levelSpacing
                    * (xx / 5 + 6) / 100f * height + scrollOffset);
            }
            // The header is drawn after the tiles and does not scroll, so it covers tiles scrolled
            // under it.
            levelHeader.draw(canvas, 0, -1);
            levelFooter.draw(canvas, 0, 90f / scale);
            levelFooter.draw(canvas, 0, 1.23f * height + scrollOffset);
            backButton.draw(canvas, width * 0.5f - 63f / scale, 0.84f * height
                + scrollOffset + 0.25f * height);

            // draw loading
            if (showLoading)
            {
                paint.setColor(0xfffdd227);
                canvas.drawText(loadingText, width / 2, height * 0.9f, paint);
                paint.setColor(Color.BLACK);
                // Marks that the loading text reached the screen; consumePending waits for this.
                loadingDone = true;
            }
        }
        else
        {
            long mills = System.currentTimeMillis();
            // Animation speed depends on the real time between frames, not on the frame rate.
            long delta = mills - lastFrameTime;
            /* Update */
            if (hasBackground)
            {
                // The vehicle moves right at a slightly random speed of about one reference pixel
                // per 8 to 10 ms.
                vehicleX += delta
                    / (8f + (float)Math.random() * 2.0f)
                    / scale;
                // Once the vehicle is two screens past the background end it restarts just left of
                // the screen, with the bird shown in about 90% of the runs.
                if (vehicleX > backgroundBitmap.getWidth() + 2 * width)
                {
                    vehicleX = -width + (float)Math.random() * width / 4.0f;
                    if (Math.random() > 0.1)
                    {
                        showBird = true;
                    }
                    else
                    {
                        showBird = false;
                    }
                }
                // The camera keeps the vehicle half a screen from the left, clamped to the
                // background bounds.
                scrollX = vehicleX - width / 2;
                if (scrollX < 0)
                {
                    scrollX = 0;
                }
                if (scrollX > backgroundBitmap.getWidth() - width)
                {
                    scrollX = backgroundBitmap.getWidth() - width;
                }
                clipRect.left = (int)scrollX;
                clipRect.top = 0;
                clipRect.right = width + (int)scrollX;
                clipRect.bottom = height;
                canvas.drawBitmap(backgroundBitmap, clipRect, viewRect, paint);
                vehicleSprite.draw(canvas, vehicleX - scrollX, 243f / scale);
                if (showBird)
                {
                    flyingBird.draw(canvas, vehicleX - scrollX - 185f / scale,
                        243f / scale);
                }
                // Bridges are drawn in 480 pixel reference units: a deck of 120 wide dark beams at
                // y 320, a lighter top chord at y 240 and diagonals forming triangles between
                // them.
                float start = 160;
                int segments = 5;
                for (int xx = 0; xx < segments; xx++)
                {
                    float x1 = start + xx * 120;
                    float y1 = 320;
                    float x2 = start + xx * 120 + 120;
                    float y2 = 320;
                    drawSegment(canvas, x1, y1, x2, y2, true);
                }
                for (int k = 0; k < segments - 1; k++)
                {
                    float x1 = start + 80 + k * 120;
                    float y1 = 240;
                    float x2 = start + 80 + k * 120 + 120;
                    float y2 = 240;
                    drawSegment(canvas, x1, y1, x2, y2, false);
                }
                for (int k = 0; k < segments; k++)
                {
                    drawSegment(canvas, start + k * 120, 320, start + k * 120
                        + 80, 240, false);
                    drawSegment(canvas, start + k * 120 + 80, 240, start + k
                        * 120 + 120, 320, false);
                }
                // second bridge
                start = 880;
                segments = 3;
                for (int xx = 0; xx < segments; xx++)
                {
                    float x1 = start + xx * 120;
                    float y1 = 320;
                    float x2 = start + xx * 120 + 120;
                    float y2 = 320;
                    drawSegment(canvas, x1, y1, x2, y2, true);
                }
                for (int k = 0; k < segments - 1; k++)
                {
                    float x1 = start + 80 + k * 120;
                    float y1 = 240;
                    float x2 = start + 80 + k * 120 + 120;
                    float y2 = 240;
                    drawSegment(canvas, x1, y1, x2, y2, false);
                }
                for (int k = 0; k < segments; k++)
                {
                    drawSegment(canvas, start + k * 120, 320, start + k * 120
                        + 80, 240, false);
                    drawSegment(canvas, start + k * 120 + 80, 240, start + k
                        * 120 + 120, 320, false);
                }

                // The bridge end tiles scroll with the background, so their positions subtract
                // scrollX.
                bridgeEndLeft.draw(canvas, -1f / scale - scrollX,
                    227f / scale);
                bridgeEndRight.draw(canvas, 756f / scale - scrollX,
                    228f / scale);

            }
            paint.setColor(Color.BLACK);
            titleSprite.draw(canvas, 0.51f * width, 0.10f * height);
            if (inSubMenu)
            {
                subOption1.draw(canvas, 0.54f * width, 0.3f * height);
                subOption2.draw(canvas, 0.54f * width, 0.5f * height);
                if (selectedIndex >= 0)
                {
                    menuOptionSelected.draw(canvas, 0.54f * width,
                        (30f + selectedIndex * 20f) / 100f * height);
                }
            }
            else
            {
                menuOption1.draw(canvas, 0.54f * width, 0.18f * height);
                menuOption2.draw(canvas, 0.54f * width, 0.31f * height);
                menuOption3.draw(canvas, 0.54f * width, 0.44f * height);
                menuOption4.draw(canvas, 0.54f * width, 0.57f * height);
                menuOption5.draw(canvas, 0.54f * width, 0.70f * height);
                if (selectedIndex >= 0)
                {
                    menuOptionSelected.draw(canvas, 0.54f * width,
                        (18f + selectedIndex * 13f) / 100f * height);
                }
                // The swing angle moves between -1.5 and 1.5, reversing direction at each limit.
                swingAngle -= delta / 700F * swingSpeed * 25f;
                if (swingAngle <= -1.5f)
                {
                    swingSpeed = -swingSpeed;
                    swingAngle = -1.5f;
                }
                if (swingAngle > 1.5f)
                {
                    swingSpeed = -swingSpeed;
                    swingAngle = 1.5f;
                }
                // left is positive only when the angle exceeds 0.5 and right negative only below
                // -0.5, so at most one wave fades in at a time, reaching alpha 220 at full swing.
                float dist = 0.5f;
                float right = swingAngle + dist;
                float left = swingAngle - dist;
                if (left < 0)
                {
                    left = 0;
                }
                if (right > 0)
                {
                    right = 0;
                }
                waveLeft.paint.setAlpha((int)(left * 220f));
                waveLeft.draw(canvas, 0.54f * width + 20f / scale,
                    0.18f * height + 5f / scale);
                waveRight.paint.setAlpha((int)(-right * 220f));
                waveRight.draw(canvas, 0.54f * width + 193f / scale,
                    0.18f * height + 5f / scale);
            }
            // Stored after all updates so the next frame measures its delta from this one.
            lastFrameTime = mills;
            // draw the rate image, tinted while it is pressed
            paint.setColor(Color.WHITE);
            if (rateButton.highlighted)
            {
                // The color filter is reset after drawing because paint is shared with all other
                // drawing.
                paint.setColorFilter(rateButton.tintFilter);
            }
            else
            {
                paint.setColorFilter(null);
            }
            canvas.drawBitmap(rateButton.bitmap, rateButton.sourceBounds,
                rateButton.hitBounds, paint);
            paint.setColorFilter(null);
        }
    }
    /** Handle to a "Rate us" view. */
    TouchableImage rateButton;
    /** The vehicle is drawn using this Bitmap. */
    Bitmap vehicleBitmap;
    /** Sprite of the vehicle driving over the bridges. */
    ImageSprite vehicleSprite;
    /** Sprite drawn behind the vehicle when showBird is set. */
    ImageSprite flyingBird;
    /** Scaled bitmap with which the background is drawn. */
    Bitmap backgroundBitmap;
    /** Scaled bitmap holding the bridge end pieces. */
    Bitmap bridgeEndBitmap;
    /** Left bridge end piece. */
    ImageSprite bridgeEndLeft;
    /** Right bridge end piece. */
    ImageSprite bridgeEndRight;
    /** Current horizontal position of the vehicle. */
    float vehicleX;
    /** Whether or not to draw the flyingBird sprite. */
    boolean showBird;
    /** The slevel.png is a bitmap containing all level tiles. */
    Bitmap slevelBitmap;
    /** Bitmap containing the level selection header, footer and lock image. */
    Bitmap levelSelBitmap;
    /** Sprites of all level tiles. */
    ImageSprite[] levelTiles;
    /** Header and footer of the level selection. */
    ImageSprite levelHeader, levelFooter;
    /** Drawn over levels that are still locked. */
    ImageSprite lockOverlay;
    /** True while the main menu is shown, false during level selection. */
    boolean onMenu = true;
    boolean inSubMenu;
    /** Current scrolling of the menu. */
    int scrollOffset;
    /** Float level angle of swing. */
    float swingAngle = 1f;
    /** Float level speed of swing. */
    float swingSpeed = 0.2f;
    /** Bitmap containing the main menu entries. */
    Bitmap menuBitmap;
    /** Bitmap containing the title, the sub menu entries and the back button. */
    Bitmap menuBitmap2;
    /** Current width of the Viewport. */
    int width;
    /** Current height of the Viewport. */
    int height;
    /** The viewPort defined by this.width and this.height. */
    Rect viewRect;
    /** ClipRect is the source drawing area. */
    Rect clipRect;
    /** Current horizontal scroll offset of the background. */
    float scrollX;
    /** The scale factor relative to a height of 480 pixels. */
    float scale;
    /** Instance which handles the paintings on the Canvas. */
    private Paint paint;
    /** Sprites to show when rendering. */
    ImageSprite menuOption1;
    ImageSprite menuOption2;
    ImageSprite menuOption3;
    ImageSprite menuOption4;
    ImageSprite menuOption5;
    ImageSprite menuOptionSelected;
    ImageSprite titleSprite;
    ImageSprite subOption1, subOption2;
    ImageSprite waveLeft;
    ImageSprite waveRight;
    ImageSprite backButton;
    int selectedIndex = -1;
    boolean dragged;
    int lastTouchY;
    float downX;
    float downY;
    int unlockedLevels;
    boolean bonusUnlocked;
    int reserved;


    /** Handle a touch down event. */
    final void onTouchDown(int x, int y)
    {
        if (inSubMenu)
        {
            selectedIndex = hitSubMenu(x, y);
        }
        else
        {
                if (onMenu)
                {
                    // The rate highlight is set on press and move so it shows before the finger is
                    // lifted.
                    selectedIndex = hitMainMenu(x, y);
                    // needs to be check before actually releasing touch
                    if (rateButton.contains(x, y))
                    {
                        rateButton.highlighted = true;
                    }
                    else
                    {
                        rateButton.highlighted = false;
                    }
                }
            downX = x;
            downY = lastTouchY = y;
            dragged = false;
        }
    }

    /** Handle a touch move event, scrolling the level selection. */
    final void onTouchMove(int x, int y)
    {
        if (inSubMenu)
        {
            selectedIndex = hitSubMenu(x, y);
        }
        else
        {
                if (onMenu)
                {
                    selectedIndex = hitMainMenu(x, y);
                    // needs to be check before actually releasing touch
                    if (rateButton.contains(x, y))
                    {
                        rateButton.highlighted = true;
                    }
                    else
                    {
                        rateButton.highlighted = false;
                    }
                }
                else
                {
                    // Vertical moves scroll the level list; the offset is held between minus two
                    // thirds of the height and 50 reference pixels.
                    float delta = y - lastTouchY;
                    if (delta != 0)
                    {
                        scrollOffset += delta;
                        if (scrollOffset < -height * 2 / 3)
                        {
                            scrollOffset = -height * 2 / 3;
                        }
                        if (scrollOffset > 50f / scale)
                        {
                            scrollOffset = (int)(50f / scale);
                        }
                        lastTouchY = y;
                    }
                    // A single move of more than 30 pixels counts as a drag, so the later release
                    // selects nothing.
                    if (Math.abs(delta) > 30)
                    {
                        dragged = true;
                    }
                }
        }
    }

    /** Handle a touch up event. Returns 5 for the rate button, otherwise the
     * main menu entry or -1. */
    final int onTouchUp(int x, int y)
    {
        int result = -1;
        // After a drag the release is ignored and the highlight is kept.
        if (!dragged)
        {
            selectedIndex = -1;
            rateButton.highlighted = false;
            if (rateButton.contains(x, y))
            {
                result = 5;
            }
            else
            {
                result = hitMainMenu(x, y);
            }
        }
        return result;
    }


    /** Returns the selected levelID. Level IDs start with 0. Returns "-1" if no
     * level has been selected. */
    final int hitLevel(int x, int y)
    {
        int levelID = -1;
        // A release more than 40 pixels from the press in either direction is treated as
        // scrolling, not as a tap.
        if (Math.abs(downX - x) <= 40f && Math.abs(downY - y) <= 40f)
        {
            // A tap in the header area above 92 reference pixels returns to the main menu.
            if (y < 92f / scale)
            {
                // return to menu
                onMenu = true;
            }
            else
            {
                // Converts the touch to list coordinates by removing the current scroll.
                y -= scrollOffset;
                int row = -1;
                for (int xx = 0; xx < 6; xx++)
                {
                    if (x > 0.02f * width + xx * 16f / 100f * width
                        && x < 0.02f * width + xx * 16f / 100f * width
                            + 100f / scale)
                    {
                        for (int yy = 0; yy < 7; yy++)
                        {
                            if (y > 0.21f * height + yy * levelSpacing
                                / 100f * height
                                && y < 0.21f * height + 83f / scale + yy
                                    * levelSpacing / 100f * height)
                            {
                                // Row 4 is the bonus row and yields no id; rows after it move up
                                // one so rows 5 and 6 give ids 24 to 35 by column.
                                if (yy < 4)
                                {
                                    row = yy;
                                }
                                if (yy == 4)
                                {
                                    row = -1;
                                    return row;
                                }
                                if (yy > 4)
                                {
                                    row = yy - 1;
                                }
                            }
                        }
                        if (row != -1)
                        {
                            levelID = row * 6 + xx;
                            break;
                        }
                    }
                }
            }
        }
        if (levelID == -1)
        {
            return -1;
        }
        else
        {
            if (levelID < 24)
            {
                // Regular levels start only when unlocked; level 0 can always start. Pending
                // levels are 1-based.
                if (levelID < unlockedLevels || levelID == 0)
                {
                    // start loading
                    setPendingLevel(levelID + 1);
                }
            }
            // is it a bonus level?
            if (bonusUnlocked)
            {
                if (levelID == 24)
                {
                    // start loading
                    setPendingLevel(levelID + 1);
                }
            }
            // Ids 25 to 30 load without any unlock check.
            if (levelID == 25 || levelID == 26)
            {
                setPendingLevel(levelID + 1);
            }
            if (levelID == 27)
            {
                setPendingLevel(levelID + 1);
            }
            if (levelID == 28 || levelID == 29 || levelID == 30)
            {
                setPendingLevel(levelID + 1);
            }
        }
        this.invalidate();
        // The returned id is 0-based even when the level stays locked and nothing loads.
        return levelID;
    }


    /** Returns the selected sub menu ID. Returns "-1" if nothing has been
     * selected. */
    final int hitSubMenuAt(int x, int y)
    {
        return hitSubMenu(x, y);
    }


    /* hit tests for touch events. */
    private int hitMainMenu(float x, float y)
    {
        // The hit area starts at 60% of the width, while the entries are drawn from 54%.
        if (x > 0.60f * width && x < 0.60f * width + 253f / scale)
        {
            if (y > 0.18f * height && y < 0.18f * height + 61f / scale)
            {
                return 0;
            }
            else if (y > 0.31f * height && y < 0.31f * height + 61f / scale)
            {
                return 1;
            }
            else if (y > 0.44f * height && y < 0.44f * height + 61f / scale)
            {
                return 2;
            }
            else if (y > 0.57f * height && y < 0.57f * height + 61f / scale)
            {
                return 3;
            }
            else if (y > 0.70f * height && y < 0.70f * height + 61f / scale)
            {
                return 4;
            }
        }
        return -1;
    }


    private int hitSubMenu(float x, float y)
    {
        if (x > width * 0.60f && x < width * 0.6f + 253f / scale)
        {
            if (y > height * 0.3f && y < height * 0.3f + 61f / scale)
            {
                return 0;
            }
            else if (y > height * 0.5f && y < height * 0.5f + 61f / scale)
            {
                return 1;
            }
        }
        return -1;
    }


    /** Draw a beam between two points given in 480 pixel reference
     * coordinates. */
    private void drawSegment(Canvas canvas, float x1, float y1, float x2,
        float y2, boolean aligned)
    {
        float thickness = 8f / scale;
        float space = 4f / scale;
        x1 /= scale;
        x2 /= scale;
        y1 /= scale;
        y2 /= scale;
        x1 -= scrollX;
        x2 -= scrollX;
        float dx = x1 - x2;
        float dy = y1 - y2;
        float hyp = (float)Math.sqrt(dx * dx + dy * dy);
        // (px, py) is the unit normal of the beam, scaled to 5 reference pixels; the rectangle
        // starts offset by it.
        float px = dy / hyp;
        float py = -dx / hyp;
        px *= 5f / scale;
        py *= 5f / scale;
        // The beam is made 4 reference pixels longer so neighbouring beams overlap at the joints.
        hyp += space;
        // atan2(0, -1) is pi, so the angle is turned half a turn and wrapped to -pi..pi, since dx
        // and dy point from the end back to the start.
        double angle = Math.atan2(0, -1);
        double atan = Math.atan2(dy, dx);
        atan -= angle;
        while (atan > Math.PI)
        {
            atan -= Math.PI * 2;
        }
        while (atan < -Math.PI)
        {
            atan += Math.PI * 2;
        }
        atan = atan / Math.PI * 180f;
        if (aligned)
        {
            paint.setColor(0xff111111);
        }
        else
        {
            paint.setColor(0xffa5a5a5);
        }
        // The canvas transform is restored so later drawing is not rotated.
        canvas.save();
        canvas.translate(x1 - px, y1 - py);
        canvas.rotate((float)atan);
        canvas.drawRect(0, 0, 0 + hyp, thickness + 0, paint);
        canvas.restore();
    }

}
