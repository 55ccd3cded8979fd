/*
 * Results a command can report; toString gives each constant's display text.
 */
package com.rallavio.pen;

public enum CommandResult {

    CMD_OK,
    CMD_FAILED,
    CMD_FAILED_BLUETOOTH_OFF,
    PEN_IS_NOT_READY,
    CMD_NOT_SUPPORTED,
    INVLAID_PARAMETER;

    @Override
    public String toString(){
	    
    	switch(this){
    	case CMD_OK:			return "CMD_OK";
    	case CMD_FAILED:		return "CMD_FAILED";
    	case CMD_FAILED_BLUETOOTH_OFF:		return "CMD_FAILED_BLUETOOTH_OFF"; 
    	case PEN_IS_NOT_READY:	return "PEN_IS_NOT_READY";
    	case CMD_NOT_SUPPORTED:	  return "CMD_NOT_SUPPORTED";      
    	// The printed text differs from the constant's name() here, so valueOf(toString()) fails
    	// for this constant.
    	case INVLAID_PARAMETER:	   return "INVALID_PARAMETER";       
    	
    	default:			return "INVALID_ERROR_CODE";
    	}	    	
    }
}
