/*
 * Update lifecycle states held in the fragment's state field, which callbacks switch.
 */
package com.rallavio.penhub2.ui.firmware;

public enum UpdateState {
    STATE_READY,
    STATE_STARTED,
    STATE_INTERRUPTED,
    STATE_UPLOADED,
    STATE_DONE
}
