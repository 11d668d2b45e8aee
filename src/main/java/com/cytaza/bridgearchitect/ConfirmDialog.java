package com.cytaza.bridgearchitect;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public final class ConfirmDialog {
    LinearLayout rootLayout;
    BoardView board;
    int offsetX, offsetY;
    /** Create a layout which shows the BoardView above a "Cancel" and an "OK" button.
     * The onClick of the buttons is handled in the Options class. */
    ConfirmDialog(Options context, int primaryColor, int secondaryColor) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = context.getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        // The first two values size the board; the last two, its centring offsets, are what
        // Options takes off each touch before handing it to the board.
        int [] values = AppUtils.computeAspectLayout(metrics);
        offsetX = values[2];
        offsetY = values[3];
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        layout.setLayoutParams(lp);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        layout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        RelativeLayout boardLayout = new RelativeLayout(context);
        boardLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        board = new BoardView(context,values[0],values[1],metrics.scaledDensity, primaryColor,secondaryColor);
        boardLayout.addView(board);
        layout.addView(boardLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL );
        Button cancel = new Button(context);
        cancel.setText(context.getResources().getString(R.string.Cancel));
        // These fixed ids let the Options listener tell Cancel from OK.
        cancel.setId(10000);
        cancel.setPadding(20, 0, 20, 0);
        buttonLayout.addView(cancel);
        Button ok = new Button(context);
        ok.setText(context.getResources().getString(R.string.ButtonOK));
        ok.setId(10001);
        ok.setPadding(50, 0, 50, 0);
        buttonLayout.addView(ok);
        // Options is the click listener for both buttons, so it must implement
        // View.OnClickListener.
        cancel.setOnClickListener(context);
        ok.setOnClickListener(context);
        layout.addView(buttonLayout);
        rootLayout = layout;
    }
}
