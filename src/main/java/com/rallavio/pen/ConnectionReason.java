/*
 * Reasons that can go with a connection state change. toString gives readable text rather than the
 * constant name, so the result cannot be fed back to valueOf.
 */
package com.rallavio.pen;

public enum ConnectionReason {

    REASON_NONE,
    REASON_TIMEOUT,
    REASON_POWER_OFF,
    REASON_DEVICE_BUSY,
    REASON_CANCELLED,
    REASON_INVALID_EXCHANGE,
    REASON_SOCKET_ERROR,
    REASON_SERVICE_DISCOVERY_FAILED,
    REASON_REFUSED,
    REASON_UNKNOWN,
    REASON_BONDING,
    REASON_BONDING_FAILED,
    REASON_BONDED,
    REASON_DEVICE_IS_NOT_PAIRED,
    REASON_SOCKET_OPENING,
    REASON_INVALID_ADDRESS,
    REASON_INVALID_PARAMETER,

    /**
     * CAUSE_MAX has no case in toString, so it prints as "INVALID_REASON_CODE".
     */
    CAUSE_MAX,
    
    ;

    @Override
    public String toString(){
	    
    	switch(this){
    	case REASON_NONE:				return "NONE";
    	case REASON_TIMEOUT:				return "Timeout";
    	case REASON_POWER_OFF:			return "Power off";
    	case REASON_DEVICE_BUSY:			return "Devcie Busy (ACL Used)";
    	case REASON_CANCELLED:			return "Operation Cancelled";
    	case REASON_INVALID_EXCHANGE:	return "Invalid exchang";
    	case REASON_SOCKET_ERROR:		return "Socket Error";
    	case REASON_SERVICE_DISCOVERY_FAILED:	return "Service discovery failed";
    	case REASON_REFUSED: 			return "Connection refused";
    	case REASON_UNKNOWN:			return "unknown";
    	case REASON_BONDING: 			return "Bonding";
    	case REASON_BONDING_FAILED:		return "Bonding failed"; 
    	case REASON_BONDED:				return "Bonded";
    	case REASON_DEVICE_IS_NOT_PAIRED:	return "Device is  not paired";
    	case REASON_SOCKET_OPENING:	return "Socket opening";
    	case REASON_INVALID_ADDRESS:	return "Invalid BT Address";
    	case REASON_INVALID_PARAMETER: return "Invalid Parameter";
    	default:			return "INVALID_REASON_CODE";
    	}	    	
    }

}
