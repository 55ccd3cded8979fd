/*
 * Turns a non-negative int into a fixed-width string over a 30-symbol alphabet, most significant
 * digit first.
 */
package com.rallavio.pen;

class Base30Encoder
{
  private int length;
  private int value;

  public Base30Encoder(int value, int length)
  {
    this.value = value;
    this.length = length;
  }

  public String toString()
  {
    int baseValue = this.value;
    StringBuffer baseValueString = new StringBuffer(length);
    // Exactly length digits come out: higher digits are dropped and short values are padded with
    // 'A', the zero symbol. For value 31 and length 3 the loop yields B, B, A, reversed to "ABB".
    for (int i = 0; i < length; i++)
    {
      int digit = baseValue % "ABCDEFGHJKMNPQRSTUWXYZ23456789".length();
      char digitChar = "ABCDEFGHJKMNPQRSTUWXYZ23456789".charAt(digit);
      baseValueString.append(digitChar);
      baseValue /= "ABCDEFGHJKMNPQRSTUWXYZ23456789".length();
    }
    return baseValueString.reverse().toString();
  }
}
