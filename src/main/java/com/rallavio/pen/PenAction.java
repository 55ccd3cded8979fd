/*
 * Names the actions a QueuedAction carries into StateMachineThread, whose run switches on them to
 * pick the PenManager method that resolves the next state. toString maps each constant to an
 * ACTION_-prefixed name used in the state machine's log lines.
 */
package com.rallavio.pen;

//enum for available actions
enum PenAction
{
    NONE,
    /**
     * No case in StateMachineThread.run handles this, so the queued state reaches the report step
     * unchanged; BondingTask posts its result this way.
     */
    UPDATE_STATE,
    ACL_CONNECTED,
    ACL_DISCONNECTED,
    SCAN_START,
    SCAN_STOP,
    DEVICE_FOUND,
    BOND,
    CONNECT,
    DISCONNECT,
    CANCEL;

    //return name for action as shown in the logs
    public String toString()
    {
        String s;
        // values()[ordinal()] is this constant itself, so the switch selects on this.
        switch(PenAction.values()[ordinal()])
        {
        case NONE:
            s = "ACTION_NONE";
            break;

        case UPDATE_STATE:
            s = "ACTION_UPDATE_STATE";
            break;

        case ACL_CONNECTED:
            s = "ACTION_ACL_CONNECTED";
            break;

        case ACL_DISCONNECTED:
            s = "ACTION_ACL_DISCONNECTED";
            break;

        case SCAN_START:
            s = "ACTION_SCAN_START";
            break;

        case SCAN_STOP:
            s = "ACTION_SCAN_STOP";
            break;

        case DEVICE_FOUND:
            s = "ACTION_DEVICE_FOUND";
            break;

        case DISCONNECT:
            s = "ACTION_DISCONNECT";
            break;

        case BOND:
            s = "ACTION_BOND";
            break;

        case CONNECT:
            s = "ACTION_CONNECT";
            break;

        case CANCEL:
            s = "ACTION_CANCEL";
            break;

        default:
            s = "ACTION_ACTION_NONE";
            break;
        }
        return s;
    }
}
