/*
 * Reasons given to stopUpdateTask; each one picks how the update ends.
 */
package com.rallavio.penhub2.ui.firmware;

enum AbortReason {
    REASON_PEN_DISCONNECTED,
    REASON_SENDING_ERROR,
    REASON_UPDATE_COMPLETED,
    REASON_USER_INTERRUPTED
}
