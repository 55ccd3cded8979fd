/*
 * Forwards writes to a wrapped OutputStream until it is closed. After closing, every write throws
 * IOException and flush does nothing. Strings are written as bytes in a named charset, and
 * writeString uses UTF-8.
 */
package com.rallavio.lib.pen2;

import java.io.IOException;
import java.io.OutputStream;

public class PenOutputStream extends OutputStream
{
  OutputStream target = null;

  public PenOutputStream(OutputStream paramOutputStream)
  {
    this.target = paramOutputStream;
  }

  public void writeString(String paramString)
    throws IOException
  {
    writeEncoded(paramString, "UTF-8");
  }

  public void writeEncoded(String paramString1, String paramString2)
    throws IOException
  {
    byte[] arrayOfByte = paramString1.getBytes(paramString2);
    write(arrayOfByte, 0, arrayOfByte.length);
  }

  @Override
  public void close()
  {
    if (this.target == null) {
      return;
    }

    // Locks on the target and checks it again inside the lock so that concurrent closes close it
    // once. An IOException is swallowed and leaves target set, so later writes still reach it.
    synchronized (this.target) {
      try {
        if (this.target != null) {
          this.target.close();
          this.target = null;
        }
      }
      catch (IOException localIOException)
      {
      }
    }
  }

  @Override
  public void flush() throws IOException
  {
    if (this.target != null)
      this.target.flush();
  }

  @Override
  public void write(int paramInt)
    throws IOException
  {
    // Routing the single byte through the array overload applies the same closed check.
    write(new byte[] { (byte)paramInt }, 0, 1);
  }

  @Override
  public void write(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
    throws IOException
  {
    if (this.target == null) {
      throw new IOException("Closed Connection");
    }
    this.target.write(paramArrayOfByte, paramInt1, paramInt2);
  }
}
