/*
 * Persists pen, sound and overlay calibration settings in one private SharedPreferences file and
 * reads them back with fixed defaults. Each save method opens an editor, writes its keys and calls
 * commit, which writes to disk before returning. Each getter reads one key and substitutes a
 * default when the key is absent. The overlay calibration pair stores a CalibrationData under one
 * of two key sets chosen by a mode number, and getOverlayCalData rebuilds it from the same keys.
 * Instances built directly and the shared one from getInstance all open the same file.
 */
package com.rallavio.penhub2.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.overlay.CalibrationData;
import com.rallavio.pen.PenInfo;
import com.rallavio.pen.PenType;
import com.rallavio.penhub2.R;

public class PenhubPreferences {
	/**
	 * Two string resource IDs for preference categories, held as boxed Integer values.
	 */
	public static final Integer PRESENT_CATEGORY_IDS[] = { R.string.PREFERENCE_CATEGORY_07_01_01, R.string.PREFERENCE_CATEGORY_07_01_02 };
	/**
	 * Names produced by toString of two Bitmap.Config values, with ARGB_8888 at index 0 and
	 * ARGB_4444 at index 1.
	 */
	public static final String[] bitmapConfigNames = 
	    { Bitmap.Config.ARGB_8888.toString(), Bitmap.Config.ARGB_4444.toString() };
	
	private Context context;
	/**
	 * Shared instance created by the first getInstance call; it keeps the Context passed that
	 * first time.
	 */
	private static PenhubPreferences instance = null;
	private SharedPreferences prefs;

	public PenhubPreferences(Context context) {
		this.context = context;
		// The file is named after the runtime class's simple name, so a subclass would read and
		// write a different file from this class.
		prefs = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * Later calls return the first instance and ignore their context argument.
	 */
	public static PenhubPreferences getInstance(Context context) {
		if (instance == null)
			instance = new PenhubPreferences(context);
		return instance;
	}

	public int getPenNormalColor() {
		// Falls back to opaque black when no normal pen color has been saved.
		return prefs.getInt("PREFERED_PEN_NORMAL_COLOR", Color.BLACK);
	}

	/**
	 * Stores the model under the serial key, so getRegisteredPenSerial later returns
	 * penInfo.model. The address goes under the same key that saveRegisteredPenAddress updates.
	 */
	public void saveRegisteredPen(PenInfo penInfo) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("REGISTERED_PEN_ADDRESS", penInfo.address);
		editor.putString("REGISTERED_PEN_SERIAL", penInfo.model);
		editor.putString("REGISTERED_PEN_FWVER", penInfo.version);
		editor.commit();
	}

    /**
     * Writes the four corner points, display size and overlay size of pCalData. Mode 0 uses the
     * plain key set and every other mode value uses the LS_ set, while getOverlayCalData reads the
     * LS_ set only for mode 1. Any exception, such as one raised by a null pCalData, is logged and
     * swallowed, so the caller is not told that nothing was saved.
     */
    public void saveOverlayCalData(CalibrationData pCalData, int pMode) {
        
        try {
            SharedPreferences.Editor editor = prefs.edit();

            if (pMode == 0) {
                editor.putFloat("LTX", pCalData.ltp.x);
                editor.putFloat("LTY", pCalData.ltp.y);
                editor.putFloat("LBX", pCalData.lbp.x);
                editor.putFloat("LBY", pCalData.lbp.y);
                editor.putFloat("RTX", pCalData.rtp.x);
                editor.putFloat("RTY", pCalData.rtp.y);
                editor.putFloat("RBX", pCalData.rbp.x);
                editor.putFloat("RBY", pCalData.rbp.y);
                editor.putInt("OVERLAY_DISP_WIDTH", pCalData.displayWidth);
                editor.putInt("OVERLAY_DISP_HEIGHT", pCalData.displayHeight);
                editor.putInt("OVERLAY_WIDTH", pCalData.overlayWidth);
                editor.putInt("OVERLAY_HEIGHT", pCalData.overlayHeight);
            }
            else {
                // The first key of this set must match the one read in getOverlayCalData's mode 1
                // branch exactly, or saved data reads back as missing.
                editor.putFloat("444", pCalData.ltp.x);
                editor.putFloat("LS_LTY", pCalData.ltp.y);
                editor.putFloat("LS_LBX", pCalData.lbp.x);
                editor.putFloat("LS_LBY", pCalData.lbp.y);
                editor.putFloat("LS_RTX", pCalData.rtp.x);
                editor.putFloat("LS_RTY", pCalData.rtp.y);
                editor.putFloat("LS_RBX", pCalData.rbp.x);
                editor.putFloat("LS_RBY", pCalData.rbp.y);
                editor.putInt("OVERLAY_LS_DISP_WIDTH", pCalData.displayWidth);
                editor.putInt("OVERLAY_LS_DISP_HEIGHT", pCalData.displayHeight);
                editor.putInt("OVERLAY_LS_WIDTH", pCalData.overlayWidth);
                editor.putInt("OVERLAY_LS_HEIGHT", pCalData.overlayHeight);
            }
            // Nothing is persisted until commit, so an exception thrown before this point leaves
            // the stored calibration unchanged.
            editor.commit();
        }
        catch (Exception e)
        {
            Log.e("PenhubPreferences", "[601_CAL] Exception@setOverlayCalData()" + e.getMessage());
            e.printStackTrace();
        }
    }
	
