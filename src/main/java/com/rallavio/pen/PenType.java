/*
 * Pen models known to the library. fromIndex maps integers 0 to 4 onto them in declaration order.
 */
package com.rallavio.pen;

public enum PenType {
	
	ADP_601,
	ADP_611,
	ADP_612,
	TDN_101,
	PGD_601,
    
	UNKNOWN_PEN,

    ;

    public static PenType fromIndex(int status){

        switch(status){
            case 0: return ADP_601;
            case 1: return ADP_611;
            case 2: return ADP_612;
            case 3: return TDN_101;
            case 4: return PGD_601;

            // 5 and every other value, such as -1, give UNKNOWN_PEN.
            case 5: 
            default: return UNKNOWN_PEN;
        }
	}

}
