/*
 * Reacts to the sleep-sound switch: when its new position differs from the stored sleep-sound
 * preference it sends the change to the pen, and turning sleep sound on while all sound is
 * disabled also turns all sound on. This mirrors PenSoundSwitchListener, which turns sleep off
 * when all sound goes off.
 */
package com.rallavio.penhub2.ui.info;

import android.widget.CompoundButton;

class SleepSoundSwitchListener implements CompoundButton.OnCheckedChangeListener
{
    final PenhubInfoFragment fragment;

    SleepSoundSwitchListener(PenhubInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A position equal to the saved preference comes from setChecked in SoundUpdateTask or
        // setPenSound, so nothing is sent and no command loop starts.
        if ((isChecked && fragment.preferences.isSleepSoundEnabled()) || (!isChecked && !fragment.preferences.isSleepSoundEnabled())) {
            // ignore current event
        } else {
            fragment.setPenSound((byte) 2,  (byte)(isChecked ? 1 : 0), fragment.soundInfoListener);
            if (isChecked) {
                if (!fragment.preferences.isAllSoundEnabled()) {
                    // 200 ms pauses separate the all-sound command from the sleep-sound command
                    // sent just before it.
                    try { Thread.sleep(200); } catch (InterruptedException e) { /* it must be ignored*/ }
                    fragment.setPenSound((byte) 1, (byte) 1, fragment.soundInfoListener);
                    try { Thread.sleep(200); } catch (InterruptedException e) { /* it must be ignored*/ }
                }
            }
        }
    }
}