	public void saveRegisteredPenAddress(String address) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("REGISTERED_PEN_ADDRESS", address);
		editor.commit();
	}

	public void saveSoundSettings(boolean soundAll, boolean soundSleep) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("REGISTERED_PEN_ALL_SOUND", soundAll);
		editor.putBoolean("REGISTERED_PEN_SLEEP_SOUND", soundSleep);
		editor.commit();
	}
	
	/**
	 * Synchronized on the instance. It returns true when no exception escapes the write and false
	 * after printing one; the other boolean save methods follow the same pattern.
	 */
	public synchronized boolean savePenNormalThickness(float width) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putFloat("PREFERED_PEN_NORMAL_THICKNESS", width);
			editor.commit();

			return true;
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
	}
	
	public synchronized boolean savePenNormalColor(int color) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PREFERED_PEN_NORMAL_COLOR", color);
			editor.commit();

			return true;
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
	}
	
	public int getPenNormalColorIndex() {
		return prefs.getInt("PREFERED_PEN_NORMAL_COLOR_INDEX", 0);
	}

	public void saveRegisteredPenName(String penName) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("REGISTERED_PEN_NAME", penName);
		editor.commit();
	}
	
	public synchronized boolean savePenHlThickness(float width) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putFloat("PREFERED_PEN_HL_THICKNESS", width);
			editor.commit();

			return true;
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
	}

	
	public synchronized boolean savePenNormalColorIndex(int index) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PREFERED_PEN_NORMAL_COLOR_INDEX", index);
			editor.commit();

			return true;
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
	}
	
	/**
	 * Reads the value as a float. If the key holds an int instead, getFloat throws
	 * ClassCastException and the value is reread as an int, so a stored int 3 becomes 3.0f. The
	 * default is 1 when the key is absent.
	 */
	public float getPenNormalThickness() {
		try {
			return prefs.getFloat("PREFERED_PEN_NORMAL_THICKNESS", 1);
		} catch(ClassCastException e) {
			return (float)prefs.getInt("PREFERED_PEN_NORMAL_THICKNESS", 1);
		}
	}

	public synchronized boolean savePenHlColor(int color) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PREFERED_PEN_HL_COLOR", color);
			editor.commit();

			return true;
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
	}
	
	public int getPenHlColor() {
		// The default comes from a color resource, and Java evaluates it through the retained
		// context on every call, even when a saved value exists.
		return prefs.getInt("PREFERED_PEN_HL_COLOR", context.getResources().getColor(R.color.high_lighter_color_item_1));
	}
	
	public synchronized boolean savePenHlColorIndex(int index) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PREFERED_PEN_HL_COLOR_INDEX", index);
			editor.commit();

			return true;
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
	}
	
	public int getPenHlColorIndex() {
		return prefs.getInt("PREFERED_PEN_HL_COLOR_INDEX", 0);
	}
	
    /**
     * Return existing calibration data.
     */
    public CalibrationData getOverlayCalData(int pMode) {
        AppLog.debug("PenhubPreferences", "Overlay: getOverlayCalData() - mode " + pMode);

        CalibrationData calData = new CalibrationData();

        // Mode 0 reads the plain keys and mode 1 the LS_ keys; any other mode reads nothing and
        // leaves calData as its constructor made it.
        if (pMode == 0) {
            calData.ltp.x = prefs.getFloat("LTX", 0);
            calData.ltp.y = prefs.getFloat("LTY", 0);
            calData.lbp.x = prefs.getFloat("LBX", 0);
            calData.lbp.y = prefs.getFloat("LBY", 0);
            calData.rtp.x = prefs.getFloat("RTX", 0);
            calData.rtp.y = prefs.getFloat("RTY", 0);
            calData.rbp.x = prefs.getFloat("RBX", 0);
            calData.rbp.y = prefs.getFloat("RBY", 0);
            // Sizes are stored as ints but narrowed to short here, so values above 32767 wrap:
            // 40000 becomes -25536.
            calData.overlayWidth = (short)prefs.getInt("OVERLAY_WIDTH", 0);
            calData.overlayHeight = (short)prefs.getInt("OVERLAY_HEIGHT", 0);
            calData.displayWidth = (short)prefs.getInt("OVERLAY_DISP_WIDTH", 0);            
            calData.displayHeight = (short)prefs.getInt("OVERLAY_DISP_HEIGHT", 0);
        }
        else if (pMode == 1) {
            calData.ltp.x = prefs.getFloat("444", 0);
            calData.ltp.y = prefs.getFloat("LS_LTY", 0);
            calData.lbp.x = prefs.getFloat("LS_LBX", 0);
            calData.lbp.y = prefs.getFloat("LS_LBY", 0);
            calData.rtp.x = prefs.getFloat("LS_RTX", 0);
            calData.rtp.y = prefs.getFloat("LS_RTY", 0);
            calData.rbp.x = prefs.getFloat("LS_RBX", 0);
            calData.rbp.y = prefs.getFloat("LS_RBY", 0);
            calData.overlayWidth = (short)prefs.getInt("OVERLAY_LS_WIDTH", 0);
            calData.overlayHeight = (short)prefs.getInt("OVERLAY_LS_HEIGHT", 0);
            calData.displayWidth = (short)prefs.getInt("OVERLAY_LS_DISP_WIDTH", 0);            
            calData.displayHeight = (short)prefs.getInt("OVERLAY_LS_DISP_HEIGHT", 0);
        }
        else if (pMode != 1) {
            AppLog.info("PenhubPreferences", "Overlay: Invalid mode!!!!");
        }

        // An ltp.x of 0, which is also the default for a missing key, is treated as no saved
        // calibration, so null is returned and callers must handle it. A calibration whose
        // left-top x really is 0 is reported the same way.
        if (calData.ltp.x == 0) {
            AppLog.debug("PenhubPreferences", "Overlay: failed to calData : " + calData.ltp.x + " " + calData.ltp.y);
            calData = null;
        }
        else {
            Log.d("PenhubPreferences", "Overlay: succeeded read calData : " + calData.ltp.x + " " + calData.ltp.y);
        }

        return calData;
    }
    
	/**
	 * Uses the same int fallback as getPenNormalThickness, with a default of 5.
	 */
	public float getPenHlThickness() {
		try {
			return prefs.getFloat("PREFERED_PEN_HL_THICKNESS", 5);
		} catch(ClassCastException e) {
			return (float)prefs.getInt("PREFERED_PEN_HL_THICKNESS", 5);
		}
	}

	public void saveRegisteredPenType(int type) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("REGISTERED_PEN_TYPE", type);
		editor.commit();
	}
    
	public String getRegisteredPenAddress() {
		return prefs.getString("REGISTERED_PEN_ADDRESS", "00:00:00:00:00:00");
	}
	
	public String getRegisteredPenSerial() {
		return prefs.getString("REGISTERED_PEN_SERIAL", "Unknown Serial");
	}
    
	/**
	 * No method in this class writes this key, so this returns the default unless the file already
	 * holds the key.
	 */
	public String getRegisteredPenHwid() {
		return prefs.getString("REGISTERED_PEN_HWID", "ADP611_MP");
	}

	public int getRegisteredPenType() {
		// The default is the ordinal of PenType.ADP_611, so reordering that enum changes what an
		// unset type means.
		return prefs.getInt("REGISTERED_PEN_TYPE", PenType.ADP_611.ordinal());
	}
    
	public String getRegisteredPenName() {
		return prefs.getString("REGISTERED_PEN_NAME", "No pen registered");
	}
    
	public String getRegisteredPenFwver() {
		return prefs.getString("REGISTERED_PEN_FWVER", "No Information");
	}

	public boolean isAllSoundEnabled() {
		// Both sound flags default to enabled until saveSoundSettings stores them.
		return prefs.getBoolean("REGISTERED_PEN_ALL_SOUND", true);
	}

	public boolean isSleepSoundEnabled() {
		return prefs.getBoolean("REGISTERED_PEN_SLEEP_SOUND", true);
	}
}
