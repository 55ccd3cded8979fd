/*
 * Holds a serial number packed into one long, manufacturer in the high 32 bits and sequence number
 * in the low 32, and formats it as a dash-separated code. The constructor splits and repacks the
 * value, rejecting parts below 1 except for packed values 0, 1 and 2. toString encodes both parts
 * and a checksum with Base30Encoder.
 */
package com.rallavio.pen;

public class PenSerialNumber
{
  private long packedValue;

  public PenSerialNumber(long packedValue)
  {
    this.packedValue = packedValue;
    try
    {
      int manufacturer = getManufacturer();
      int sequenceNumber = getSequenceNumber();
      // Repacking a value that passes the checks leaves it unchanged; a sequence number with its
      // top bit set reads as negative and is rejected.
      setParts(manufacturer, sequenceNumber);
    }
    catch (NumberFormatException e)
    {
	    // Manufacturer 0 fails the range check, so these three small values are kept as given; any
	    // other failure propagates.
	    if ((packedValue == 0L) || (packedValue == 1L) || (packedValue == 2L)) {
	    	return;
	    }
	    throw e;
    }
  }

  private void setParts(int manufacturer, int sequenceNumber)
  {
    if ((manufacturer < 1) || (manufacturer > 2147483647)) {
      throw new NumberFormatException("manufacturer out of range: " + manufacturer + " max: " + Integer.MAX_VALUE);
    }
    if ((sequenceNumber < 1) || (sequenceNumber > 2147483647) ) {
      throw new NumberFormatException("sequenceNumber out of range:" + sequenceNumber + Integer.MAX_VALUE);
    }
    packedValue = ((long) manufacturer << 32) + sequenceNumber;
  }

  private int getCheckDigit()
  {
    return getChecksum();
  }

  public int getManufacturer()
  {
    return (int)(packedValue >>> 32);
  }

  public int getSequenceNumber()
  {
    return (int)(packedValue & 0xFFFFFFFF);
  }

  public int getChecksum()
  {
    // For packed (1L << 32) + 5 = 4294967301 this gives 4294967301 % 877 = 121.
    return (int)(packedValue % 877L);
  }

  public String toString()
  {
    String isnString;
    try
    {
      Base30Encoder manufacturer = new Base30Encoder(getManufacturer(), 3);
      Base30Encoder sequenceNumber = new Base30Encoder(getSequenceNumber(), 6);
      Base30Encoder checkDigit = new Base30Encoder(getCheckDigit(), 2);
      // Three manufacturer digits, six sequence digits split 3-3 and two check digits; for
      // 4294967301 the result is "AAB-AAA-AAF-EB".
      isnString = manufacturer + "-" + sequenceNumber.toString().substring(0, 3) + "-" + sequenceNumber.toString().substring(3, 6) + "-" + checkDigit;

      isnString = isnString.toUpperCase();
    }
    catch (NumberFormatException e)
    {
      if (packedValue == 0L)
      {
        isnString = "AAA-AAA-AAA-AA";
      }
      else if (packedValue == 1L)
      {
        isnString = "AAA-AAA-AAB-AB";
      }
      else if (packedValue == 2L)
      {
        isnString = "AAA-AAA-AAC-AC";
      }
      else
      {
        throw e;
      }
    }
    return isnString;
  }
}
