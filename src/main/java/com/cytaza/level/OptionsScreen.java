/*
 * Draws a two-page options menu and maps taps on it to changes in the static GameSettings fields.
 * Each toggle writes GameSettings first and then copies the value into a local flag that draw()
 * reads; the constructor seeds those flags from GameSettings, and setActive(false) saves the
 * settings. The static animationEnabled flag picks the layout. When it is true, the stress option
 * sits on the second page and the bottom row of the main page opens that page. Otherwise the
 * stress option occupies that bottom row. The tap bands line up with the rows draw() lays out in a
 * 720 by 480 projection.
 */
package com.cytaza.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.cytaza.bridgearchitect.R;
import com.cytaza.support.GameSettings;

public final class OptionsScreen {

    public static boolean animationEnabled;
    /**
     * When false, the stop-motion row is neither drawn nor tappable, and the constructor forces
     * its check off.
     */
    public static boolean stopMotionAvailable;
    /**
     * normalDifficulty and hardDifficulty together encode three levels: neither set is easy, only
     * normal set is normal, both set is hard.
     */
    boolean normalDifficulty;
    boolean hardDifficulty;
    boolean highPrecision;
    private boolean disabled;
    /**
     * Selects both which page draw() renders and which set of tap bands handleTap tests.
     */
    boolean onMainPage;
    /**
     * Seconds of pulse animation, advanced in draw() only while animationEnabled is true.
     */
    float animTime;
    public boolean active;
    private final SpriteBatch batch;
    BitmapFont font;
    BridgeHudRenderer backdrop;
    BridgeEditor.EditorHost resources;
    Sprite diffIcon;
    Sprite checkIcon;
    boolean scrollingTiltChecked;
    boolean stressChecked;
    boolean drawingChecked;
    boolean stopMotionChecked;

    static {
        OptionsScreen.stopMotionAvailable = true;
        OptionsScreen.animationEnabled = true;
    }

    public OptionsScreen(final BitmapFont font, final TextureAtlas textureAtlas, final BridgeHudRenderer backdrop, final BridgeEditor.EditorHost resources) {
        this.disabled = false;
        this.onMainPage = true;
        this.animTime = 0.0f;
        this.active = false;
        this.batch = new SpriteBatch();
        this.font = font;
        this.backdrop = backdrop;
        this.resources = resources;
        (this.diffIcon = textureAtlas.createSprite("diff")).setPosition(379.0f, 318.0f);
        this.diffIcon.setSize(28.0f, 28.0f);
        (this.checkIcon = textureAtlas.createSprite("check")).setPosition(0.0f, 0.0f);
        this.checkIcon.setSize(28.0f, 28.0f);
        this.checkIcon.setColor(1.0f, 1.0f, 0.0f, 1.0f);
        this.scrollingTiltChecked = GameSettings.viewfinder;
        this.stressChecked = GameSettings.stressTest;
        this.drawingChecked = GameSettings.drawingInfo;
        if (OptionsScreen.stopMotionAvailable) {
            this.stopMotionChecked = GameSettings.stopMotion;
        }
        else {
            this.stopMotionChecked = false;
        }
        // Turns the stored integer settings into the boolean flags that draw() reads.
        this.applyDifficulty(GameSettings.difficulty);
        this.applyPrecision(GameSettings.gridSize);
    }

    public static void resetState() {
    }

