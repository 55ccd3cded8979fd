/*
 * Plain record of one pen; PenDatabase.cursorToPen fills its fields from a pen_info row.
 */
package com.rallavio.lib.pen;

import com.rallavio.lib.model.Model;

import java.util.Date;

public class PenData implements Model {
	public PenUseState useState;
	public int idx;
	public String penName;
	public long penSerial64;
	public String deviceName;
	public String deviceAddress;
	public Date createDate;
	public Date modifyDate;
	public int maxForce;
}
