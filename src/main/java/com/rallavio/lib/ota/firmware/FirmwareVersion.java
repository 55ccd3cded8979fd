package com.rallavio.lib.ota.firmware;

import com.rallavio.lib.log.AppLog;

/**
 * Firmware metadata
 *
 */
public class FirmwareVersion
{
	private static String firmwareFile = "V033.pg";
	private static String versionText = "Ver 0.3.3";
	private static int majorVersion = 0;
	public static int minorVersion = 3;
	public static int patchVersion = 3;
	/**
	 * Each part is one decimal digit, so the code is a three-digit number: 0.3.3 gives 33.
	 */
	public static int versionCode = majorVersion * 100 + minorVersion * 10 + patchVersion;


    public static String getFirmwareFile() {
        return firmwareFile;
    }

    public static void setFirmwareFile(final String file) {
        firmwareFile = file;
        // Expects names shaped like "V033.pg", where characters 1 to 3 are the major, minor and
        // patch digits. "V041.pg" gives "Ver 0.4.1" and versionCode 41. A name under four
        // characters, or a non-digit there, throws.
        versionText = "Ver " + firmwareFile.substring(1,2) + "." + firmwareFile.substring(2, 3) + "." + firmwareFile.substring(3, 4);
        majorVersion = Integer.parseInt(firmwareFile.substring(1,2));
        minorVersion = Integer.parseInt(firmwareFile.substring(2, 3));
        patchVersion = Integer.parseInt(firmwareFile.substring(3, 4));
        versionCode = majorVersion * 100 + minorVersion * 10 + patchVersion;
    }

    /**
     * Compares a version code against the bundled firmware's version code.
     * @param nVsum version code to check
     * @return true if nVsum is non-zero and lower than the bundled firmware's version code
     */
    public static boolean isVersionSupported(int nVsum)
    {
        AppLog.debug("Firmware", ">>>>>>>>>>> nVsum : " + nVsum);

        // Zero counts as no version and never gives true. Otherwise the result is true only when
        // nVsum is strictly below the bundled versionCode.
        if(nVsum == 0){
            return false;
        } else if(nVsum < versionCode){
            return true;
        }

		return false;
	}

    public static String getVersionText() {
        return versionText;
    }
}
