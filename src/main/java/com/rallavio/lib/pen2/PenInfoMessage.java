/*
 * Records pen identity details and logs them at debug level as soon as it is built. The raw long
 * id passes through PenSerialNumber, so only its string form is kept in penId. Vendor id, product
 * id, firmware version and mode are stored as given. It extends PenMessage rather than
 * PenBaseMessage, so it has no messageType.
 */
package com.rallavio.lib.pen2;

import com.rallavio.lib.log.AppLog;
import com.rallavio.pen.PenSerialNumber;

public class PenInfoMessage extends PenMessage
{
  final PenProtocolHandler device;
  public String penId;
  public short vendorId;
  public short productId;
  public String firmwareVersion;
  public byte mode;

  public PenInfoMessage(PenProtocolHandler paramPGPenInterface, long paramLong, short paramShort1, short paramShort2, String paramString, byte paramByte)
  {
    super(paramPGPenInterface);
    this.device = paramPGPenInterface;
    this.penId = new PenSerialNumber(paramLong).toString();
    this.vendorId = paramShort1;
    this.productId = paramShort2;
    this.firmwareVersion = paramString;
    this.mode = paramByte;

    String str = "sw_ver:" + this.firmwareVersion + ", pen_id:" + this.penId + ", vid:" + this.vendorId + ", pid:" + this.productId + ", mode:" + paramByte;

    AppLog.debug("PGPenInterface", "BLE:DEBUG: Pen Info] " + str);
  }
}
