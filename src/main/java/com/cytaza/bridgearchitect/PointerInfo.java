/*
 * Hooks hover events from a view into a bridge editor and reads pointer tool and button state from
 * motion events. Once the editor is ready, each hover passes its coordinates to the editor, and
 * the secondary button toggles delete mode. Every hover is then handed to the view's own handler.
 * The listener builds a PointerInfo for each event to read the button state.
 */
package com.cytaza.bridgearchitect;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.cytaza.level.BridgeEditor;
import com.cytaza.support.GameSettings;

public class PointerInfo {
    public static void attachHoverListener(final View view,
                                           final BridgeEditor editor,
                                           final AppUtils.Callback callback) {
        view.setOnHoverListener(
                new View.OnHoverListener() {
                    boolean secondaryHeld = false;        // true while the secondary button is held

                    @Override
                    public boolean onHover(View hoveredView, MotionEvent motionEvent) {
                        // Until the editor exists and is ready, hover events go straight to the
                        // view's own handler.
                        if (editor != null && editor.inputReady) {
                            // The flag works one time only: the callback runs on the first ready
                            // hover, and clearing the flag stops later hovers from running it
                            // again.
                            if (GameSettings.spenHelp) {
                                callback.onAction();
                                GameSettings.spenHelp = false;
                            }
                            // An exit is reported as (-1, -1); every other hover action passes the
                            // pointer position.
                            if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                                editor.updateHoverCoords(-1, -1);
                            } else
                                editor.updateHoverCoords(motionEvent.getX(), motionEvent.getY());
                            PointerInfo pi = new PointerInfo(motionEvent);
                            // pressing the secondary button toggles delete mode once
                            if (pi.isSecondaryButton()) {
                                if (!secondaryHeld) {
                                    secondaryHeld = true;
                                    editor.toggleDeleteMode();
                                }
                            }
                            // The flag follows the current button state, so holding the button
                            // over many hover events toggles only once, and releasing it allows
                            // the next toggle.
                            secondaryHeld = pi.isSecondaryButton();
                            return view.onHoverEvent(motionEvent);
                        }
                        return view.onHoverEvent(motionEvent);
                    }
                }
        );
    }

    private int toolType;
    private int buttonState;

    /**
     * On API levels below 14 both fields stay 0, so each is* check returns false.
     */
    PointerInfo(MotionEvent motionEvent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            int lastPointer = motionEvent.getPointerCount() - 1;
            toolType = motionEvent.getToolType(lastPointer);
            buttonState = motionEvent.getButtonState();
        }
    }

    /**
     * The button state is a bitmask, so this equality holds only when the secondary button is the
     * only one pressed.
     */
    public boolean isSecondaryButton() {
        return buttonState == MotionEvent.BUTTON_SECONDARY;
    }

    public boolean isFinger() {
        return toolType == MotionEvent.TOOL_TYPE_FINGER;
    }
    public boolean isStylus() { return toolType == MotionEvent.TOOL_TYPE_STYLUS; }

    public boolean isEraser() {
        return toolType == MotionEvent.TOOL_TYPE_ERASER;
    }


}