    public final void draw() {
        // Origin is bottom left, so larger y is higher on screen. The rows below match the y bands
        // in handleTap; for example, the grid frame at 406 falls in the 390 to 480 band.
        this.batch.getProjectionMatrix().setToOrtho2D(0.0f, 0.0f, 720.0f, 480.0f);
        final GL10 gl = Gdx.app.getGraphics().getGL10();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // Backdrop shapes are drawn with blending before any batch pass, so text and icons land on
        // top of them.
        this.backdrop.drawBackground(gl);
        if (OptionsScreen.animationEnabled) {
            if (this.onMainPage) {
                this.backdrop.drawPulse(gl, 20.0f, 1, this.animTime);
            }
            else {
                this.backdrop.drawPulse(gl, 430.0f, 0, this.animTime);
            }
            this.animTime += Gdx.graphics.getDeltaTime();
        }
        // Frame boxes behind each option row. The bottom frame on the main page exists only when
        // the stress option lives on this page.
        if (this.onMainPage) {
            this.backdrop.drawFrame(gl, 332.0f, 406.0f, 71.0f);
            this.backdrop.drawFrame(gl, 332.0f, 318.0f, 105.0f);
            this.backdrop.drawFrame(gl, 36.0f, 230.0f, 14.0f);
            this.backdrop.drawFrame(gl, 36.0f, 142.0f, 14.0f);
            if (!OptionsScreen.animationEnabled) {
                this.backdrop.drawFrame(gl, 36.0f, 54.0f, 14.0f);
            }
        }
        else {
            this.backdrop.drawFrame(gl, 36.0f, 362.0f, 14.0f);
            if (OptionsScreen.stopMotionAvailable) {
                this.backdrop.drawFrame(gl, 36.0f, 274.0f, 14.0f);
            }
        }
        gl.glDisable(GL10.GL_BLEND);
        this.batch.begin();
        // Font scale and color persist on the shared font between calls. Each section therefore
        // sets the scale it needs, and the difficulty title briefly drops to 0.8 before returning
        // to 0.85.
        this.font.setScale(0.85f);
        this.font.setColor(0.992f, 0.823f, 0.152f, 1.0f);
        if (this.onMainPage) {
            this.font.draw(this.batch, this.resources.getString2(R.string.OptionsGrid), 32.0f, 428.0f);
            this.font.setScale(0.8f);
            this.font.draw(this.batch, this.resources.getString2(R.string.OptionsDifficulty), 32.0f, 340.0f);
            this.font.setScale(0.85f);
            this.font.draw(this.batch, this.resources.getString2(R.string.OptionsScrollingTilting), 82.0f, 252.0f);
            this.font.draw(this.batch, this.resources.getString2(R.string.OptionsDrawing), 82.0f, 164.0f);
            if (!OptionsScreen.animationEnabled) {
                this.font.draw(this.batch, this.resources.getString2(R.string.OptionsStress), 82.0f, 76.0f);
            }
        }
        else {
            this.font.draw(this.batch, this.resources.getString2(R.string.OptionsStress), 82.0f, 384.0f);
            if (OptionsScreen.stopMotionAvailable) {
                this.font.draw(this.batch, this.resources.getString2(R.string.OptionsStopMotion), 82.0f, 296.0f);
            }
        }
        this.font.setScale(0.52f);
        if (this.onMainPage) {
            this.font.draw(this.batch, this.resources.getString2(R.string.OptionsGridDesc), 35.0f, 388.0f);
            this.font.draw(this.batch, this.resources.getString2(R.string.OptionsDifficultyDesc), 35.0f, 300.0f);
            this.font.draw(this.batch, this.resources.getString2(R.string.OptionsScrollingTiltingDesc), 35.0f, 212.0f);
            this.font.draw(this.batch, this.resources.getString2(R.string.OptionsDrawingDesc), 35.0f, 124.0f);
            if (!OptionsScreen.animationEnabled) {
                this.font.draw(this.batch, this.resources.getString2(R.string.OptionsStressDesc), 35.0f, 36.0f);
            }
        }
        else {
            this.font.draw(this.batch, this.resources.getString2(R.string.OptionsStressDesc), 35.0f, 344.0f);
            if (OptionsScreen.stopMotionAvailable) {
                this.font.draw(this.batch, this.resources.getString2(R.string.OptionsStopMotionDesc), 35.0f, 256.0f);
            }
        }
        this.batch.end();
        this.batch.begin();
        this.batch.setColor(Color.WHITE);
        if (this.onMainPage) {
            if (this.scrollingTiltChecked) {
                this.checkIcon.setPosition(38.0f, 232.0f);
                this.checkIcon.draw(this.batch);
            }
            if (this.drawingChecked) {
                this.checkIcon.setPosition(38.0f, 144.0f);
                this.checkIcon.draw(this.batch);
            }
            if (!OptionsScreen.animationEnabled && this.stressChecked) {
                this.checkIcon.setPosition(38.0f, 56.0f);
                this.checkIcon.draw(this.batch);
            }
        }
        else {
            if (this.stressChecked) {
                this.checkIcon.setPosition(38.0f, 364.0f);
                this.checkIcon.draw(this.batch);
            }
            if (this.stopMotionChecked) {
                this.checkIcon.setPosition(38.0f, 276.0f);
                this.checkIcon.draw(this.batch);
            }
        }
        // Difficulty meter: one icon always, a second from normal up, a third for hard, plus the
        // matching label. For example, difficulty 2 draws icons at x 336 and 424 and the normal
        // label.
        if (this.onMainPage) {
            this.diffIcon.setPosition(336.0f, 318.0f);
            this.diffIcon.draw(this.batch);
            this.font.setScale(0.7f);
            this.font.setColor(0.992f, 0.823f, 0.152f, 1.0f);
            if (this.normalDifficulty) {
                this.diffIcon.setPosition(424.0f, 318.0f);
                this.diffIcon.draw(this.batch);
                if (this.hardDifficulty) {
                    this.diffIcon.setPosition(514.0f, 318.0f);
                    this.diffIcon.draw(this.batch);
                    this.font.draw(this.batch, this.resources.getString2(R.string.HighscoreHard), 552.0f, 340.0f);
                }
                else {
                    this.font.draw(this.batch, this.resources.getString2(R.string.HighscoreNormal), 552.0f, 340.0f);
                }
            }
            else {
                this.font.draw(this.batch, this.resources.getString2(R.string.HighscoreEasy), 552.0f, 340.0f);
            }
            // Precision meter on the grid row: one icon for normal, two for high.
            this.diffIcon.setPosition(334.0f, 406.0f);
            this.diffIcon.draw(this.batch);
            if (this.highPrecision) {
                this.diffIcon.setPosition(424.0f, 406.0f);
                this.diffIcon.draw(this.batch);
                this.font.draw(this.batch, this.resources.getString2(R.string.OptionsPrecisionHigh), 490.0f, 428.0f);
            }
            else {
                this.font.draw(this.batch, this.resources.getString2(R.string.OptionsPrecisionNormal), 490.0f, 428.0f);
            }
        }
        this.batch.end();
    }

