/*
 * Maps each upgrade command to its code byte, sent in packet byte 0 and read from byte 1 of an
 * answer; lookup is a linear search over values().
 */
package com.rallavio.lib.ota.firmware;

public enum OtaRequestCode {
        FW_UPGRADE_REQ_INIT(0x30),
        FW_UPGRADE_RSP_INIT(0x31),
        FW_UPGRADE_REQ_SEND_DATA(0x32),
        FW_UPGRADE_RSP_SEND_DATA(0x33),
        FW_UPGRADE_REQ_SEND_DATA_STORE(0x34),
        FW_UPGRADE_RSP_SEND_DATA_STORE(0x35),
        FW_UPGRADE_REQ_DONE(0x36),
        FW_UPGRADE_RSP_DONE(0x37),
        FW_UPGRADE_ERROR(0x38);

        int code = 0;

        OtaRequestCode(int value) {
            code = value;
        }
}
