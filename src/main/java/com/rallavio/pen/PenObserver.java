/*
 * Marker interface with no methods; implementing it adds no behaviour.
 */
package com.rallavio.pen;

public interface PenObserver {
}
