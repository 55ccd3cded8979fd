/*
 * States the pen manager moves through, covering scanning, bonding, connecting, streaming and
 * Bluetooth power. The receivers here post STATE_SCANNING, STATE_SCAN_DONE, STATE_DISCONNECTED and
 * STATE_BLUETOOTH_OFF. toString gives display text such as "SCAN DONE" instead of the constant
 * name.
 */
package com.rallavio.pen;

public enum ManagerState {

    STATE_NONE,
    STATE_BLUETOOTH_OFF,
    STATE_SCAN_STARTED,
    STATE_SCANNING,
    STATE_SCAN_DONE,
    STATE_BONDING,
    STATE_BONDED,
    STATE_BOND_FAILED,
    STATE_LISTENING,
    STATE_CONNECTING,
    STATE_CONNECTED,
    STATE_CONNECT_FAILED,
    STATE_CONNECT_CANCELLING,
    STATE_DISCONNECTING, 
    STATE_DISCONNECTED, 


   	STATE_NEW_SESSION,
    STATE_STREAM_PAUSED,
    
    /**
     * STATE_MAX has no case in toString, so it prints as "INVALID STATE".
     */
    STATE_MAX,
    
    ;

    @Override
    public String toString(){
	    
    	switch(this){
    	case STATE_NONE:				return "NONE";
    	case STATE_BLUETOOTH_OFF:		return "BLUETOOTH OFF";
    	case STATE_SCAN_STARTED:		return "SCAN STARTED";
    	case STATE_SCANNING:			return "SCANNING";
    	case STATE_SCAN_DONE:			return "SCAN DONE";
    	case STATE_BONDING:				return "BONDING";
    	case STATE_BONDED:				return "BONDED"; 
    	case STATE_BOND_FAILED:				return "BOND_FAILED"; 
    	case STATE_LISTENING:			return "LISTENING";
    	case STATE_CONNECTING:			return "CONNECTING";	    	
    	case STATE_CONNECTED:			return "CONNECTED";
    	case STATE_CONNECT_FAILED:		return "CONNECT FAILED";
    	case STATE_CONNECT_CANCELLING:	return "CANCELLING";
    	case STATE_DISCONNECTING:		return "DISCONNECTING";
    	case STATE_DISCONNECTED:		return "DISCONNECTED";   	
    	case STATE_NEW_SESSION:			return "NEW_SESSION";
    	case STATE_STREAM_PAUSED:		return "STREAM_PAUSED";
    	default:			return "INVALID STATE";
    	}	    	
    }
}
