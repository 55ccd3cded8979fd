/*
 * Receives two setting bytes from the pen callback and stores them in preferences as booleans,
 * where only the value 1 counts as on; 0, 2 or any other byte is stored as off.
 */
package com.rallavio.penhub2.ui.main;

import com.rallavio.lib.log.AppLog;

class SoundStatusListener implements com.rallavio.pen.ByteCallback {
    final Penhub2Activity activity;

    SoundStatusListener(Penhub2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBytes(byte soundSetting, byte sleepSetting) {
        AppLog.debug("Penhub2Activity", "SOUND: Got a soundStatus  AllSound: " + soundSetting + " sleepSound: " + sleepSetting);
        activity.mPref.saveSoundSettings((soundSetting == 1), (sleepSetting == 1));
    }
}
