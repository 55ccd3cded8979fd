/*
 * Empty marker interface that declares no methods for implementers to supply.
 */
package com.rallavio.lib.device;

public abstract interface DeviceListener {

}
