package com.cytaza.bridgearchitect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.cytaza.support.GameSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The Options screen: 1280x800 gives a 1200x800 colour area at x offset 40, swatches 150 wide. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class OptionsTest {
    private ActivityController<Options> controller;

    private Options open() {
        controller = Robolectric.buildActivity(Options.class).setup();
        return controller.get();
    }

    private static boolean checked(Options o, int id) {
        return ((CompoundButton) o.findViewById(id)).isChecked();
    }

    private static void touch(Options o, int action, int x, int y) {
        o.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void optionsAndLevelScreenShareTheStoredSettings() {
        Options o = open();
        assertTrue(checked(o, R.id.checkBox1) && !checked(o, R.id.checkBox2));
        assertTrue(checked(o, R.id.radio0) && checked(o, R.id.radioc0));
        for (int id : new int[] { R.id.checkBox1, R.id.checkBox2, R.id.radio1, R.id.radioc1 }) {
            o.findViewById(id).performClick();
        }
        controller.pause();
        GameSettings.soundOn = true;
        GameSettings.backColor = 5;
        // The level screen sets Gdx.app, through which it loads the settings.
        GdxNativesLoader.disableNativesLoading = true;
        Robolectric.buildActivity(GameStarter.class, new Intent().putExtra("data", "2")).create();
        GameSettings.loadSettings();
        assertFalse(GameSettings.soundOn);
        assertTrue(GameSettings.forceLowRes && GameSettings.saveToSd);
        assertEquals(0, GameSettings.backColor);
        assertEquals(-1, GameSettings.drawColor);

        GameSettings.soundOn = true;
        GameSettings.saveToSd = false;
        GameSettings.backColor = 0xFF3070D0;
        GameSettings.saveSettings();
        GameSettings.soundOn = false;
        o = open();
        assertTrue(checked(o, R.id.checkBox1) && checked(o, R.id.radio0) && checked(o, R.id.radioc2));
        assertEquals(0xFF3070D0, o.customPanel.board.primaryColor);
    }

    @Test
    @Config(qualifiers = "w470dp-h320dp-land")
    public void smallScreensLockLowResolutionOn() {
        CheckBox lowRes = (CheckBox) open().findViewById(R.id.checkBox2);
        assertTrue(lowRes.isChecked() && !lowRes.isEnabled());
        controller.pause();
        assertTrue(GameSettings.forceLowRes);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void boardColoursAreStoredOnOkAndKeptOnCancel() {
        Options o = open();
        o.findViewById(R.id.radioc2).performClick();
        o.findViewById(R.id.buttonCustomUI).performClick();
        touch(o, MotionEvent.ACTION_DOWN, 715, 125);
        touch(o, MotionEvent.ACTION_UP, 715, 125);
        // A drag stays in the row it began on: drawing colour from swatch 2 to swatch 6.
        touch(o, MotionEvent.ACTION_DOWN, 415, 375);
        touch(o, MotionEvent.ACTION_MOVE, 1015, 125);
        touch(o, MotionEvent.ACTION_UP, 1015, 125);
        Bitmap shot = Bitmap.createBitmap(1200, 752, Bitmap.Config.ARGB_8888);
        o.customPanel.board.draw(new Canvas(shot));
        assertEquals(Color.YELLOW, shot.getPixel(620, 125));
        assertEquals(0xFFC03030, shot.getPixel(2, 750));
        o.findViewById(10001).performClick();
        controller.pause();
        assertEquals(0xFFC03030, GameSettings.backColor);
        assertEquals(0xFF3070D0, GameSettings.drawColor);

        controller.resume();
        o.findViewById(R.id.buttonCustomUI).performClick();
        touch(o, MotionEvent.ACTION_DOWN, 265, 125);
        o.findViewById(10000).performClick();
        controller.pause();
        assertEquals(0xFFC03030, GameSettings.backColor);
    }

    @Test
    public void copyPutsEachSaveSlotOnExternalStorage() throws Exception {
        Options o = open();
        String copied = o.getString(R.string.optionsSCopied);
        o.findViewById(R.id.buttonCopy).performClick();
        assertEquals(copied, ShadowToast.getTextOfLatestToast());

        for (int slot : new int[] { 3, 26 }) {
            FileOutputStream out = o.openFileOutput("bridge_save" + slot, 0);
            out.write(slot);
            out.close();
        }
        o.findViewById(R.id.buttonCopy).performClick();
        assertEquals(copied, ShadowToast.getTextOfLatestToast());
        File dir = new File(Environment.getExternalStorageDirectory(), "bridgearchitect");
        assertArrayEquals(new byte[] { 26 }, Files.readAllBytes(new File(dir, "bridge_save26").toPath()));
        assertEquals(2, dir.list().length);

        // A file where the folder should be makes the copy fail.
        new File(dir, "bridge_save3").delete();
        new File(dir, "bridge_save26").delete();
        dir.delete();
        dir.createNewFile();
        o.findViewById(R.id.buttonCopy).performClick();
        assertEquals(o.getString(R.string.optionsCannotSave), ShadowToast.getTextOfLatestToast());
    }
}
