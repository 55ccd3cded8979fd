/*
 * Applies a sound status reported by the pen by saving both settings to preferences and then
 * setting both switches through updateSoundUi.
 */
package com.rallavio.penhub2.ui.info;

class SoundUpdateTask implements Runnable {
	private final byte allOn;
	private final byte sleepOn;
	final PenSoundInfoListener listener;
	
	SoundUpdateTask(PenSoundInfoListener listener, byte allOn, byte sleepOn) {
		this.listener = listener;
		
		this.allOn = allOn;
		this.sleepOn = sleepOn;
	}

	@Override
	public void run() {
		// Saving before setChecked matters: each switch listener then sees a position equal to the
		// preference and ignores it. Example: allOn 0 is saved as false, and setChecked(false)
		// reaches the ignore branch. Any byte other than 1 counts as off.
		listener.fragment.preferences.saveSoundSettings((allOn == 1), (sleepOn == 1));
		
		if (allOn == 1) {
			listener.fragment.updateSoundUi((byte) 1, true);
		} else {
			listener.fragment.updateSoundUi((byte) 1, false);
		}
		
		if (sleepOn == 1) {
			listener.fragment.updateSoundUi((byte) 2, true);
		} else {
			listener.fragment.updateSoundUi((byte) 2, false);
		}
	}
}
