/*
 * Outcomes of a pen command, including failures caused by the parameter, the pen state or the pen
 * type. Each constant has its own case in toString, which returns the constant's name, so the
 * "Failed. Unknown error" default is not reached by any listed constant.
 */
package com.rallavio.pen;

public enum PenCommandResult {

    CMD_OK,
    CMD_FAILED,
    CMD_FAILED_BLUETOOTH_OFF,
    CMD_FAILED_INVALID_PARAMETER,          
    CMD_FAILED_INVALID_PEN_STATE,          
    CMD_FAILED_INVALID_PEN_TYPE,    
    
    ;

    @Override
    public String toString(){
	    
    	switch(this){
    	case CMD_OK:			return "CMD_OK";
    	case CMD_FAILED:		return "CMD_FAILED";
    	case CMD_FAILED_BLUETOOTH_OFF:		return "CMD_FAILED_BLUETOOTH_OFF"; 
    	case CMD_FAILED_INVALID_PARAMETER:		return "CMD_FAILED_INVALID_PARAMETER";
    	case CMD_FAILED_INVALID_PEN_STATE:		return "CMD_FAILED_INVALID_PEN_STATE";
    	case CMD_FAILED_INVALID_PEN_TYPE:		return "CMD_FAILED_INVALID_PEN_TYPE" ;   
    	default:			return "Failed. Unknown error";
    	}	    	
    }
}