    /**
     * Values up to 1 map to easy, 2 to normal, and anything above 2 to hard, so out-of-range
     * values are absorbed rather than rejected.
     */
    private void applyDifficulty(final int difficulty) {
        if (difficulty > 1) {
            this.normalDifficulty = true;
        }
        else {
            this.normalDifficulty = false;
        }
        if (difficulty > 2) {
            this.hardDifficulty = true;
        }
        else {
            this.hardDifficulty = false;
        }
    }

    /**
     * Any grid size above 1 counts as high precision.
     */
    private void applyPrecision(final int gridSize) {
        if (gridSize > 1) {
            this.highPrecision = true;
        }
        else {
            this.highPrecision = false;
        }
    }

    /**
     * Only the batch built in the constructor is released. The font, atlas and backdrop come from
     * the caller.
     */
    public final void dispose() {
        this.batch.dispose();
    }

    /**
     * Deactivation is the point where changes made through the tap handlers are saved.
     */
    public final void setActive(final boolean active) {
        this.active = active;
        if (!this.active) {
            GameSettings.saveSettings();
        }
    }

    public final boolean isActive() {
        return this.active;
    }

    /**
     * Every band is tested rather than stopping at the first match. The bands on each page do not
     * overlap, so one tap changes at most one option. A tap exactly on a boundary, such as y 390,
     * falls in no band. The page switch sits inside the if/else, so the same tap is never also
     * handled by the new page. Always returns false.
     */
    public final boolean handleTap(final int x, final int y) {
        boolean stressTest = true;
        if (!this.onMainPage) {
            if (y > 320 && y < 410) {
                GameSettings.stressTest = !GameSettings.stressTest;
                this.stressChecked = GameSettings.stressTest;
            }
            if (OptionsScreen.stopMotionAvailable && y > 230 && y < 310) {
                GameSettings.stopMotion = !GameSettings.stopMotion;
                this.stopMotionChecked = GameSettings.stopMotion;
            }
            // The top band returns to the main page.
            if (y > 420) {
                this.onMainPage = true;
            }
        }
        else {
            // The grid row is split at x 390: the left side gives normal precision, the right side
            // high.
            if (y > 390 && y < 480) {
                if (x < 390) {
                    GameSettings.gridSize = 1;
                }
                else {
                    GameSettings.gridSize = 2;
                }
                this.applyPrecision(GameSettings.gridSize);
            }
            // The difficulty row is split into three columns: x below 390 is easy, above 520 is
            // hard, otherwise normal; a tap at x 450 stores 2.
            if (y > 280 && y < 390) {
                if (x < 390) {
                    GameSettings.difficulty = 1;
                }
                else if (x > 520) {
                    GameSettings.difficulty = 3;
                }
                else {
                    GameSettings.difficulty = 2;
                }
                this.applyDifficulty(GameSettings.difficulty);
            }
            if (y > 210 && y < 270) {
                GameSettings.viewfinder = !GameSettings.viewfinder;
                this.scrollingTiltChecked = GameSettings.viewfinder;
            }
            if (y > 130 && y < 210) {
                GameSettings.drawingInfo = !GameSettings.drawingInfo;
                this.drawingChecked = GameSettings.drawingInfo;
            }
            // The bottom row toggles stress when that option belongs to the main page, and
            // otherwise opens the second page.
            if (y < 80) {
                if (!OptionsScreen.animationEnabled) {
                    // stressTest starts true and is cleared only when the setting was on, so this
                    // stores the inverse of the current value.
                    if (GameSettings.stressTest) {
                        stressTest = false;
                    }
                    GameSettings.stressTest = stressTest;
                    this.stressChecked = GameSettings.stressTest;
                }
                else {
                    this.onMainPage = false;
                }
            }
        }
        return false;
    }

    public static boolean isPaused() {
        return false;
    }

    /**
     * Applies only the grid and difficulty rows of the main page, with the same bands and columns
     * as handleTap, and leaves toggles and page changes alone. On the second page it does nothing.
     * Always returns false.
     */
    public final boolean handleDifficultyTap(final int x, final int y) {
        if (this.onMainPage) {
            if (y > 390 && y < 480) {
                if (x < 390) {
                    GameSettings.gridSize = 1;
                }
                else {
                    GameSettings.gridSize = 2;
                }
                this.applyPrecision(GameSettings.gridSize);
            }
            if (y > 280 && y < 390) {
                if (x < 390) {
                    GameSettings.difficulty = 1;
                }
                else if (x > 520) {
                    GameSettings.difficulty = 3;
                }
                else {
                    GameSettings.difficulty = 2;
                }
                this.applyDifficulty(GameSettings.difficulty);
            }
        }
        return false;
    }
}
