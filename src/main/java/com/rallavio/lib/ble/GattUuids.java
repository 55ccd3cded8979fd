package com.rallavio.lib.ble;

/**
 * GATT identifiers of the pen: its service, the characteristic the pen notifies packets on, and
 * the characteristic the host writes commands to. The three share one 128-bit base and differ in
 * the first field.
 */
public class GattUuids {
    public static String SERVICE_UUID = "6e3a0001-5c2f-4b8e-9d41-7a1c2b9e0f52";
    public static String NOTIFY_CHAR_UUID = "6e3a0002-5c2f-4b8e-9d41-7a1c2b9e0f52";
    public static String WRITE_CHAR_UUID = "6e3a0003-5c2f-4b8e-9d41-7a1c2b9e0f52";
}
