/*
 * Maps each result byte, read from byte 3 of a device answer, to a named outcome. isSuccess treats
 * the success and write-success codes as success and every other value, DONE included, as failure.
 */
package com.rallavio.lib.ota.firmware;

public enum OtaResultCode  {
        FW_UPGRADE_RESULT_SUCCESS(0x00),
        FW_UPGRADE_RESULT_WRITE_SUCCESS(0x01),
        FW_UPGRADE_RESULT_ERROR(0x02),
        FW_UPGRADE_RESULT_ERROR_STATE(0x03),
        FW_UPGRADE_RESULT_ERROR_WRITE(0x04),
        FW_UPGRADE_RESULT_ERROR_FILE_SIZE(0x05),
        FW_UPGRADE_RESULT_ERROR_FILE_CRC(0x06),
        FW_UPGRADE_RESULT_ERROR_BLOCK_CRC(0x07),
        FW_UPGRADE_RESULT_ERROR_DATA_INVALIED(0x08),
        FW_UPGRADE_RESULT_DONE(0x09);

        int code = 0;

    OtaResultCode(int value) {
            code = value;
        }
}
