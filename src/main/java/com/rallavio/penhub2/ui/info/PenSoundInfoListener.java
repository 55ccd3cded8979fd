/*
 * Receives the pen's all-sound and sleep-sound bytes, logs them, and posts a SoundUpdateTask on
 * the fragment's handler so preferences and switches are updated there rather than in this
 * callback. The fragment passes this one instance with its sound status and sound set requests.
 */
package com.rallavio.penhub2.ui.info;

import com.rallavio.lib.log.AppLog;
import com.rallavio.pen.ByteCallback;

class PenSoundInfoListener implements ByteCallback {
    final PenhubInfoFragment fragment;

    PenSoundInfoListener(PenhubInfoFragment fragment) {
        this.fragment = fragment;
    }

	@Override
	public void onBytes(byte allSound, byte sleepSound) {
		AppLog.info("PenhubInfoFragment" ,"PEN:CMD:SOUND - OnPensoundInfoListener: Got sound info: AllSound: " 
				+ allSound + " SleepSound: " + sleepSound);
		// The post happens while building the log argument, which is evaluated whether or not
		// debug output is shown, so deleting this log line would also drop the update.
		AppLog.debug("PenhubInfoFragment", "SOUND: OnPensoundInfoListener: mHandler.post result ---> " +
				fragment.handler.post(new SoundUpdateTask(this, allSound, sleepSound)));
	}
}
