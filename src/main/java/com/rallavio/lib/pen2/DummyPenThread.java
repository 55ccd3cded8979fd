/*
 * Simulates a pen on its own thread by calling the handler's listener with synthetic strokes. run
 * walks through up to 100 page addresses. For each address, sendPageGrid draws 14 rows of 7
 * blocks. Each block is four straight strokes, each framed by pen-down and pen-up calls, with
 * sleeps between points paced by the handler's packet-size fields. The sequence byte is shared and
 * bumped per block and per marker, wrapping from 127 to -128. requestStop sets a volatile flag
 * that is checked between pages, and a listener that becomes null ends the current block early.
 */
package com.rallavio.lib.pen2;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.util.pageaddress.PageAddress;

class DummyPenThread extends Thread
{
  final PenProtocolHandler device;
  private volatile boolean stopped = false;
  private byte sequence = 0;
  long startTime;
  long address;
  short x;
  short y;
  private final short xSpan;
  private final int rows;
  private final int columns;
  private final short xStep;
  private final short ySpan;
  private final short yStep;
  private final int delayMs;

  DummyPenThread(PenProtocolHandler device)
  {
    this.device = device;

    this.xSpan = 600; this.xStep = 300;
    this.ySpan = 100; this.yStep = 100;
    this.columns = 7;
    this.rows = 14;

    // The handler's shortPacketSize is used as a millisecond pause after every point and marker.
    this.delayMs = device.shortPacketSize;
  }

  final void requestStop() {
    this.stopped = true;
  }

  /**
   * Block origins run in x from 600 to 2400 in steps of 300, and in y from 600 to 4500 in steps of
   * 300.
   */
  private void sendPageGrid(long pageAddress)
  {
    short originY = 600;
    for (int i = 0; i < 14; i++) {
      int originX = 600;
      for (int k = 0; k < 7; k++) {
        sendBlock((short)originX, originY, pageAddress);
        originX += 300;
      }
      originY += 300;
    }
  }

  // Draws two horizontal and two vertical strokes; stops at once when the listener goes away.
  private synchronized void sendBlock(short paramShort1, short paramShort2, long paramLong)
  {
    // The per-block bump comes on top of the bumps each start and end marker makes, so a block
    // advances the sequence by 9.
    this.sequence = ((byte)(this.sequence + 1));

    this.startTime = System.currentTimeMillis();
    this.address = paramLong;

    this.x = paramShort1;
    // The first stroke is horizontal at y+20. It has 100 points 2 units apart, so it spans x to
    // x+198; the block at (600,600) draws y=620 from x=600 to x=798. The second stroke is the same
    // at y+160.
    this.y = ((short)(paramShort2 + 20));
    sendStartMarker();
    for (int i = 0; i < 100; i++) {
      if (this.device.listener == null) return;
      // Every point uses pressure 70 and a false final flag, and all strokes in the block share
      // one start time.
      this.device.listener.sendCoordinate(this.startTime, this.address, this.x, this.y, (byte)70, this.sequence, false);
      this.x = ((short)(this.x + 2));
      try {
        Thread.sleep(this.delayMs);
      } catch (InterruptedException localInterruptedException1) {
        localInterruptedException1.printStackTrace();
      }
    }
    try {
      // The longer pause from longPacketSize follows only the first stroke of each block.
      Thread.sleep(this.device.longPacketSize);
    } catch (InterruptedException localInterruptedException2) {
      localInterruptedException2.printStackTrace();
    }
    sendEndMarker();

    this.x = paramShort1;
    this.y = ((short)(paramShort2 + 160));
    sendStartMarker();
    for (int i = 0; i < 100; i++) {
      if (this.device.listener == null) return;
      this.device.listener.sendCoordinate(this.startTime, this.address, this.x, this.y, (byte)70, this.sequence, false);
      this.x = ((short)(this.x + 2));
      try {
        Thread.sleep(this.delayMs);
      } catch (InterruptedException localInterruptedException3) {
        localInterruptedException3.printStackTrace();
      }
    }
    sendEndMarker();

    // The two vertical strokes sit at x+20 and x+160 and run downward 198 units from y.
    this.x = ((short)(paramShort1 + 20));
    this.y = paramShort2;
    sendStartMarker();
    for (int i = 0; i < 100; i++) {
      if (this.device.listener == null) return;
      this.device.listener.sendCoordinate(this.startTime, this.address, this.x, this.y, (byte)70, this.sequence, false);
      this.y = ((short)(this.y + 2));
      try {
        Thread.sleep(this.delayMs);
      } catch (InterruptedException localInterruptedException4) {
        localInterruptedException4.printStackTrace();
      }
    }
    sendEndMarker();

    this.x = ((short)(paramShort1 + 160));
    this.y = paramShort2;
    sendStartMarker();
    for (int i = 0; i < 100; i++) {
      if (this.device.listener == null) return;
      this.device.listener.sendCoordinate(this.startTime, this.address, this.x, this.y, (byte)70, this.sequence, false);
      this.y = ((short)(this.y + 2));
      try {
        Thread.sleep(this.delayMs);
      } catch (InterruptedException localInterruptedException5) {
        localInterruptedException5.printStackTrace();
      }
    }
    sendEndMarker();
  }

  /**
   * The current sequence is passed and then incremented. This marker sleeps only when a listener
   * exists, while sendEndMarker sleeps either way.
   */
  private void sendStartMarker() {
    if (this.device.listener != null) {
      this.device.listener.onPenDown((byte)(this.sequence++));
      try {
        Thread.sleep(this.delayMs);
      } catch (InterruptedException localInterruptedException) {
        localInterruptedException.printStackTrace();
      }
    }
  }

  private void sendEndMarker() {
    if (this.device.listener != null) {
      this.device.listener.onPenUp((byte)(this.sequence++));
    }
    try {
      Thread.sleep(this.delayMs);
    } catch (InterruptedException localInterruptedException) {
      localInterruptedException.printStackTrace();
    }
  }

  @Override
  public void run() {
    AppLog.info("PGPenInterface", "DUMMYTEST --------------------------------------------- ");
    AppLog.info("PGPenInterface", "DUMMYTEST - Star dummy thread");
    AppLog.info("PGPenInterface", "DUMMYTEST --------------------------------------------- ");

    while (!this.stopped) {
      long l1 = 1688849877196899L;
      // A stop request is checked only between pages, so it waits until the current 98-block grid
      // finishes.
      for (int i = 0; (i < 100) && (!this.stopped); i++) {
        sendPageGrid(l1);
        // Each address is derived from the fixed base and i + 1, not from the previous address.
        l1 = PageAddress.increaseAddress(1688849877196899L, i + 1);
        AppLog.debug("PGPenInterface", "DUMMYTEST - Current page address ---> " + new PageAddress(l1).toString() + " PageAddress: " + l1);
      }
      // Setting the flag here means the outer loop runs a single pass, followed by one 500 ms
      // pause.
      this.stopped = true;

      try {
        Thread.sleep(500L);
      } catch (InterruptedException localInterruptedException) {
        localInterruptedException.printStackTrace();
      }
    }

    AppLog.info("PGPenInterface", "DUMMYTEST --------------------------------------------- ");
    AppLog.info("PGPenInterface", "DUMMYTEST - End dummy thread");
    AppLog.info("PGPenInterface", "DUMMYTEST --------------------------------------------- ");
  }
}
