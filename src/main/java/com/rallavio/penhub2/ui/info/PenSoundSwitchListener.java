/*
 * Reacts to the all-sound switch by comparing its new position with the stored all-sound
 * preference and, only when they differ, sending the change to the pen; switching all sound off
 * also turns sleep sound off when that is enabled.
 */
package com.rallavio.penhub2.ui.info;

import android.widget.CompoundButton;

class PenSoundSwitchListener implements CompoundButton.OnCheckedChangeListener
{
    final PenhubInfoFragment fragment;

    PenSoundSwitchListener(PenhubInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Programmatic setChecked calls (SoundUpdateTask after saving preferences, or setPenSound
        // reverting a toggle) leave switch and preference equal, so they land here and send
        // nothing.
        if ((isChecked && fragment.preferences.isAllSoundEnabled()) || (!isChecked && !fragment.preferences.isAllSoundEnabled()))
        {/* ignore current event */} else {
            fragment.setPenSound((byte) 1, (byte)(isChecked ? 1 : 0), fragment.soundInfoListener);
            if (!isChecked) {
                if (fragment.preferences.isSleepSoundEnabled()) {
                    // Pauses 200 ms before and after the second command so the two sound requests
                    // are not sent back to back.
                    try { Thread.sleep(200); } catch (InterruptedException e) { /* it must be ignored*/ }
                    fragment.setPenSound((byte) 2, (byte) 0, fragment.soundInfoListener);
                    try { Thread.sleep(200); } catch (InterruptedException e) { /* it must be ignored*/ }
                }
            }
        }
    }
}
