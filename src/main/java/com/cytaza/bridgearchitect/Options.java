/*
 * Android screen for game options that loads shared settings into check boxes and radio buttons,
 * copies save slots to external storage, and swaps between its own layout and a color-editing
 * panel. onCreate reads GameSettings from the "BridgePrefs" preferences. Choices stay in the
 * widgets and in savedPrimaryColor and savedSecondaryColor until onPause writes everything back.
 * customUiShown tracks which content view is showing; onClick, onKeyUp and onTouchEvent consult or
 * change it so the back key and touches act on the right screen.
 */
package com.cytaza.bridgearchitect;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.utils.StreamUtils;
import com.cytaza.support.GameSettings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Options extends Activity implements View.OnClickListener {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // set options window
        LayoutInflater inflater = LayoutInflater.from(this);
        rootView = inflater.inflate(R.layout.options, null);
        setContentView(rootView);
        soundCheck = (CheckBox) findViewById(R.id.checkBox1);
        lowResCheck = (CheckBox) findViewById(R.id.checkBox2);
        radioInternal = (RadioButton) findViewById(R.id.radio0);
        radioSdCard = (RadioButton) findViewById(R.id.radio1);
        Button b = (Button) this.findViewById(R.id.buttonCopy);
        b.setOnClickListener(this);

        // GameSettings fields are static, so they must be read here before any widget is set from
        // them.
        GameSettings.readSettings(new AndroidPreferences(getSharedPreferences("BridgePrefs", MODE_PRIVATE)));
        soundCheck.setChecked(GameSettings.soundOn);
        lowResCheck.setChecked(GameSettings.forceLowRes);
        radioInternal.setChecked(!GameSettings.saveToSd);
        radioSdCard.setChecked(GameSettings.saveToSd);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // On devices AppUtils.isSmallDevice accepts, low resolution is forced on and locked, so
        // onPause always stores true for it there.
        if (AppUtils.isSmallDevice(metrics)) {
        	lowResCheck.setEnabled(false);
        	lowResCheck.setChecked(true);
        	lowResCheck.setClickable(false);
        }
        
        b = (Button) this.findViewById(R.id.buttonCustomUI);
        b.setOnClickListener(this);
        // The panel is built once with the current colors, and each click on the custom UI button
        // shows this same instance.
        customPanel = new ConfirmDialog(this, GameSettings.backColor, GameSettings.drawColor);
        customUiShown = false;
        
        radioPrimary = (RadioButton)findViewById(R.id.radioc0);
        radioSecondary = (RadioButton)findViewById(R.id.radioc1);
        radioCustom = (RadioButton)findViewById(R.id.radioc2);
        radioCustom.setOnClickListener(this);
        
        // These start as the stored colors and change only when the panel's id 10001 view is
        // clicked; onPause uses them when the custom radio is selected.
        savedPrimaryColor = GameSettings.backColor;
        savedSecondaryColor = GameSettings.drawColor;
        // The two literal pairs are the ones onPause writes for the first and second radio, so a
        // stored pair matching neither selects the custom radio.
        if (GameSettings.backColor == -13089140 && GameSettings.drawColor == -1) {
        	radioPrimary.setChecked(true);
        } else if (GameSettings.backColor == 0 && GameSettings.drawColor == -1) {
        	radioSecondary.setChecked(true);
        } else {
        	radioCustom.setChecked(true);
        }
    }

    boolean customUiShown;
    int savedPrimaryColor;
    int savedSecondaryColor;
	View rootView;
	private RadioButton radioInternal;
	private RadioButton radioSdCard;
	private RadioButton radioPrimary;
	private RadioButton radioSecondary;
	private RadioButton radioCustom;
    
    @Override
	public void onClick(View v) {
			
		if (v.getId() == R.id.buttonCopy) {
						
			// Because of &&, slots 25 to 27 are tried only if every slot from 1 to 16 copied;
			// slots 17 to 24 belong to neither range.
			boolean ok = saveSlots(1, 16);
			ok = ok && saveSlots(25, 27);
			
			if (ok) {
				Toast.makeText(this, getResources().getText(R.string.optionsSCopied), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getResources().getText(R.string.optionsCannotSave), Toast.LENGTH_SHORT).show();
			}
			
		}
		
		if (v.getId() == R.id.buttonCustomUI) {
			customUiShown = true;
			setContentView(customPanel.rootLayout);
		}
		
		// Id 10000 returns to the options layout without keeping the board's colors, while 10001
		// also copies them into the saved pair. These ids are matched as plain numbers, not as
		// layout resource ids.
		if (v.getId() == 10000) {
			customUiShown = false;
			setContentView(rootView);
		}
		
		if (v.getId() == 10001) {
			customUiShown = false;
			
			savedPrimaryColor = customPanel.board.primaryColor;
			savedSecondaryColor = customPanel.board.secondaryColor;
			
			setContentView(rootView);
		}
		
	}

    /**
     * Touches are shifted by the panel's offsetX and offsetY before reaching the board;
     * the event counts as handled whenever a panel exists, even when board is null.
     */
    public  boolean onTouchEvent(MotionEvent event) {
        
    	boolean processed = false;
    	
    	if (null != customPanel) {
        	ConfirmDialog panel = customPanel;
        	
        	int x = (int)event.getX() - panel.offsetX;
            int y = (int)event.getY() - panel.offsetY;
            
       		// Each action type goes to its own board call; other actions such as cancel reach no
       		// board method but are still reported as handled.
       		if (panel.board != null) {
       			 
        		if (event.getAction() == MotionEvent.ACTION_DOWN) {
        			panel.board.onTouchDown(x, y);
        		}
	        		 
        		if (event.getAction() == MotionEvent.ACTION_MOVE) {
        			panel.board.onTouchMove(x, y);
        		}
	        		 
        		if (event.getAction() == MotionEvent.ACTION_UP) {      			 
        			panel.board.onTouchUp(x, y);
        		}
        	}
               
            processed = true;
        }

        return processed;
    }
    
    /**
     * Copies every slot file that exists from internal storage into the bridgearchitect folder on
     * external storage; missing slots are skipped. Returns false on the first failed copy, leaving
     * later slots uncopied; the failing streams are closed.
     */
    private boolean saveSlots(int first, int last) {
		
		for (int i = first; i <= last; i++) {
			 DataInputStream input = openSlot(i);
			 
			 if (null != input) {

				 FileOutputStream fnew = null;
				 
				 try {
			        File baseDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/bridgearchitect/");
			        if(!baseDir.exists()) {
			        	baseDir.mkdirs();
			        }
			        // Target files mirror the internal names, so slot 3 becomes
			        // bridgearchitect/bridge_save3; an existing file of that name is overwritten.
			        File fl = new File(baseDir, saveName + i);
			        fnew = new FileOutputStream(fl);
			        DataOutputStream output = new DataOutputStream(fnew);
			        copyStream(input, output);
			        // Both streams are closed only after a full copy; closing output also closes
			        // fnew, which it wraps.
			        input.close();
			        output.close();
				 } catch (Exception e1) {
					 StreamUtils.closeQuietly(input);
					 StreamUtils.closeQuietly(fnew);
					 return false;
				 }
			 }
		 }
		
		return true;
	}
    
    /**
     * Reads in 1024-byte chunks until read returns -1, writing only the bytes read each time; the
     * caller owns and closes both streams.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
		output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Returns null when the private file cannot be opened, such as a slot never saved. Every
	 * exception is swallowed, so saveSlots treats the slot as empty and skips it.
	 */
	private DataInputStream openSlot(int index) {
		DataInputStream input = null;
		try {
			FileInputStream fileInput = openFileInput(saveName + index);
			input = new DataInputStream(fileInput);
		} catch (Exception e) {
		}
		return input;
	}
	

	/**
	 * Slot files are named with this prefix plus the slot number, both internally and on external
	 * storage.
	 */
	String saveName = "bridge_save";
    CheckBox soundCheck;
    CheckBox lowResCheck;
	ConfirmDialog customPanel = null;
     
    /**
     * Settings are written on every pause, so they persist whether the screen is left with the
     * back key or by switching apps.
     */
    public void onPause() {
    	
    	GameSettings.soundOn = soundCheck.isChecked();
    	GameSettings.forceLowRes = lowResCheck.isChecked();
    	
    	// saveToSd is true whenever the internal option is unchecked.
    	GameSettings.saveToSd = !radioInternal.isChecked();
    	
    	if (radioPrimary.isChecked()) {
    		GameSettings.backColor = -13089140;
    		GameSettings.drawColor= -1;
    	} else if (radioSecondary.isChecked()) {
    		GameSettings.backColor = 0;
    		GameSettings.drawColor= -1;
    	} else {
    		// The custom radio stores the last colors accepted from the panel, or the loaded ones
    		// if none were accepted.
    		GameSettings.backColor = savedPrimaryColor;
    		GameSettings.drawColor= savedSecondaryColor;
    	}
    	
    	GameSettings.writeSettings(new AndroidPreferences(getSharedPreferences("BridgePrefs", MODE_PRIVATE)));
    	super.onPause();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is consumed on key down so the default handling never runs there; the action
    	// happens on key up instead.
    	if( keyCode == KeyEvent.KEYCODE_BACK ) {
    		return true;
    	}
    	else return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	if( keyCode == KeyEvent.KEYCODE_BACK ) {
    		// Back first leaves the color panel. Only from the main layout does it finish the
    		// activity, and then it still passes the event to the superclass.
    		if (customUiShown) {
    			customUiShown = false;
    			setContentView(rootView);
    			return true;
    		} else {
    			Options.this.finish();
    		}
    	}
    	return super.onKeyUp(keyCode, event);
    }

}
