/*
 * Empty type; Quad keeps a static array of five of these, initially all null.
 */
package com.rallavio.lib.overlay;

public class Slot {
}
